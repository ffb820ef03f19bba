/*
 * Starts four app services, one after another, for any broadcast it receives; the intent's action
 * is never checked.
 */
package com.landavel.antiobsession.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landavel.antiobsession.service.CounterService;
import com.landavel.antiobsession.service.MonitorScreenService;
import com.landavel.antiobsession.service.PhoneListenService;
import com.landavel.antiobsession.service.STM32Service;

public class BootReceiver extends BroadcastReceiver {
    /**
     * Overwritten with the context of each delivery, so it only reflects the most recent
     * broadcast.
     */
    public Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Each startService call is independent, so a service that is already running receives
        // another start command instead of a second instance.
        Intent i = new Intent(this.context, CounterService.class);
        this.context.startService(i);
        Intent monitorIntent = new Intent(this.context, MonitorScreenService.class);
        this.context.startService(monitorIntent);
        Intent stm32Intent = new Intent(this.context, STM32Service.class);
        this.context.startService(stm32Intent);
        Intent phoneListenIntent = new Intent(this.context, PhoneListenService.class);
        this.context.startService(phoneListenIntent);
    }
}
