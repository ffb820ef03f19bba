/*
 * Sends an unbind verification code to the account's registered phone number or email. The typed
 * account must match the stored emergency number or email. A random code is then stored in the
 * shared UnbindDialogHandler and sent through AppUtils. A 60 s countdown on the send button and a
 * 5-minute expiry message are started, and UnbindStepListener later compares the typed code
 * against the stored one.
 */
package app.dialog;

import android.view.View;

import com.landavel.antiobsession.R;

import app.data.AppUtils;
import app.util.CountdownTextTimer;
import app.util.InputValidator;
import app.util.MessageLogger;
import app.util.ToastUtils;

/**
 * 发送验证码按钮监听器
 * 负责发送验证码，支持手机号码和邮箱两种方式
 * 发送后启动60秒倒计时
 */
public class SendVerifyCodeListener implements View.OnClickListener {
    public final UnbindDialog.UnbindDialogHandler holder;

    public SendVerifyCodeListener(UnbindDialog.UnbindDialogHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String account = holder.emergencyNumberEt.getText().toString().trim();
        if (account.isEmpty()) {
            ToastUtils.showToastResId(UnbindDialog.context, R.string.regedit_number_error);
            return;
        }

        String actionId, mediaTypeId;

        // A phone number must have exactly 11 characters and equal the stored emergency number.
        // Input that is neither a phone number nor an email is rejected with the email error.
        if (InputValidator.isPhoneNumber(account)) {
            if (account.length() != 11) {
                ToastUtils.showToastResId(UnbindDialog.context, R.string.input_emergency_number_error);
                return;
            }

            String emergency = AppUtils.getPrefString(UnbindDialog.context, "account", "emergency");
            if (account.equals(emergency) == false) {
                ToastUtils.showToastResId(UnbindDialog.context, R.string.input_emergency_number_error);
                return;
            }

            // verifyType, actionId and mediaTypeId are passed on to AppUtils. verifyType also
            // chooses the later resend delay in the handler.
            holder.verifyType = "1111";
            actionId = "7";
            mediaTypeId = "34";
        } else if (InputValidator.isEmail(account)) {
            String email = AppUtils.getPrefString(UnbindDialog.context, "account", "email");
            if (account.equals(email) == false) {
                ToastUtils.showToastResId(UnbindDialog.context, R.string.input_emergency_email_error);
                return;
            }
            holder.verifyType = "2222";
            actionId = "8";
            mediaTypeId = "1";

        } else {
            ToastUtils.showToastResId(UnbindDialog.context, R.string.input_emergency_email_error);
            return;
        }

        // The code is drawn from 1000 to 9999, so it is four digits stored as a string, for
        // example "4821".
        holder.verifyCode = String.valueOf(AppUtils.randomInRange(1000, 9999));
        // For email, the address is registered first and the code is sent inside a text template
        // with a fixed sender name. For a phone, the bare code is sent to the number.
        if (holder.verifyType == "2222") {
            AppUtils.updateEmailUser(account, UnbindDialog.handler);
            AppUtils.updateSmsAction(actionId, "少年宝",
                    holder.context.getResources().getString(R.string.email_template_txt, holder.verifyCode), mediaTypeId, UnbindDialog.handler);
        } else {
            AppUtils.updateSmsAction(actionId, account, holder.verifyCode, mediaTypeId, UnbindDialog.handler);
        }
        AppUtils.sendSms("10084",holder.verifyType, UnbindDialog.handler);
        MessageLogger.insertMessage(UnbindDialog.context, UnbindDialog.context.getString(R.string.setting_msg_unbind_dev_txt));

        CountdownTextTimer timer = new CountdownTextTimer(holder.sendCodeTv, 60 * 1000, 1000);
        timer.start();
        // UnbindDialogHandler handles message 3 by clearing its verifyCode. A code sent more than
        // 300000 ms (5 minutes) ago therefore no longer matches.
        UnbindDialog.handler.sendEmptyMessageDelayed(3, 5 * 60 * 1000);
        ToastUtils.showToastText(UnbindDialog.context, UnbindDialog.context.getResources().getString(R.string.setting_unbind_electronic_lock_info, account));
        holder.verifyCodeEt.requestFocus();
    }
}
