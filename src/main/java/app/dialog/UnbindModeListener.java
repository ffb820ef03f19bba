/*
 * A click unchecks unbindLockRb, enables nextTv and sets holder.mode to 1; OpenLockModeListener is
 * its counterpart with mode 2, so the last option clicked is recorded.
 */
package app.dialog;

import android.view.View;

/**
 * 解除绑定按钮监听器
 * 切换到解绑模式
 */
public class UnbindModeListener implements View.OnClickListener {
    public final UnbindDialog.UnbindDialogHandler holder;

    public UnbindModeListener(UnbindDialog.UnbindDialogHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.unbindLockRb.setChecked(false);
        holder.nextTv.setEnabled(true);
        holder.mode = 1;
    }
}
