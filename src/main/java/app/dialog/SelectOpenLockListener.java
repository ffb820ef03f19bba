/*
 * A click unchecks holder.unbindRb, enables nextTv and records modeIndex 2; SelectUnbindListener
 * is its counterpart and sets 1, so the last option clicked wins.
 */
package app.dialog;

import android.view.View;

public class SelectOpenLockListener implements View.OnClickListener {
    private final HeartbeatDialog.HeartbeatCallback holder;
    public SelectOpenLockListener(HeartbeatDialog.HeartbeatCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.unbindRb.setChecked(false);
        holder.nextTv.setEnabled(true);
        holder.modeIndex = 2;
    }
}
