/*
 * Shows short toasts from a resource id or a string, keeps the last one in currentToast and
 * cancels it before each new toast, so only the newest stays on screen.
 */
package app.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Holds the last toast created by any of the three methods; each method cancels it before
     * creating the next.
     */
    public static Toast currentToast=null;
    /**
     * 显示 toast,通过 resource ID
     *
     * @param context
     * @param resource
     */
    public static void showToastResId(Context context, int resource) {
        if (currentToast!=null){
            currentToast.cancel();
        }
        try{
            // makeText needs a thread with a Looper; when it throws here, the catch below prepares
            // one for the current thread.
            currentToast = Toast.makeText(context, resource, Toast.LENGTH_SHORT);
            currentToast.setText(resource);
            currentToast.show();
        }catch (Exception e){
            // Looper.prepare binds a Looper to this thread, and Looper.loop then runs its message
            // queue and does not return until that looper quits. This toast is not stored in
            // currentToast, so later calls cannot cancel it.
            Looper.prepare();
            Toast.makeText(context, resource, Toast.LENGTH_SHORT).show();
            Looper.loop();
        }

    }

    /**
     * 显示 toast,通过 text
     *
     * @param context
     * @param text
     */
    public static void showToastText(Context context, String text) {
        if (currentToast!=null){
            currentToast.cancel();
        }
            // This method has no catch, so an exception from makeText reaches the caller.
            currentToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

            currentToast.setText(text);
            currentToast.show();

    }

    public static void showToastMessage(Context context, String message) {
        if (currentToast!=null){
            currentToast.cancel();
        }
        // Same as showToastText; DialogUtils calls this one for its permission reminder.
        currentToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        currentToast.setText(message);
        currentToast.show();
    }

}
