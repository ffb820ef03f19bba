/*
 * Shows a message in an overlay window above other apps and keeps its orientation matched to how
 * the device is held. onCreate builds the window parameters, inflates the layout and adds it;
 * later methods rewrite the shared layoutParams and push them with updateViewLayout, so they need
 * onCreate first. Each start command takes new text from the "toastMsg" extra. Orientation is set
 * by a sensor listener, an EventBus event and rotation callbacks. A handler message with what 1
 * stops the service, and onDestroy tears all of this down.
 */
package com.landavel.antiobsession.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;

import app.event.MessageEvent;

import app.service.AlertDialogTouchListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class AlertDialogService extends Service {
    public static final int defaultValue;
    public ConstraintLayout rootLayout;
    public ConstraintLayout overlayLayout;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public TextView messageView;
    /**
     * Stays -1 if the platform has no status_bar_height dimension.
     */
    public int statusBarHeight = -1;
    /**
     * Keeps the body of onCreate from running twice; onDestroy resets it.
     */
    public boolean created = false;
    public OrientationEventListener orientationListener;
    /**
     * Null until a start command supplies text, so the first onCreate sets the view to empty text.
     */
    public String toastMsg = null;

    static {
        defaultValue = 0;
    }

    /**
     * Reads MyApplication.instance, so the application object must be set before the service is
     * constructed.
     */
    public AlertDialogService() {
        float value = MyApplication.instance.dimRatio;
    }

    /**
     * Only what == 1 does anything: it stops the service. Messages still pending at destroy time
     * are removed in onDestroy.
     */
    public Handler handler = new Handler() {
      @Override
      @SuppressLint({"HandlerLeak"})
      public void handleMessage(Message message) {
          super.handleMessage(message);
          if (message.what == 1) {
              AlertDialogService.this.stopSelf();
          }
      }
    };

    private final ContentObserver screenOrientationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            AlertDialogService.this.resetScreenOrientation();
        }
    };

    private final BroadcastReceiver onSreenOrientationConfigChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AlertDialogService.this.onSreenOrientationConfigChange();
        }
    };

    /**
     * Forces user-landscape and calls updateViewLayout only when the stored value differs, which
     * avoids needless relayouts.
     */
    private void resetScreenOrientation() {
        Log.e("AlertDialogService", "resetScreenOrientation");
        int oldOrientation = this.layoutParams.screenOrientation;
        Log.e("AlertDialogService", "resetScreenOrientation:11");
        if (ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE != oldOrientation) {
            this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
            this.windowManager.updateViewLayout(this.overlayLayout, this.layoutParams);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Maps the display rotation to 1 for upright and upside down, and to 0 for either sideways
     * position. An unknown rotation returns before the window is updated.
     */
    private void onSreenOrientationConfigChange() {
        Log.d("julinlive", "onSreenOrientationConfigChange getRotation = " + this.windowManager.getDefaultDisplay().getRotation());
        int rotate = this.windowManager.getDefaultDisplay().getRotation();
        switch (rotate) {
            case Surface.ROTATION_0: {
                this.layoutParams.screenOrientation = 1;
                break;
            }
            case Surface.ROTATION_90: {
                this.layoutParams.screenOrientation = 0;
                break;
            }
            case Surface.ROTATION_180: {
                this.layoutParams.screenOrientation = 1;
                break;
            }
            case Surface.ROTATION_270: {
                this.layoutParams.screenOrientation = 0;
                break;
            }
            default: {
                return;
            }
        }
        this.windowManager.updateViewLayout(this.overlayLayout, this.layoutParams);
    }

    /**
     * Resizes the window to the display's current width and height on every configuration change,
     * then lets the base class run.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("AlertDialogService", "onConfigurationChanged new orientation:" + newConfig.orientation);
        this.layoutParams.width = this.windowManager.getDefaultDisplay().getWidth();
        this.layoutParams.height = this.windowManager.getDefaultDisplay().getHeight();
        this.windowManager.updateViewLayout(this.overlayLayout, this.layoutParams);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Service lifecycle calls onCreate once per instance; the flag also covers a repeated call
        // on the same object.
        if (this.created) {
            return;
        }
        this.created = true;
        Log.i("AlertDialogService", "OverlayMaskService Created");
        this.layoutParams = new WindowManager.LayoutParams();
        this.windowManager = (WindowManager) this.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The window type depends on SDK level, with 26 as the boundary.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // Not focusable and not touchable, so key and touch input go to the windows below the
        // overlay.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;
        new Point();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        this.getResources().getConfiguration();
        // Sensor-driven to start with; the listener below later replaces it with explicit values.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        layoutParams.format = PixelFormat.RGBA_8888;
        this.overlayLayout = (ConstraintLayout) LayoutInflater.from(getApplication()).inflate(R.layout.overlay_toucher, null);
        this.rootLayout = this.overlayLayout.findViewById(R.id.root);
        // The window is added before the views inside it are looked up, and onDestroy removes it
        // again.
        this.windowManager.addView(this.overlayLayout, layoutParams);
        this.overlayLayout.measure(0, 0);
        // getIdentifier returns 0 when the name is not found, so the size is read only for
        // positive ids.
        int identifier = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            this.statusBarHeight = this.getResources().getDimensionPixelSize(identifier);
        }
        Log.i("AlertDialogService", "状态栏高度为:" + this.statusBarHeight);
        this.messageView = this.overlayLayout.findViewById(R.id.msg_tv);
        this.messageView.setText(toastMsg);
        this.rootLayout.setOnTouchListener(new AlertDialogTouchListener(this));
        // Registration is paired with unregister in onDestroy. The created guard keeps it from
        // running twice, which EventBus would reject.
        EventBus.getDefault().register(this);
        // The listener is created and enabled only if none exists; onDestroy disables it and sets
        // it to null so the next onCreate builds a new one.
        if (this.orientationListener == null) {
            this.orientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int orientation) {
                    int screenOrientation;
                    // ORIENTATION_UNKNOWN is reported when the device lies flat, and the window is
                    // left as it is.
                    if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                        return ;
                    }
                    // Angles within 10 degrees of 0 give 1. Windows of 81 to 99 and 261 to 279
                    // give 0, and 171 to 189 gives 1. Any other angle returns unchanged, giving
                    // dead zones that stop jitter near the edges. For example, 95 gives 0, 45
                    // returns, and 355 gives 1.
                    if (orientation <= 350 && orientation >= 10) {
                        if (orientation > 80 && orientation < 100) {
                            screenOrientation = 0;
                        } else if (orientation > 170 && orientation < 190) {
                            screenOrientation = 1;
                        } else if ((orientation > 260 && orientation < 280)) {
                            screenOrientation = 0;
                        } else {
                            return ;
                        }
                    } else {
                        screenOrientation = 1;
                    }
                    // The window is only relaid out when the value changes. A change also moves it
                    // to the origin and makes it fill the screen in both directions.
                    if (screenOrientation != layoutParams.screenOrientation) {
                        layoutParams.screenOrientation = screenOrientation;
                        layoutParams.gravity = 51;
                        layoutParams.x = 0;
                        layoutParams.y = 0;
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                        windowManager.updateViewLayout(overlayLayout, layoutParams);
                    }
                }
            };
            this.orientationListener.enable();
        }
    }

    @Override
    public void onDestroy() {
        Log.i("AlertDialogService", "onDestroy");
        // Clearing queued messages keeps a pending stop message from reaching a destroyed service.
        this.handler.removeCallbacksAndMessages(null);
        this.created = false;
        this.windowManager.removeView(this.overlayLayout);
        EventBus.getDefault().unregister(this);
        if (this.orientationListener != null) {
            this.orientationListener.disable();
            this.orientationListener = null;
        }
        super.onDestroy();
    }

    /**
     * The text field is always set by onCreate before any start command is delivered. A null
     * intent, as on a sticky restart, leaves the text unchanged.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            toastMsg = intent.getStringExtra("toastMsg");
            messageView.setText(toastMsg);
            boolean toastType = intent.getBooleanExtra("toastType", false);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the main thread, which updateViewLayout requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMsg(MessageEvent event) {
        // For this action the window is set to 1, the same value used for upright. Any other event
        // is ignored.
        if (event.action == "back_luncher") {
            Log.e("landavel_log", "back to launcher mConfiguration:" + this.getResources().getConfiguration().orientation);
            this.layoutParams.screenOrientation = 1;
            // A failed update, for example when the window is no longer attached, is logged
            // instead of thrown back to EventBus.
            try {
                this.windowManager.updateViewLayout(this.overlayLayout, this.layoutParams);
            }catch(Exception e){
                Log.e("AlertDialogService","BACK_TO_LUNCHER_LIST,error:"+e);
            }
            return;
        }
    }
}
