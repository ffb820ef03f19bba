/*
 * Turns taps on rows of the cooperation device list into actions on the host device operation
 * screen. It reads the adapter position of the tapped holder and requires a network connection.
 * The activity's type field then chooses the action: type 0 opens the device change dialog and
 * type 1 starts a check report. Any other type does nothing.
 */
package app.ui.device.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.device.HostDeviceOperationActivity;

import app.recycler.GestureSelectionHandler;
import app.ui.adapter.DeviceOperationAdapter;
import app.util.DeviceUtils;
import app.util.ToastUtils;

/**
 * Follows the same flow as slave rows but indexes cooperationDevices, so the holder position
 * must be valid for that list.
 */
public class CooperationDeviceClickListener extends GestureSelectionHandler{
    public final HostDeviceOperationActivity activity;

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        DeviceOperationAdapter.DeviceHolder itemViewHolder = (DeviceOperationAdapter.DeviceHolder) holder;
        int position = itemViewHolder.getAdapterPosition();
        // Without a connection, neither the dialog nor the report starts, and only the
        // network_not_Available toast is shown.
        boolean isConnected = DeviceUtils.isNetworkConnected(activity);
        if (isConnected) {
            if (activity.type == 0) {
                HostDeviceOperationActivity.showDeviceChangeDialog(activity, activity, activity.cooperationDevices.get(position));
            } else if (activity.type == 1) {
                activity.startCheckReport(activity.cooperationDevices.get(position));
            }
        }else{
            ToastUtils.showToastResId(activity, R.string.network_not_Available);
        }
    }

    @Override
    public void onItemLongPress(RecyclerView.ViewHolder holder) {

    }

    public CooperationDeviceClickListener(HostDeviceOperationActivity activity, RecyclerView recyclerView) {
        super(recyclerView);
        this.activity = activity;
    }
}
