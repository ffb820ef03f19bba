/*
 * Lets the user drag the AlertDialogService overlay window. Each move event shifts the service's
 * layoutParams to follow the finger's screen position, and then pushes them to its WindowManager.
 * The down and up cases only read raw coordinates into locals.
 */
package app.service;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.landavel.antiobsession.service.AlertDialogService;

/**
 * 触摸监听
 */
public class AlertDialogTouchListener implements View.OnTouchListener {
    public final AlertDialogService service;

    public AlertDialogTouchListener(AlertDialogService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float gLastX = motionEvent.getRawX();
                float gLastY = motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are relative to the screen, as window positions are. Subtracting
                // 50 puts the window origin 50 px left of and above the finger: for example, rawX
                // 300 gives x 250.
                service.layoutParams.x = (int) motionEvent.getRawX() - 50;
                service.layoutParams.y = (int) motionEvent.getRawY() - 50;
                // The changed params take effect only once updateViewLayout applies them to the
                // overlay.
                service.windowManager.updateViewLayout(service.overlayLayout, service.layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                float currentX = motionEvent.getRawX();
                float currentY = motionEvent.getRawY();
                break;
            default:
                Log.i("AlertDialogService", "default");
                break;
        }
        // Returning true for every action, ACTION_DOWN included, consumes the gesture so that the
        // following move events keep arriving here.
        return true;
    }
}
