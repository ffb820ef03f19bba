package app.dialog;

import android.view.View;

import app.dialog.DeviceChangeDialog.AckTimeoutHandler;

public class SelectModeOneClickListener implements View.OnClickListener {

    public final AckTimeoutHandler viewHolder;

    public SelectModeOneClickListener(AckTimeoutHandler holder) {
        this.viewHolder = holder;
    }

    @Override
    public void onClick(View v) {
        //选从机处理
        viewHolder.unbindLockRb.setChecked(false);
        viewHolder.nextTv.setEnabled(true);
        // This choice unchecks unbindLockRb, enables nextTv, and sets mode to 1, so
        // stage 1 unbinds.
        viewHolder.mode = 1;
    }
}
