/*
 * Reacts to USB attach and detach broadcasts by acting on the running STM32Service through its
 * static instance.
 */
package com.landavel.antiobsession.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.landavel.antiobsession.service.STM32Service;

public class UsbStateReceiver extends BroadcastReceiver {

    private static final String TAG = "UsbStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e(TAG, "onReceive:" + action);
        // On attach, any running service is told to stop and a start is then requested. stopSelf
        // does not finish before startService is called.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            if (STM32Service.instance != null) {
                STM32Service.instance.stopSelf();
            }
            Intent service = new Intent(context, STM32Service.class);
            context.startService(service);
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            // On detach the service keeps running; only its outEndpoint is cleared. If no instance
            // exists, nothing happens.
            if (STM32Service.instance != null) {
                STM32Service.instance.outEndpoint = null;
            }
        }
    }
}
