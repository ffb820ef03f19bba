package app.dialog;

import android.view.View;

import app.dialog.DeviceChangeDialog.AckTimeoutHandler;

public class SelectModeTwoClickListener implements View.OnClickListener {
    public final AckTimeoutHandler viewHolder;

    public SelectModeTwoClickListener(AckTimeoutHandler holder) {
        this.viewHolder = holder;
    }

    @Override
    public void onClick(View v) {
        //选主机处理
        viewHolder.unbindRb.setChecked(false);
        viewHolder.nextTv.setEnabled(true);
        // This choice unchecks unbindRb, enables nextTv, and sets mode to 2, so
        // stage 1 opens the lock.
        viewHolder.mode = 2;
    }
}
