/*
 * Shows a borderless overlay strip at the top of the screen with one to three HTML-formatted
 * lines, and closes it on its own. The nested builder inflates the layout, fills the text views
 * and sets up the window. onStart then schedules a dismiss five seconds later on the dialog's own
 * handler. onStop clears anything still pending, so a dialog closed early leaves nothing queued.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.landavel.antiobsession.R;

public class AutoDismissDialog extends Dialog {

    /**
     * Created on the thread that constructs the dialog, so the delayed dismiss runs on that
     * thread's looper; onStart and onStop both use it.
     */
    public final Handler handler = new Handler();

    public AutoDismissDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Called when the dialog is starting.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(handler != null) {
            // Each start schedules a fresh dismiss 5000 ms later. Because onStop removes the
            // earlier one, showing the dialog again restarts the full five seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss(); // 5秒后自动关闭对话框
                }
            }, 5000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing null removes every pending callback, so a dialog closed by a touch outside gets
        // no second dismiss from the timer.
        handler.removeCallbacksAndMessages(null);
    }

    public static class AutoDismissDialogBuilder {
        public TextView messageView;
        public TextView titleView;
        public TextView extraView;

        public Context context;

        public AutoDismissDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * The title is always set. The message and msg3 views are made visible only when their
         * text is non-null; otherwise they keep the layout's default visibility. All three strings
         * pass through Html.fromHtml, so tags render as styled text.
         */
        public AutoDismissDialog build(String title, String message, String msg3) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AutoDismissDialog dialog = new AutoDismissDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.info_dialog, null);
            dialog.setContentView(layout);
            titleView = layout.findViewById(R.id.dialog_msg);
            titleView.setText(Html.fromHtml(title));
            messageView = layout.findViewById(R.id.dialog_msg2);
            if (message != null) {
                layout.findViewById(R.id.line1);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(Html.fromHtml(message));
            }
            extraView = layout.findViewById(R.id.dialog_msg3);
            if (msg3 != null) {
                layout.findViewById(R.id.line2);
                extraView.setVisibility(View.VISIBLE);
                extraView.setText(Html.fromHtml(msg3));
            }
            // WRAP_CONTENT in both directions with TOP gravity keeps the dialog a small strip at
            // the top of the screen. Dim amount 0 leaves the screen behind it undimmed.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.TOP;
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setDimAmount(0);
            dialog.getWindow().setAttributes(lp);
            // TYPE_APPLICATION_OVERLAY lets the window draw above other apps, which on API 26 and
            // later needs the overlay permission. FLAG_NOT_FOCUSABLE keeps key input going to the
            // window underneath.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            return dialog;
        }
    }
}
