/*
 * Unbind dialog whose context and handler are static fields that the send and confirm listeners
 * read. Its holder acts as the handler callback for the SMS flow. Message 2000 schedules message 2
 * after a delay set by the verify type, message 2 resets the SMS send, and message 3 clears the
 * stored code. Stopping the dialog drops every pending message.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.GestureCallback;
import app.data.AppUtils;

public class UnbindDialog2 extends Dialog implements View.OnClickListener
{
    public static Context context;
    public static Handler handler;

    public UnbindDialog2(Context context, int theme)
    {
        super(context, theme);
        // Every new dialog overwrites the shared context that the listeners use.
        UnbindDialog2.context = context;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also drops a pending message 3, so the code-expiry timer no longer runs once the dialog
        // stops.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 上下文
     */
    public static class UnbindDialogHolder implements Handler.Callback {
        public Context context;
        public RelativeLayout emailLayout;
        public RelativeLayout phoneLayout;
        public TextView timerView;
        public EditText accountInput;
        public EditText codeInput;
        public GestureCallback callback = null;
        public UnbindDialog2 dialog;
        public String code = "";
        public String verifyType = "1111";
        public TextView titleView;

        public UnbindDialogHolder(Context context) { this.context = context; }

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 2000:
                    // Phone type waits 6000 ms and email waits 30000 ms before message 2.
                    handler.sendEmptyMessageDelayed(2, (verifyType == "1111") ? 6000 : 30000);
                    break;
                case 2:
                    AppUtils.resetSendSms("10084", handler);
                    break;
                case 3:
                    code = "";
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    }
}
