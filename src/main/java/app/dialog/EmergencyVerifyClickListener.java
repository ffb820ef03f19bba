/*
 * Checks the typed emergency contact against the one stored in preferences and, if it matches,
 * creates a four-digit code, hands it to AppUtils for sending and starts a resend countdown. A
 * phone number must have 11 characters and equal the stored emergency number, and an email must
 * equal the stored email. The chosen branch fixes the type, the template id and state.verifyType,
 * and the later send step reads verifyType to pick the email or SMS path. Results and the expiry
 * message go to HeartbeatDialog.handler, and state receives verifyType and verifyCode.
 */
package app.dialog;

import android.view.View;

import java.security.SecureRandom;

import app.data.AppUtils;
import app.text.StringUtils;
import app.util.CountdownTextTimer;
import app.util.InputValidator;
import app.util.ToastUtils;
import com.landavel.antiobsession.R;

/**
 * 校验紧急联系方式并发送验证码
 */
public class EmergencyVerifyClickListener implements View.OnClickListener{
    /**
     * Shared dialog state: this listener writes verifyType and verifyCode into it and reads the
     * input and countdown views from it.
     */
    public final HeartbeatDialog.HeartbeatCallback state;
    public EmergencyVerifyClickListener(HeartbeatDialog.HeartbeatCallback state) {
        this.state = state;
    }
    @Override
    public void onClick(View view) {
        String account = StringUtils.getTrimmedText(state.inputEmergencyNumberEt);
        if (account.isEmpty()) {
            ToastUtils.showToastResId(HeartbeatDialog.appContext,R.string.regedit_number_error);
            return;
        }
        // These are the phone defaults; the email branch replaces both values.
        String type = "7";
        String templateId="34";
        if(InputValidator.isPhoneNumber(account)){
            if (account.length() != 11) {
                ToastUtils.showToastResId(HeartbeatDialog.appContext, R.string.input_emergency_number_error);
                return;
            }
            // Any mismatch with the saved emergency number returns before a code is made, so only
            // the contact already on record gets one.
            if(!account.equals(AppUtils.getPrefString(HeartbeatDialog.appContext,"account","emergency"))) {
                ToastUtils.showToastResId(HeartbeatDialog.appContext, R.string.input_emergency_number_error);
                return;
            }
            state.verifyType = "1111";
        }else if(InputValidator.isEmail(account)){
            type = "8";
            templateId="1";
            if(!account.equals(AppUtils.getPrefString(HeartbeatDialog.appContext,"account","email"))) {
                ToastUtils.showToastResId(HeartbeatDialog.appContext, R.string.input_emergency_email_error);
                return;
            }
            state.verifyType = "2222";
        }else {
            ToastUtils.showToastResId(HeartbeatDialog.appContext,R.string.input_emergency_email_error);
            return;
        }
        // nextInt(9000) returns 0 to 8999, so the code runs from 1000 to 9999 and always has four
        // digits; for example 4321 gives "5321".
        state.verifyCode = String.valueOf(1000 + new SecureRandom().nextInt(9000));

        if(state.verifyType=="2222"){
            AppUtils.updateEmailUser(account,HeartbeatDialog.handler);
            AppUtils.updateSmsAction(type, "少年宝", HeartbeatDialog.appContext.getResources().getString(R.string.email_template_txt, state.verifyCode), templateId,HeartbeatDialog.handler);
            // Message 3 is posted after 30 minutes for email, against 5 minutes for SMS below.
            HeartbeatDialog.handler.sendEmptyMessageDelayed(3,30*60*1000);
            String timeoutInfo = HeartbeatDialog.appContext.getResources().getString(R.string.setting_email_veriy_code_timeout_info, account);
            ToastUtils.showToastText(HeartbeatDialog.appContext,timeoutInfo);
        }else{
            AppUtils.updateSmsAction(type, account, state.verifyCode, templateId,HeartbeatDialog.handler);
            HeartbeatDialog.handler.sendEmptyMessageDelayed(3,5*60*1000);
            String timeoutInfo = HeartbeatDialog.appContext.getResources().getString(R.string.setting_veriy_code_timeout_info, account);
            ToastUtils.showToastText(HeartbeatDialog.appContext,timeoutInfo);
        }
        // Runs on both paths after the code has been handed off, and passes the verifyType chosen
        // above.
        AppUtils.sendSms("10084", state.verifyType, HeartbeatDialog.handler);
        // Drives the send view for 60 seconds in 1-second ticks.
        new CountdownTextTimer(state.sendVerCodeTv, 60000, 1000).start();

        // Shown after the timeout toast, so the user sees two messages in a row.
        String timeoutInfo = HeartbeatDialog.appContext.getResources().getString(R.string.setting_unbind_electronic_lock_info, account);
        ToastUtils.showToastText(HeartbeatDialog.appContext,timeoutInfo);
    }
}
