package com.landavel.antiobsession.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator (res/xml/device_admin.xml), asked for from the advanced settings.
 */
public class MyDeviceReceiver extends DeviceAdminReceiver {
}
