package app.dialog;

import android.view.View;

public class SelectEmailListener implements View.OnClickListener {
    private final HeartbeatDialog.HeartbeatCallback holder;
    public SelectEmailListener(HeartbeatDialog.HeartbeatCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.unbindRb.setChecked(false);
        holder.nextTv.setEnabled(true);
        holder.modeIndex = 2;
    }
}
