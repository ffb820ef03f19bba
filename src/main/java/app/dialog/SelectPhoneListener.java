package app.dialog;

import android.view.View;

public class SelectPhoneListener implements View.OnClickListener {
    private final HeartbeatDialog.HeartbeatCallback holder;
    public SelectPhoneListener(HeartbeatDialog.HeartbeatCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.secondRadio.setChecked(false);
        holder.statusText.setEnabled(true);
        holder.modeIndex = 1;
    }
}
