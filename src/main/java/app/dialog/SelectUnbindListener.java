package app.dialog;

import android.view.View;

public class SelectPhoneListener implements View.OnClickListener {
    private final HeartbeatDialog.HeartbeatCallback holder;
    public SelectPhoneListener(HeartbeatDialog.HeartbeatCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.unbindElectronicLockRb.setChecked(false);
        holder.nextTv.setEnabled(true);
        holder.modeIndex = 1;
    }
}
