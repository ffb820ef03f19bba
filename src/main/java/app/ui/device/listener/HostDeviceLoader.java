/*
 * Reloads the host screen's three device lists from the database when a refresh is requested.
 * refreshData points each adapter at its new list and redraws it. It then writes count-based
 * titles and makes the empty-list notices visible for lists with no items.
 */
package app.ui.device.listener;

import android.view.View;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.device.HostDeviceOperationActivity;

import app.callback.RefreshCallback;
import app.db.DbManager;

public class HostDeviceLoader implements RefreshCallback {
    public final HostDeviceOperationActivity activity;

    @Override
    public void refreshData() {
        // Bind type 1 feeds hostDevices, 2 feeds slaveDevices and 3 feeds cooperationDevices.
        // The adapters and titles below rely on this mapping.
        activity.hostDevices = DbManager.queryDevNodesByBindType(1);
        activity.slaveDevices = DbManager.queryDevNodesByBindType(2);
        activity.cooperationDevices = DbManager.queryDevNodesByBindType(3);
        activity.hostAdapter.devices = activity.hostDevices;
        activity.slaveAdapter.devices = activity.slaveDevices;
        activity.cooperationAdapter.devices = activity.cooperationDevices;
        activity.hostAdapter.notifyDataSetChanged();
        activity.slaveAdapter.notifyDataSetChanged();
        activity.cooperationAdapter.notifyDataSetChanged();

        // size() is called here before the null checks below, so each query must return a list,
        // even if it is empty.
        String host_title_txt = activity.getResources().getString(R.string.host_dev, activity.hostDevices.size());
        activity.host_title.setText(R.string.dev_host_title);
        // Each title string takes its list's size as the format argument. For example, three slave
        // devices fill slave_watch_info with 3.
        String slave_title_txt = activity.getResources().getString(R.string.slave_watch_info, activity.slaveDevices.size());
        activity.slave_title.setText(slave_title_txt);
        String slave_cooperation_txt = activity.getResources().getString(R.string.slave_cooperation_info, activity.cooperationDevices.size());
        activity.slave_cooperation_title.setText(slave_cooperation_txt);
        // Notices are only switched to VISIBLE here; a list with items leaves its notice as it
        // was.
        if (null != activity.hostDevices && activity.hostDevices.size() == 0) {
            activity.host_none_tv.setVisibility(View.VISIBLE);
        }
        if (null != activity.slaveDevices && activity.slaveDevices.size() == 0) {
            activity.slave_none_tv.setVisibility(View.VISIBLE);
        }
        if (null != activity.cooperationDevices && activity.cooperationDevices.size() == 0) {
            activity.slave_cooperation_tv.setVisibility(View.VISIBLE);
        }

    }

    public HostDeviceLoader(HostDeviceOperationActivity activity) {
        this.activity = activity;
    }
}
