/*
 * Sends a verification code for the unbind dialog to the account's registered emergency phone
 * number or email. It checks the typed account against the stored preference and picks the channel
 * values. It writes the new code and verifyType into DeviceChangeDialog's shared statics, where
 * DeviceUnbindClickListener compares them. It then queues an expiry message on timeoutHandler and
 * starts a countdown on the send button.
 */
package app.dialog;

import static app.dialog.DeviceChangeDialog.context;
import static app.dialog.DeviceChangeDialog.verifyCode;
import static app.dialog.DeviceChangeDialog.timeoutHandler;
import static app.dialog.DeviceChangeDialog.verifyType;

import android.util.Log;
import android.view.View;

import com.landavel.antiobsession.R;

import java.security.SecureRandom;

import app.data.AppUtils;
import app.dialog.DeviceChangeDialog.AckTimeoutHandler;
import app.util.CountdownTextTimer;
import app.util.InputValidator;
import app.util.ToastUtils;
import app.text.StringUtils;

public class SendCodeClickListener implements View.OnClickListener {
    public final AckTimeoutHandler holder;

    public SendCodeClickListener(AckTimeoutHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String acc = StringUtils.getTrimmedText(holder.emergencyNumberEt);
        if (acc.isEmpty()) {
            ToastUtils.showToastResId(context, R.string.regedit_number_error);
            return;
        }
        String smsType = null;
        String templateId = null;
        // A phone number must have exactly 11 characters and equal the stored emergency number. An
        // email must equal the stored email. Anything else is refused with the email error toast.
        if (InputValidator.isPhoneNumber(acc)) {
            if (acc.length() != 11) {
                ToastUtils.showToastResId(context, R.string.input_emergency_number_error);
                return;
            } else if (!acc.equals(AppUtils.getPrefString(context, "account",
                    "emergency"))) {
                ToastUtils.showToastResId(context, R.string.input_emergency_number_error);
                return;
            }
            verifyType = "1111";
            smsType = "7";
            templateId = "34";
        } else if (InputValidator.isEmail(acc)) {
            if (!acc.equals(AppUtils.getPrefString(context, "account",
                    "email"))) {
                ToastUtils.showToastResId(context, R.string.input_emergency_email_error);
                return;
            }
            verifyType = "2222";
            smsType = "8";
            templateId = "1";
        } else {
            ToastUtils.showToastResId(context, R.string.input_emergency_email_error);
            return;
        }

        Log.d("app_log", StringUtils.newBuilder("updateSmsAction,smsType:").append(verifyType).toString());
        // The code always has four digits: nextInt(9000) gives 0 to 8999, and adding 1000 gives
        // 1000 to 9999.
        verifyCode = String.valueOf(1000 + new SecureRandom().nextInt(9000));
        String info;
        // verifyType was set just above to one of two literals, and this selects the email branch.
        // Email codes get message 3 after 30 minutes, and SMS codes get it after 5 minutes.
        if (verifyType == "2222") {
            AppUtils.updateEmailUser(acc, timeoutHandler);
            AppUtils.updateSmsAction(smsType, "少年宝", holder.context.getResources().getString(R.string.email_template_txt, verifyCode), templateId, timeoutHandler);
            timeoutHandler.sendEmptyMessageDelayed(3, 30 * 60 * 1000);
            info = context.getResources().getString(R.string.setting_email_veriy_code_timeout_info, acc);
        } else {
            AppUtils.updateSmsAction(smsType, acc, verifyCode, templateId, timeoutHandler);
            timeoutHandler.sendEmptyMessageDelayed(3, 5 * 60 * 1000);
            info = context.getResources().getString(R.string.setting_veriy_code_timeout_info, acc);
        }
        ToastUtils.showToastText(context, info);
        AppUtils.sendSms("10084", verifyType, timeoutHandler);
        // Runs a 60000 ms countdown in 1000 ms ticks on the send-code view, then moves focus to
        // the code field for entry.
        new CountdownTextTimer(holder.sendCodeTv, 60000, 1000).start();
        holder.verifyCodeEt.requestFocus();
    }
}
