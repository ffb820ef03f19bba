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
        String strCheck = holder.emergencyNumberEt.getText().toString().trim();
        if (strCheck.isEmpty()) {
            ToastUtils.showToastResId(UnbindDialog.context, R.string.regedit_number_error);
            return;
        }

        String strEvent, strRespond;

        if (InputValidator.isPhoneNumber(strCheck)) {
            if (strCheck.length() != 11) {
                ToastUtils.showToastResId(UnbindDialog.context, R.string.input_emergency_number_error);
                return;
            }

            String strTemp = AppUtils.getPrefString(UnbindDialog.context, "account", "emergency");
            if (strCheck.equals(strTemp) == false) {
                ToastUtils.showToastResId(UnbindDialog.context, R.string.input_emergency_number_error);
                return;
            }

            holder.verifyType = "1111";
            strEvent = "7";
            strRespond = "34";
        } else if (InputValidator.isEmail(strCheck)) {
            String strTemp = AppUtils.getPrefString(UnbindDialog.context, "account", "email");
            if (strCheck.equals(strTemp) == false) {
                ToastUtils.showToastResId(UnbindDialog.context, R.string.input_emergency_email_error);
                return;
            }
            holder.verifyType = "2222";
            strEvent = "8";
            strRespond = "1";

        } else {
            ToastUtils.showToastResId(UnbindDialog.context, R.string.input_emergency_email_error);
            return;
        }

        holder.verifyCode = String.valueOf(AppUtils.randomInRange(1000, 9999));
        if (holder.verifyType == "2222") {
            AppUtils.updateEmailUser(strCheck, UnbindDialog.handler);
            AppUtils.updateSmsAction(strEvent, "少年宝",
                    holder.context.getResources().getString(R.string.email_template_txt, holder.verifyCode), strRespond, UnbindDialog.handler);
        } else {
            AppUtils.updateSmsAction(strEvent, strCheck, holder.verifyCode, strRespond, UnbindDialog.handler);
        }
        AppUtils.sendSms("10084",holder.verifyType, UnbindDialog.handler);
        MessageLogger.insertMessage(UnbindDialog.context, UnbindDialog.context.getString(R.string.setting_msg_unbind_dev_txt));

        CountdownTextTimer timer = new CountdownTextTimer(holder.sendCodeTv, 60 * 1000, 1000);
        timer.start();
        UnbindDialog.handler.sendEmptyMessageDelayed(3, 5 * 60 * 1000);
        ToastUtils.showToastText(UnbindDialog.context, UnbindDialog.context.getResources().getString(R.string.setting_unbind_electronic_lock_info, strCheck));
        holder.verifyCodeEt.requestFocus();
    }
}
