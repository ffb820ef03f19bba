/*
 * A click unchecks unbindRb, enables nextTv and sets holder.mode to 2; UnbindModeListener mirrors
 * this with mode 1, so the last option clicked is the one recorded.
 */
package app.dialog;

import android.view.View;

/**
 * 打开电子锁按钮监听器
 * 切换到开锁模式
 */
public class OpenLockModeListener implements View.OnClickListener {
    public final UnbindDialog.UnbindDialogHandler holder;

    public OpenLockModeListener(UnbindDialog.UnbindDialogHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.unbindRb.setChecked(false);
        holder.nextTv.setEnabled(true);
        holder.mode = 2;
    }
}
