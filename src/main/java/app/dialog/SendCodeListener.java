/*
 * Sends an unbind verification code. It checks the entered account against the stored emergency
 * phone or email, then chooses the verify type, action and content. It generates the code into
 * holder.code, which UnbindConfirmListener later compares against. It also schedules message 3 on
 * UnbindDialog2's handler to clear that code after a timeout, and starts a 60-second countdown.
 * UnbindDialog2.context and handler must be set before a click.
 */
package app.dialog;

import android.view.View;

import app.data.AppUtils;
import app.text.StringUtils;
import app.util.CountdownTextTimer;
import app.util.InputValidator;
import app.util.MessageLogger;
import app.util.ToastUtils;

import com.landavel.antiobsession.R;

public class SendCodeListener implements View.OnClickListener {
    private final UnbindDialog2.UnbindDialogHolder holder;
    public SendCodeListener(UnbindDialog2.UnbindDialogHolder holder) { this.holder = holder; }

    @Override
    public void onClick(View v) {
        final String number = StringUtils.getText(holder.accountInput);
        if(number.isEmpty()) {
            ToastUtils.showToastResId(UnbindDialog2.context, R.string.regedit_number_error);
        } else {
            String action = "";
            String content = "";
            if(InputValidator.isPhoneNumber(number)) {
                // A phone entry must be exactly 11 characters and equal the saved emergency
                // number; both failures show the same error.
                if(number.length() != 11) {
                    ToastUtils.showToastResId(UnbindDialog2.context, R.string.input_emergency_number_error);
                    return;
                }
                final String emergency = AppUtils.getPrefString(UnbindDialog2.context, "account", "emergency");
                if(!number.equals(emergency)) {
                    ToastUtils.showToastResId(UnbindDialog2.context, R.string.input_emergency_number_error);
                    return;
                }
                // Type "1111" marks phone and "2222" marks email. UnbindDialogHolder.handleMessage
                // uses this value to pick the resend delay.
                holder.verifyType = "1111";
                action = "7";
                content = "34";
            }
            else if(InputValidator.isEmail(number)) {
                if(number.equals(AppUtils.getPrefString(UnbindDialog2.context, "account", "email"))) {
                    holder.verifyType = "2222";
                    action = "8";
                    content = "1";
                }
                else {
                    ToastUtils.showToastResId(UnbindDialog2.context, R.string.input_emergency_email_error);
                    return;
                }
            }
            else  {
                ToastUtils.showToastResId(UnbindDialog2.context, R.string.input_emergency_email_error);
                return;
            }

            //生成验证码
            holder.code = String.valueOf(AppUtils.randomInRange(1000, 9999));

            //发送请求
            final String subject = "示例应用";
            final String tag = number;
            // Email gets the code inside the template text; SMS gets the bare code.
            final String display = (holder.verifyType == "2222") ? UnbindDialog2.context.getResources().getString(R.string.email_template_txt, holder.code) : holder.code;
            if(holder.verifyType == "2222") {
                //更新邮箱
                AppUtils.updateEmailUser(tag, UnbindDialog2.handler);
                // For email, the second argument is the fixed subject; the SMS branch passes the
                // number in that position.
                AppUtils.updateSmsAction(action, subject, display, content, UnbindDialog2.handler);
                // Message 3 clears holder.code after 1800000 ms, which is 30 minutes for email.
                UnbindDialog2.handler.sendEmptyMessageDelayed(3, 1800000);
                ToastUtils.showToastText(UnbindDialog2.context, UnbindDialog2.context.getResources().getString(R.string.setting_email_veriy_code_timeout_info, tag));
            }
            else {
                AppUtils.updateSmsAction(action, tag, display, content, UnbindDialog2.handler);
                // SMS codes expire sooner: 300000 ms is 5 minutes.
                UnbindDialog2.handler.sendEmptyMessageDelayed(3, 300000);
                ToastUtils.showToastText(UnbindDialog2.context, UnbindDialog2.context.getResources().getString(R.string.setting_veriy_code_timeout_info, tag));
            }

            // Runs for both types, carrying the chosen verify type.
            AppUtils.sendSms("10084", holder.verifyType, UnbindDialog2.handler);

            //记录日志
            MessageLogger.insertMessage(UnbindDialog2.context, UnbindDialog2.context.getString(R.string.setting_msg_unbind_dev_txt));

            //定时器
            final long totalTime = 60000L;
            // Counts 60000 ms down in 1000 ms ticks, which gives 60 updates on timerView.
            new CountdownTextTimer(holder.timerView, totalTime, 1000L).start();

            //焦点
            holder.codeInput.requestFocus();
        }
    }
}
