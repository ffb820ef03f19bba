/*
 * A click unchecks holder.unbindElectronicLockRb, enables nextTv and records modeIndex 1;
 * SelectOpenLockListener is its counterpart and sets 2, so the last option clicked wins.
 */
package app.dialog;

import android.view.View;

public class SelectUnbindListener implements View.OnClickListener {
    private final HeartbeatDialog.HeartbeatCallback holder;
    public SelectUnbindListener(HeartbeatDialog.HeartbeatCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.unbindElectronicLockRb.setChecked(false);
        holder.nextTv.setEnabled(true);
        holder.modeIndex = 1;
    }
}
