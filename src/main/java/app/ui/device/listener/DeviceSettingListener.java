package app.ui.device.listener;

import com.landavel.antiobsession.activity.device.DeviceSettingDetalsActivity;

import app.callback.SceneCheckCallback;

/**
 * Keeps a reference to the settings activity. No SceneCheckCallback method is overridden here.
 */
public class DeviceSettingListener implements SceneCheckCallback {
    public final DeviceSettingDetalsActivity activity;

    public DeviceSettingListener(DeviceSettingDetalsActivity activity) {
        this.activity = activity;
    }
}
