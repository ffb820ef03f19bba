package app.dialog;

import android.view.View;

/**
 * 密码模式按钮监听器
 * 切换到密码验证模式
 */
public class PasswordModeListener implements View.OnClickListener {
    public final UnbindDialog.UnbindDialogHandler holder;

    public PasswordModeListener(UnbindDialog.UnbindDialogHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.unbindRb.setChecked(false);
        holder.nextTv.setEnabled(true);
        holder.mode = 2;
    }
}
