/*
 * Handles taps on rows of the host device list on the host device operation screen. After a
 * network check, the dev_type stored in the account preferences decides what a tap may do. A
 * devType 1 account can open the device change dialog in type 0 or start a check report in type 1.
 * Any other account can only start a check report, and gets a refusal toast in type 0.
 */
package app.ui.device.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.device.HostDeviceOperationActivity;

import app.data.AppUtils;
import app.recycler.GestureSelectionHandler;
import app.ui.adapter.DeviceOperationAdapter;
import app.util.DeviceUtils;
import app.util.ToastUtils;

public class HostDeviceClickListener extends GestureSelectionHandler {
    public final HostDeviceOperationActivity activity;

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        DeviceOperationAdapter.DeviceHolder itemViewHolder = (DeviceOperationAdapter.DeviceHolder) holder;
        int position = itemViewHolder.getAdapterPosition();
        int devType = AppUtils.getPrefInt(activity.getApplicationContext(), "account", "dev_type");

        boolean isConnected = DeviceUtils.isNetworkConnected(activity);
        // The network check runs before the role check, so an offline tap always gets the network
        // toast, whatever the account's dev_type.
        if (!isConnected) {
            ToastUtils.showToastResId(activity, R.string.network_not_Available);
            return;
        }

        if (devType == 1) {
            if (activity.type == 0) {
                // A host with a null or empty hwCode opens no bind dialog and gets no feedback.
                if (activity.hostDevices.get(position).hwCode != null && !activity.hostDevices.get(position).hwCode.isEmpty()) {
                    HostDeviceOperationActivity.showDeviceChangeDialog(activity, activity, activity.hostDevices.get(position));
                }
            } else if (activity.type == 1) {
                activity.startCheckReport(activity.hostDevices.get(position));
            }
        } else {
            if (activity.type == 1) {
                activity.startCheckReport(activity.hostDevices.get(position));
            }
            if (activity.type == 0) {
                ToastUtils.showToastResId(activity, R.string.not_host_can_not_unbind_host_dev_info);
            }
        }
    }

    @Override
    public void onItemLongPress(RecyclerView.ViewHolder holder) {

    }

    public HostDeviceClickListener(HostDeviceOperationActivity activity, RecyclerView rv) {
        super(rv);
        this.activity = activity;
    }
}
