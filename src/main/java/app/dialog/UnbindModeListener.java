package app.dialog;

import android.view.View;

/**
 * 手机模式按钮监听器
 * 切换到手机号码验证模式
 */
public class PhoneModeListener implements View.OnClickListener {
    public final UnbindDialog.UnbindDialogHandler holder;

    public PhoneModeListener(UnbindDialog.UnbindDialogHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.unbindLockRb.setChecked(false);
        holder.nextTv.setEnabled(true);
        holder.mode = 1;
    }
}
