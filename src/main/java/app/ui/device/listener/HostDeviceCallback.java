/*
 * Reacts to lock gestures and resets on the host device operation screen. onGesture uses the
 * node's owner and the app's device type to decide whether a tapped node may open the unbind
 * dialog. onReset reloads the three device lists from the database by bind type, hands them to
 * their adapters and shows the empty-list notices.
 */
package app.ui.device.listener;

import android.view.View;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.device.HostDeviceOperationActivity;

import app.callback.GestureCallback;
import app.data.AppUtils;
import app.db.DbManager;
import app.model.ShortcutItem;
import app.util.ToastUtils;

public class HostDeviceCallback implements GestureCallback {
    public final HostDeviceOperationActivity activity;

    @Override
    public void onGesture(ShortcutItem deviceNode) {
        String username = AppUtils.getPrefString(activity.getApplicationContext(), "account", "number");//本机
        // On this phone's own device, a locked node opens the lock dialog and an unlocked one
        // shows the manual_lock_info toast.
        if (deviceNode.number.equals(username)) {
            if (deviceNode.locked)
                HostDeviceOperationActivity.showUnbindDialog(activity, activity, deviceNode);
            else
                ToastUtils.showToastResId(activity, R.string.manual_lock_info);
        } else {
            // For another phone's node, only devType 1 gets the same locked or unlocked handling
            // as an own node. Any other devType is refused with the operation_lock_error toast.
            if (MyApplication.instance.devType != 1) {
                ToastUtils.showToastResId(activity, R.string.operation_lock_error);
            }else{
                if (deviceNode.locked)
                    HostDeviceOperationActivity.showUnbindDialog(activity, activity, deviceNode);
                else
                    ToastUtils.showToastResId(activity, R.string.manual_lock_info);
            }
        }

    }

    @Override
    public void onReset() {
        // 重新加载设备数据
        activity.hostDevices = DbManager.queryDevNodesByBindType(1);
        activity.slaveDevices = DbManager.queryDevNodesByBindType(2);
        activity.cooperationDevices = DbManager.queryDevNodesByBindType(3);
        // The adapters take the new list objects before notifyDataSetChanged redraws them. Without
        // this reassignment, they would keep showing the old lists.
        activity.hostAdapter.devices = activity.hostDevices;
        activity.slaveAdapter.devices = activity.slaveDevices;
        activity.cooperationAdapter.devices = activity.cooperationDevices;
        activity.hostAdapter.notifyDataSetChanged();
        activity.slaveAdapter.notifyDataSetChanged();
        activity.cooperationAdapter.notifyDataSetChanged();

        // These checks only set notices to VISIBLE, and nothing here hides a notice when a list
        // has items. A null list skips its check.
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

    public HostDeviceCallback(HostDeviceOperationActivity activity) {
        this.activity = activity;
    }
}
