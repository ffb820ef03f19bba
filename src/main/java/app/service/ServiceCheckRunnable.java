/*
 * A Runnable that returns early unless STM32Service has an instance with a non-null outEndpoint.
 * Otherwise it only stores CommonUtils.getNetTodayZeroTime in a local variable. The constructor
 * ignores its CounterService argument.
 */
package app.service;

import com.landavel.antiobsession.service.CounterService;
import com.landavel.antiobsession.service.STM32Service;

import app.util.CommonUtils;

public class ServiceCheckRunnable implements Runnable {

    public ServiceCheckRunnable(CounterService counterService) {

    }

    @Override
    public void run() {
        if (STM32Service.instance == null || STM32Service.instance.outEndpoint == null) {
            return;
        }
        long effective = CommonUtils.getNetTodayZeroTime();
    }
}
