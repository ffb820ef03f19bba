/*
 * Dialog for unbinding a device or opening its lock after verification. UnbindDialogHandler holds
 * the views, the current step and mode, the sent code and the device. SendVerifyCodeListener and
 * UnbindStepListener read and update it, and it also handles the delayed messages on the static
 * handler. context and handler are static, so only the most recently created dialog is served.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.GestureCallback;
import app.data.AppUtils;
import app.model.ShortcutItem;

public class UnbindDialog extends Dialog implements View.OnClickListener {
    public static Context context;
    /**
     * Shared with SendVerifyCodeListener, which posts delayed messages to it. onStop clears all of
     * them, including the code-expiry message.
     */
    public static Handler handler;
    public UnbindDialog(Context context, int theme) {
        super(context, theme);
        UnbindDialog.context = context;
    }
    @Override
    public void onClick(View v) {

    }
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    public static class UnbindDialogHandler implements Handler.Callback {
        public Context context;

        public RelativeLayout unbindLayout;
        public RelativeLayout electronicLockLayout;
        public RelativeLayout emergencyNumberLayout;
        public RelativeLayout smsVerificationLayout;
        public RelativeLayout modeTitleLayout;

        public EditText emergencyNumberEt;
        public EditText verifyCodeEt;
        public RadioButton unbindLockRb;
        public RadioButton unbindRb;
        public EditText openPwdEt;

        public UnbindDialog dialog;

        public TextView sendCodeTv;
        public TextView nextTv;
        public TextView titleTv;

        /**
         * Mode 2 opens the lock on success; any other value unbinds the device.
         */
        public int mode = 2;

        public GestureCallback callback = null;

        public ShortcutItem device;

        public UnbindDialogHandler(Context context) {
            this.context = context;
        }

        /**
         * Starts at 1, so the step-0 choice screen appears only if a caller sets the step to 0.
         */
        public int step = 1;

        @Override
        public boolean handleMessage(Message msg) {
            // Same 2000/2/3 handling as DeviceChangeDialog's handler, but it uses
            // UnbindDialog.handler and this object's verifyType and verifyCode.
            if (msg.what == 2000) {
                if(verifyType == "1111")
                    handler.sendEmptyMessageDelayed(2, 6000);
                else
                    handler.sendEmptyMessageDelayed(2, 30000);
            } else if (msg.what == 2) {
                AppUtils.resetSendSms("10084", handler);
            } else if (msg.what == 3) {
                verifyCode = "";
            }
            return false;
        }

        /**
         * Empty until a code is sent and again after message 3. An empty code field is rejected
         * before the comparison, so this empty value is never matched.
         */
        public String verifyCode = "";
        public String verifyType = "1111";
    }
}
