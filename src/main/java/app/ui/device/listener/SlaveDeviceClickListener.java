/*
 * Handles taps on rows of the slave device list of the host device operation screen. With a
 * network connection, type 0 opens the device change dialog and type 1 starts a check report for
 * the slave at the tapped adapter position. Offline taps only show a toast.
 */
package app.ui.device.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.device.HostDeviceOperationActivity;

import app.recycler.GestureSelectionHandler;
import app.ui.adapter.DeviceOperationAdapter;
import app.util.DeviceUtils;
import app.util.ToastUtils;

public class SlaveDeviceClickListener extends GestureSelectionHandler {
    public final HostDeviceOperationActivity activity;

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        DeviceOperationAdapter.DeviceHolder itemViewHolder = (DeviceOperationAdapter.DeviceHolder) holder;
        int position = itemViewHolder.getAdapterPosition();
        boolean isConnected = DeviceUtils.isNetworkConnected(activity);
        if (!isConnected) {
            ToastUtils.showToastResId(activity, R.string.network_not_Available);
            return;
        }
        // Unlike host rows, slave rows need no account devType check and no hwCode before the
        // dialog opens.
        if (activity.type == 0) {
            HostDeviceOperationActivity.showDeviceChangeDialog(activity, activity, activity.slaveDevices.get(position));
        } else if (activity.type == 1) {
            activity.startCheckReport(activity.slaveDevices.get(position));
        }
    }

    @Override
    public void onItemLongPress(RecyclerView.ViewHolder holder) {

    }
    public SlaveDeviceClickListener(HostDeviceOperationActivity activity, RecyclerView rv) {
        super(rv);
        this.activity = activity;
    }
}
