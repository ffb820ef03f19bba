/*
 * Keeps a started service listening for screen-on, screen-off, unlock and once-a-minute time
 * broadcasts, and turns each one into updates of the shared state on MyApplication.instance.
 * onStartCommand registers the receiver once, guarded by the static isRunning flag, and onDestroy
 * unregisters it and clears the flag. On unlock or screen-on the current time becomes launchTime.
 * On screen-off the span since then is compared with maxUseTime and saved when it is longer. At
 * local midnight the daily counter is cleared.
 */
package com.landavel.antiobsession.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;

import app.data.AppUtils;
import app.util.Stm32Commands;

import java.util.Calendar;

import org.json.JSONException;

public class MonitorScreenService extends Service
{
    /**
     * Static, so the guard is not tied to one service instance; it is true from the first
     * onStartCommand until onDestroy, which stops a repeated start from registering a second
     * receiver.
     */
    public static boolean isRunning;

    public ScreenStateReceiver receiver;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        Log.i("landavel_log", "call onDestroy...");

        // The null check avoids unregistering twice, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (receiver != null)
        {
            unregisterReceiver(receiver);
            receiver = null;
        }

        isRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("landavel_log", "MonitorScreenService,call onStartCommand...isRunning:" + isRunning);

        if (!isRunning)
        {
            isRunning = true;
            // 动态注册锁屏广播
            receiver = new ScreenStateReceiver();

            IntentFilter intentFilter = new IntentFilter();
            // ACTION_SCREEN_ON:屏幕亮了
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);

            // ACTION_TIME_TICK is only delivered to receivers registered at runtime, as this one
            // is.
            intentFilter.addAction(Intent.ACTION_TIME_TICK);// 分钟间隔时间广播

            // 注册广播
            registerReceiver(receiver, intentFilter);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class ScreenStateReceiver extends BroadcastReceiver
    {
        /**
         * Holds the action of the latest broadcast and is overwritten on each onReceive.
         */
        public String action = null;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF))
            {
                Log.d("landavel_log", "息屏了");
                MyApplication.instance.screenOn = false;
                // The screen-state command is sent only when blocking is disabled; with blocking
                // enabled nothing is sent on screen-off.
                if (!MyApplication.instance.blockEnabled)
                {
                    Stm32Commands.setScreenState(true);
                }

                MyApplication.instance.clearSessionTime();

                // Length of the session that just ended: launchTime 1000 and currentTime 61000
                // give 60000, which replaces maxUseTime only if larger. The new record is written
                // to the app state, the field and the preferences so all three agree.
                long tmpTime = MyApplication.instance.currentTime - MyApplication.instance.launchTime;
                if (tmpTime > MyApplication.instance.maxUseTime)
                {
                    // 保存单次最长使用记录
                    MyApplication.instance.appState.setMaxUseTime(tmpTime);
                    MyApplication.instance.maxUseTime = tmpTime;
                    AppUtils.putPrefLong(getApplicationContext(), "time", "maxUseTime", tmpTime);
                }

                // 当结束屏幕时关闭LockScreen服务
                if (LockScreenService.instance != null && LockScreenService.instance.isCreated)
                {
                    try
                    {
                        Log.e("landavel_log", "stopLockScreemService");
                        LockScreenService.instance.stopSelf();
                    } catch (Exception e)
                    {
                        Log.e("landavel_log", "stopLockScreemService,error:" + e);
                    }
                }
            } else if (action.equals(Intent.ACTION_USER_PRESENT))
            {
                // 开屏
                Log.d("landavel_log", "屏幕解锁了");
                MyApplication.instance.screenOn = true;
                // Unlock restarts the session clock: the current time is saved as last_time and
                // becomes launchTime, which the next screen-off subtracts.
                AppUtils.putPrefLong(getApplicationContext(), "time", "last_time", MyApplication.instance.currentTime);
                MyApplication.instance.launchTime = MyApplication.instance.currentTime;
                if (!MyApplication.instance.blockEnabled)
                {
                    Stm32Commands.setScreenState(false);
                }

            } else if (action.equals(Intent.ACTION_SCREEN_ON))
            {
                Log.d("landavel_log", "屏幕亮了");
                MyApplication.instance.screenOn = true;
                MyApplication.instance.handler.sendEmptyMessage(100000);
                AppUtils.putPrefLong(getApplicationContext(), "time", "last_time", MyApplication.instance.currentTime);
                // Runs on every screen-on; startService on a service that is already running only
                // delivers another start command to it.
                startService(new Intent(MonitorScreenService.this, CounterService.class));
                // Both screen-on and unlock reset launchTime, so a screen-on followed by an unlock
                // measures the session from the unlock.
                MyApplication.instance.launchTime = MyApplication.instance.currentTime;
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK))
            {
                Calendar calendar = Calendar.getInstance();
                // Ticks arrive once a minute, so this matches at most one tick per day, the one at
                // 00:00 local time.
                if ((calendar.get(Calendar.HOUR_OF_DAY) == 0) && (calendar.get(Calendar.MINUTE) == 0))
                {
                    Log.d("landavel_log", "新的一天开始了");
                    MyApplication.instance.clearCountUserTime();
                    AppUtils.putPrefLong(getApplicationContext(), "time", "last_time", MyApplication.instance.currentTime);
                }
            }
        }
    }

    /**
     * Only forwards to the base class; start handling lives in onStartCommand.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

}
