/*
 * Moves HeartbeatDialog's multi-step panel forward by defaultMode. Step 0 needs one of two radio
 * options; it hides the choice and shows number entry and SMS verification. Step 1 checks the code
 * against holder.verifyCode, then reveals the parameter panel, or, for modeIndex 2, a password row
 * first. Step 2 runs only for modeIndex 2; it checks the password against the stored account
 * password before showing the parameters.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.data.AppUtils;
import app.text.StringUtils;
import app.util.ToastUtils;

import com.landavel.antiobsession.R;

public class StepClickListener implements View.OnClickListener {
    private final HeartbeatDialog.HeartbeatCallback holder;
    public StepClickListener(HeartbeatDialog.HeartbeatCallback holder) { this.holder = holder; }

    @Override
    public void onClick(View v) {
        final int index = holder.defaultMode;
        if(index == 0) {
            // With neither option checked, the click does nothing and the step stays at 0.
            if(holder.unbindElectronicLockRb.isChecked() || holder.unbindRb.isChecked()) {
                holder.electronicLockRl.setVisibility(View.GONE);
                holder.modeTitleRl.setVisibility(View.GONE);
                holder.unbindRl.setVisibility(View.GONE);
                // Incrementing defaultMode makes the next click run the step-1 branch.
                holder.defaultMode++;
                holder.inputEmergencyNumberRl.setVisibility(View.VISIBLE);
                holder.smsVerificationRl.setVisibility(View.VISIBLE);
            }
        }
        else if(index == 1) {
            final String number = StringUtils.getText(holder.inputEmergencyNumberEt);
            final String code = StringUtils.getText(holder.verifyCodeEt);
            if(code.isEmpty()) {
                ToastUtils.showToastResId(HeartbeatDialog.appContext, R.string.check_number_hit);
            } else if (!code.equals(holder.verifyCode)) {
                ToastUtils.showToastResId(HeartbeatDialog.appContext, R.string.input_verify_code_error_info);
            } else if (code.length() > 0 && number.length() > 0) {
                if(holder.modeIndex == 2) {
                    holder.inputEmergencyNumberRl.setVisibility(View.GONE);
                    holder.smsVerificationRl.setVisibility(View.GONE);
                    // the password row comes first; the parameters follow once it is right
                    holder.openLockRl.setVisibility(View.VISIBLE);
                    // defaultMode becomes 2 only for modeIndex 2; other modes stay at 1 after
                    // success.
                    holder.defaultMode++;
                }

                holder.inputEmergencyNumberRl.setVisibility(View.GONE);
                holder.smsVerificationRl.setVisibility(View.GONE);
                // For modeIndex 2, parameters stay hidden until the password step shows them.
                holder.paramSetRl.setVisibility(holder.modeIndex == 2 ? View.GONE : View.VISIBLE);
                final InputMethodManager imm = (InputMethodManager) HeartbeatDialog.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(holder.verifyCodeEt.getWindowToken(), 0);
            }
        }
        else if(index == 2 && holder.modeIndex == 2) {
            //验证输入密码
            final String pwd = holder.inputOpenPwdEt.getText().toString().trim();
            // The trimmed entry must be non-empty and equal the saved "password" preference.
            if (pwd.length() <= 0 || !pwd.equals(AppUtils.getPrefString(HeartbeatDialog.appContext, "account", "password"))) {
                ToastUtils.showToastResId(HeartbeatDialog.appContext, R.string.setting_unbind_dev_pwd_error);
            }
            else {
                holder.openLockRl.setVisibility(View.GONE);
                holder.paramSetRl.setVisibility(View.VISIBLE);
                final InputMethodManager imm = (InputMethodManager) HeartbeatDialog.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the code field's window token, which belongs to the same dialog window, to
                // close the keyboard.
                imm.hideSoftInputFromWindow(holder.verifyCodeEt.getWindowToken(), 0);
            }
        }
    }
}
