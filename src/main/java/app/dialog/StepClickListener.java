package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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
            if(holder.secondRadio.isChecked() || holder.firstRadio.isChecked()) {
                holder.rowSix.setVisibility(View.GONE);
                holder.rowOne.setVisibility(View.GONE);
                holder.rowTwo.setVisibility(View.GONE);
                holder.defaultMode++;
                holder.rowThree.setVisibility(View.VISIBLE);
                holder.rowFour.setVisibility(View.VISIBLE);
            }
        }
        else if(index == 1) {
            final String inputTwoText = StringUtils.getText(holder.inputTwo);
            final String inputOneText = StringUtils.getText(holder.inputOne);
            if(inputOneText.isEmpty()) {
                ToastUtils.showToastResId(HeartbeatDialog.appContext, R.string.check_number_hit);
            } else if (inputOneText.length() > 0 && inputTwoText.length() > 0) {
                if(holder.modeIndex == 2) {
                    holder.rowThree.setVisibility(View.GONE);
                    holder.rowFour.setVisibility(View.GONE);
                }

                holder.rowThree.setVisibility(View.GONE);
                holder.rowFour.setVisibility(View.GONE);
                holder.rowSeven.setVisibility(View.VISIBLE);
                final InputMethodManager imm = (InputMethodManager) HeartbeatDialog.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(holder.inputOne.getWindowToken(), 0);
            }
        }
        else if(index == 2 && holder.modeIndex == 2) {
            //验证输入密码
            final String pwd = holder.inputThree.getText().toString().trim();
            if (pwd.length() <= 0) {
                ToastUtils.showToastResId(HeartbeatDialog.appContext, R.string.setting_unbind_dev_pwd_error);
            }
            else {
                holder.rowFive.setVisibility(View.GONE);
                holder.rowSeven.setVisibility(View.VISIBLE);
                final InputMethodManager imm = (InputMethodManager) HeartbeatDialog.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(holder.inputOne.getWindowToken(), 0);
            }
        }
    }
}
