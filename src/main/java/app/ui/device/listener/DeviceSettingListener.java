package app.ui.device.listener;

import com.landavel.antiobsession.activity.device.DeviceSettingDetalsActivity;

import app.callback.Payload;

/**
 * Keeps a reference to the settings activity. No Payload method is overridden here.
 */
public class DeviceSettingListener implements Payload {
    public final DeviceSettingDetalsActivity activity;

    public DeviceSettingListener(DeviceSettingDetalsActivity activity) {
        this.activity = activity;
    }
}
