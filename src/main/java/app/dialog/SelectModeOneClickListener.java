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
        // This choice unchecks the email radio, enables statusView, and sets failCount to 1, so
        // stage 1 unbinds.
        viewHolder.failCount = 1;
    }
}
