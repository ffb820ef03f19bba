/*
 * Callback bound to a device fragment. Its reset path refreshes three of the fragment's lists,
 * shows the device-type dialog and sets the stored device type back to 0; the gesture method does
 * nothing.
 */
package app.ui;

import app.callback.GestureCallback;
import app.model.ShortcutItem;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.fragment.DeviceFragment;

import app.util.DeviceTypeDialogs;
import app.data.AppUtils;

public class DeviceActionCallbackImpl implements GestureCallback {

    public final DeviceFragment fragment;

    public DeviceActionCallbackImpl(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGesture(ShortcutItem action) {
    }

    @Override
    public void onReset() {
        this.fragment.refreshList(1);
        this.fragment.refreshList(3);
        this.fragment.refreshList(2);
        DeviceTypeDialogs.showDeviceTypeDialog(this.fragment.getContext());
        // The preference and the in-memory application value are both set to 0 so later reads from
        // either source agree.
        AppUtils.putPrefInt(this.fragment.getContext(), "account", "dev_type", 0);
        MyApplication.instance.setDevType(0);
        AppUtils.updateUserInfo(AppUtils.getPrefString(this.fragment.getContext(), "account", "host_id"), "", null);
    }
}
