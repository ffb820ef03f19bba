/*
 * Runs a foreground service that advances the app's own clock in 10-second ticks, adds use time to
 * preferences, and on each tick re-checks the hide-app and lose-lock scene rules against the
 * current device's shortcut settings. onStartCommand does its setup once per instance: it starts
 * the tick loop, posts a notification the user cannot clear, and builds replyHandler. replyHandler
 * runs an hourly status check (what 999) and turns a device-status reply (what 119) into the
 * lost-lock and hide-app switches. State is shared through MyApplication.instance fields such as
 * currentTime, screenOn and lostLockAlert, and through the "time", "account" and "setting"
 * preference files. onDestroy starts the service again at once, and onTaskRemoved and onTrimMemory
 * set an alarm that starts it again.
 */
package com.landavel.antiobsession.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;

import app.data.AppUtils;
import app.event.MessageEvent;
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.net.DevStatusRequest;
import app.net.HostSiteStateUpdateTask;
import app.service.ServiceCheckRunnable;
import app.util.CommonUtils;
import app.util.DeviceUtils;
import app.util.PendingMessageState;
import app.util.RuleJsonCodec;
import app.util.ShortcutHelper;
import app.util.Stm32Commands;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据APP在前台（亮屏、手机活跃状态），计算过去的时间。
 */
public class CounterService extends Service {

    /**
     * 计时器时间单位10秒钟
     */
    public Handler timerHandler = new Handler();
    /**
     * Guards onStartCommand so the timer, notification and replyHandler are set up only once per
     * instance; onDestroy sets it back to false.
     */
    public boolean isRunning = false;
    /**
     * Milliseconds counted since the last flush to preferences. Each tick adds 10 000, and the
     * value goes back to 0 once at least 200 000 have been added to sum_time.
     */
    public long sessionTime = 0;
    public long unsavedTime = 0; //需要保存的数据(10秒/次)
    /**
     * Wall-clock time of the previous tick. A gap of more than 30 s between ticks, such as after
     * the device slept or the clock changed, triggers a time resync.
     */
    public long lastTickTime = System.currentTimeMillis();
    /**
     * Built in onStartCommand. It handles the 119 status reply and the 999 hourly check, and it is
     * passed to the network runnables so they can post back to it.
     */
    public Handler replyHandler;
    /**
     * Keeps at most one ServiceCheckRunnable thread: a live one is interrupted before a new one is
     * started.
     */
    public Thread syncThread = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("vendor_log","CounterService,call onStartCommand...isRunning:" + isRunning);
        // onStartCommand runs again on every startService call, including the ones this service
        // makes itself, so all setup sits behind this check.
        if (!isRunning) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            isRunning = true;
            SystemClock.uptimeMillis();
            // The first tick fires after 10 s. onTimerTick then re-posts itself every 10 s.
            timerHandler.postDelayed(onTimerTick, 10 * 1000);
            Notification notification = new Notification(R.drawable.company_icon, getString(R.string.app_name), MyApplication.instance.currentTime);
            String CHANNEL_ID = "48098DDD-C1F8-4CA0-9BE9-A1466CF692B3";
            // Notification channels exist from Android 8.0 (API 26). The channel must exist before
            // startForeground posts a notification that names it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                String CHANNEL_NAME = "CHANNEL_ONE_ID";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);//是否在久按桌面图标时显示此渠道的通知
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//锁屏上显示
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//锁屏上显示
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("www.vendor.example"));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            // The notification is ongoing and high priority. Together with FLAG_NO_CLEAR below,
            // the user cannot swipe it away.
            Notification notification1 = new Notification.Builder(this)
                    .setChannelId(CHANNEL_ID)
                    .setTicker("Nature")
                    .setSmallIcon(R.drawable.point_bg)
                    .setContentTitle("后台进程")
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_HIGH)//设置优先级
                    .setContentIntent(pendingIntent)
                    .setContentText("")
                    .setDefaults(Notification.DEFAULT_LIGHTS)//设置默认的灯光
                    .build();

            notification1.flags |= Notification.FLAG_NO_CLEAR;
            // Foreground state with notification id 123 makes it less likely that the system kills
            // the process while the timer runs.
            startForeground(123, notification1);
            replyHandler = new Handler() {
                @SuppressLint("HandlerLeak")
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 119:
                            // Expects
                            // {"message":{"result":[{"hostid":…,"tags":[{"tag":…,"value":…}]}]}}.
                            // Only the first entry of result is read.
                            String replyText = msg.obj.toString();
                            String lostStatus = null;// no,yes
                            JSONObject resultJson = null;

                            JSONObject theResult = null;
                            try {
                                theResult = new JSONObject(replyText);
                                if (!theResult.isNull("message")) {
                                    JSONObject message = theResult.getJSONObject("message");
                                    if (!message.isNull("result")) {
                                        JSONArray result = message.getJSONArray("result");
                                        resultJson = result.getJSONObject(0);

                                        // getString throws JSONException when a key is missing.
                                        // The catch below then skips the rest of the parse, and
                                        // lostStatus stays null.
                                        String hostid = resultJson.getString("hostid");
                                        Log.i("----------http---------", "hostid:" + hostid);
                                        if (hostid != null) {
                                            AppUtils.putPrefString(getApplicationContext(), "account", "host_id", hostid);
                                        }

                                        // The loop stops at the first tag named lostStatus or
                                        // hideApp, so that tag's value alone decides. For example,
                                        // tags [hideApp=no, lostStatus=yes] give lostStatus "no".
                                        JSONArray tags = resultJson.getJSONArray("tags");
                                        if (tags.length() > 0) {
                                            for (int j = 0; j < tags.length(); j++) {
                                                JSONObject objects = new JSONObject();
                                                objects = tags.getJSONObject(j);
                                                if (objects.getString("tag").equals("lostStatus")
                                                        || objects.getString("tag").equals("hideApp")) {
                                                    lostStatus = objects.getString("value");
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.i("----------http---------", "lostStatus:" + lostStatus);
                            try {
                                // Only the exact string "yes" turns lost-lock on. Any other value,
                                // a missing tag or a parse failure turns it off.
                                if (lostStatus != null) {
                                    if (lostStatus.equals("yes")) {
                                        //开启防丢服务
                                        RuleJsonCodec.setLostLockSwitch(getApplicationContext(), true);
                                    } else {
                                        RuleJsonCodec.setLostLockSwitch(getApplicationContext(), false);
                                    }
                                } else {
                                    RuleJsonCodec.setLostLockSwitch(getApplicationContext(), false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                // After every 119 reply the hide-app switch is set to false,
                                // whatever the tags said.
                                RuleJsonCodec.setHideAppSwitch(getApplicationContext(), false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 999:
                            // Requests are made only while screenOn is true.
                            // sendCheckLostStatusMsg also re-arms only under the same condition,
                            // so the hourly chain ends once screenOn is false.
                            if (MyApplication.instance.screenOn) {
                                //获取hostId
                                String number = AppUtils.getPrefString(getApplicationContext(), "account", "number");
                                // The status request runs on its own thread with the "number"
                                // stored under "account" and gets replyHandler so it can post its
                                // result back.
                                Thread thread2 = new Thread(new DevStatusRequest(number, replyHandler));
                                thread2.start();
                                if (MyApplication.instance.appState != null) {
                                    try {
                                        // host_id is the value that an earlier 119 reply stored
                                        // under "account".
                                        String host_id = AppUtils.getPrefString(getApplicationContext(), "account", "host_id");
                                        JSONObject json = RuleJsonCodec.buildStatisticsJson(MyApplication.instance.appState);
                                        Thread thread3 = new Thread(new HostSiteStateUpdateTask(host_id, json.toString(), replyHandler));
                                        thread3.start();
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            sendCheckLostStatusMsg();
                            break;
                    }
                }
            };
            // Starts the hourly chain. The first 999 arrives one hour after setup, and only if
            // screenOn is true at this moment.
            sendCheckLostStatusMsg();
        }
        // If the process is killed, the system recreates the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Removing onTimerTick stops the 10 s loop of this instance before it goes away.
        timerHandler.removeCallbacks(onTimerTick);
        Log.d("vendor_log", "CounterService,onDestroy");
        // Starting itself from onDestroy makes the system create a fresh instance, which runs the
        // setup in onStartCommand again.
        startService(new Intent(this, CounterService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service only supports being started, not bound.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("vendor_log", "CounterService,onTaskRemoved().");
        // When the task is swiped away, a one-shot alarm starts this service again 1000 ms later.
        // The intent is limited to this package.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts time spent asleep but does not wake the device, so a restart
        // that falls due during sleep fires at the next wake-up.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        super.onTaskRemoved(rootIntent);
    }

    @SuppressLint("NewApi")
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every trim-memory callback, at any level, schedules the same restart alarm 1 s ahead.
        // Request code 1 and the same intent match the PendingIntent used in onTaskRemoved.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        Log.v("vendor_log", "CounterService,onTrimMemory " + level);
    }

    /**
     * Default for the stored "currentTime" preference when it has not been written yet.
     */
    public static final int defaultSavedTime = 0;

    /**
     * One 10 s tick. It advances or resyncs the app clock, resets the counts on a new day, flushes
     * use time, and then, only while the STM32 endpoint is connected, runs the hide-app and
     * lose-lock checks.
     */
    public Runnable onTimerTick = new Runnable() {
        public void run() {
            // The next tick is scheduled first, so the loop keeps going even if a later step in
            // this run throws.
            timerHandler.postDelayed(this, 10 * 1000);//每隔10秒更新一次时钟
            sessionTime += 10 * 1000;
            unsavedTime += 10 * 1000;
            // The stored "currentTime" from the "time" preferences, compared below with the app
            // clock to detect a change of day.
            long currentTime = AppUtils.getPrefLongOrDefault(getApplicationContext(), "time", "currentTime", defaultSavedTime);
            // abs also catches a wall clock set backwards. A normal tick gives about 10 000 ms.
            // After 5 minutes asleep the gap is about 300 000 ms, which is more than 30 000 and
            // forces a resync.
            long duration =  Math.abs(System.currentTimeMillis() - lastTickTime);
            if (duration > (30 * 1000)) {
                Log.e("vendor_log", "重新获得时间,diff：" + (System.currentTimeMillis() - lastTickTime));
                // While the STM32 endpoint is connected, ServiceCheckRunnable does the resync on a
                // background thread. Otherwise the app clock simply jumps to the phone's wall
                // clock.
                if (STM32Service.instance != null && STM32Service.instance.outEndpoint != null) {
                    if (CounterService.this.syncThread != null && CounterService.this.syncThread.isAlive()) {
                        CounterService.this.syncThread.interrupt();
                        CounterService.this.syncThread = null;
                    }
                    CounterService.this.syncThread = new Thread(new ServiceCheckRunnable(CounterService.this));
                    CounterService.this.syncThread.start();
                } else {
                    MyApplication.instance.setCurrentTime(System.currentTimeMillis());
                }
                // In the resync branch, lastTickTime takes the app clock value, not
                // System.currentTimeMillis().
                lastTickTime = MyApplication.instance.currentTime;
            } else  {
                // On a normal tick the app clock moves forward by a fixed 10 000 ms instead of
                // reading the wall clock.
                lastTickTime = System.currentTimeMillis();
                MyApplication.instance.setCurrentTime(MyApplication.instance.currentTime + 10 * 1000);
            }
            Log.e("vendor_log", "currentTime：" + currentTime);

            // The counts are cleared when the stored time falls on a different day from the app
            // clock, when antiAddictionTime reaches 86 400 000 ms (24 h), or when hasExceededLimit
            // returns true. The reset time is then stored as notSameDay.
            if (!CommonUtils.isSameDay(currentTime, MyApplication.instance.currentTime) || MyApplication.instance.antiAddictionTime >= 24 * 60 * 60 * 1000 || CommonUtils.hasExceededLimit()) {
                MyApplication.instance.clearCountUserTime();
                AppUtils.putPrefLong(getApplicationContext(), "time", "notSameDay", MyApplication.instance.currentTime);
                Log.e("vendor_log", "不是同一天，清除数据");
            }

            // 累计满200秒保存一次时间
            if (sessionTime >= (20 * 10000)) {
                // The flush records the app clock as last_time and adds the whole sessionTime to
                // sum_time. With countEnabled it also adds it to closeLockTime. For example, 20
                // ticks add 200 000 ms to each.
                AppUtils.putPrefLong(getApplicationContext(), "time", "last_time", MyApplication.instance.currentTime);
                long last_time = AppUtils.getPrefLong(getApplicationContext(), "time", "last_time");
                long sum_time = AppUtils.getPrefLong(getApplicationContext(), "time", "sum_time");
                long newSum = sum_time + sessionTime;
                AppUtils.putPrefLong(getApplicationContext(), "time", "sum_time", newSum);
                if (MyApplication.instance.countEnabled) {
                    long closeLockTime = AppUtils.getPrefLong(getApplicationContext(), "time", "closeLockTime");
                    long otherCloseLockTime = closeLockTime + sessionTime;
                    AppUtils.putPrefLong(getApplicationContext(), "time", "closeLockTime", otherCloseLockTime);
                }
                // Tells EventBus subscribers that the stored totals have changed.
                EventBus.getDefault().post(new MessageEvent("refresh"));
                sessionTime = 0;
            }

            KeyguardManager km = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            // A showing keyguard sets screenOn to true. Nothing in this tick sets it back to
            // false.
            if (km.inKeyguardRestrictedInputMode()) {
                MyApplication.instance.screenOn = true;
            }
            // Login is tried again on every tick until mqttResult is set.
            if (null == MyApplication.instance.mqttResult) {
                AppUtils.loginZabbix(MyApplication.instance.handler);
            }
            // The remaining checks run only when the STM32 endpoint is connected, blockEnabled is
            // false and timeLimitReached is true.
            if ((STM32Service.instance != null && STM32Service.instance.outEndpoint != null) && MyApplication.instance.blockEnabled == false && MyApplication.instance.timeLimitReached) {
                if (MyApplication.instance.screenOn) {
                    // While screenOn, one tick (10 000 ms) is added to use time. The extra
                    // startService on this service only delivers another onStartCommand, which
                    // isRunning turns into a no-op.
                    MyApplication.instance.countUserTime(10 * 1000);
                    startService(new Intent(CounterService.this, MonitorScreenService.class));
                    startService(new Intent(CounterService.this, CounterService.class));
                }
                // Asks the STM32 side for the hardware code only while no user name is known and
                // OTA mode is set.
                if (MyApplication.instance.userName.isEmpty() && STM32Service.otaMode) {
                	Stm32Commands.getHwCode();
                }
                Log.d("vendor_log","CheckHideAppSetting,name:" + MyApplication.instance.hideAppCheck);
                Log.d("vendor_log","CheckHideAppSetting,isScreenOn:" + MyApplication.instance.screenOn);
                // A single check per request: hideAppCheck is set back to false below, whatever
                // the outcome.
                if (MyApplication.instance.hideAppCheck) {
                    //隐藏app用于程序退出
                    Context mContext = CounterService.this;
                    Log.d("vendor_log","CheckHideAppSetting");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date nowTime = new Date(MyApplication.instance.currentTime);
                    int dayOfWeek = CommonUtils.getDayOfWeekIndex(nowTime);
                    // The hide-app rule is skipped entirely when DeviceUtils.isHuaweiDevice
                    // returns true.
                    if (!DeviceUtils.isHuaweiDevice()) {
                        ShortcutItem currentDevice = null;
                        // The current device is looked up by the "number" stored under "account",
                        // and only when the devices list is non-empty.
                        if (MyApplication.instance.devices != null && MyApplication.instance.devices.size() > 0) {
                            SharedPreferences p2 = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
                            String n2 = p2.getString("number", "");
                            currentDevice = AppUtils.findDevByNumber(n2);
                        }
                        if (currentDevice != null) {

                            List<String> items = currentDevice.items;
                            if (items != null && items.size() > 0) {
                                String t = mContext.getResources().getString(R.string.setting_advanced_hide_app_txt);
                                // Scenes are matched by the text of a string resource, so the
                                // match depends on the same resource text used when the items were
                                // saved.
                                if (items.contains(t)) {
                                    ShortcutConfig config = MyApplication.instance.getSceneData(currentDevice.name,t);
                                    if (null != config && config.valid) {
                                        //檢查是否    超過时间不能用
                                        boolean ok = CommonUtils.isInRangeInclusive(config.subtitle, CommonUtils.formatDateTime(nowTime));

                                        if (ok && CommonUtils.isInTimeRange(CommonUtils.formatDateTime(nowTime), config.description)) {
                                            //查看当前是否已经隐藏
                                            SharedPreferences p = mContext.getSharedPreferences("setting",
                                                    Context.MODE_PRIVATE);
                                            // The "hideApp" flag in the "setting" preferences
                                            // means the toast and exit run once. After it is set,
                                            // later checks do nothing.
                                            boolean hideFlag = p.getBoolean("hideApp", false);
                                            Log.d("vendor_log", "CheckHideAppSetting,hideFlag:" + hideFlag);
                                            Log.d("vendor_log", "CheckHideAppSetting,isOnoff():" + config.valid);
                                            if (config.valid && !hideFlag) {
                                                Toast.makeText(mContext, "程序将在3秒后退出!!!",
                                                        Toast.LENGTH_LONG).show();
                                                Log.d("vendor_log", "CheckHideAppSetting,will exit");
                                                AppUtils.putPrefBoolean(mContext, "setting", "hideApp", true);
                                                // Posts what 3000 to the application handler with a
                                                // delay of 10 000 ms.
                                                MyApplication.instance.handler.sendEmptyMessageDelayed(3000, 10000);
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                    MyApplication.instance.hideAppCheck = false;
                }
                // The lost-lock evaluation needs deviceUnavailable to be false and screenOn to be
                // true.
                if (!MyApplication.instance.deviceUnavailable) {
                    if (MyApplication.instance.screenOn) {
                        try {
                            if (ShortcutHelper.checkShortcutSetting(getApplicationContext()) && !MyApplication.instance.timeLimitReached && STM32Service.instance != null) {
                                boolean otaMode = STM32Service.otaMode;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Context mContext = CounterService.this;
                        // Becomes true only when all of these hold: the device has a non-empty
                        // hwCode, its items contain the lose-lock scene, the scene is valid, and
                        // both range checks pass.
                        boolean lostLock = false;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date nowTime = new Date(MyApplication.instance.currentTime);
                        int dayOfWeek = CommonUtils.getDayOfWeekIndex(nowTime);
                        ShortcutItem currentDevice = null;
                        if (MyApplication.instance.devices != null && MyApplication.instance.devices.size() > 0) {
                            SharedPreferences p2 = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
                            String n2 = p2.getString("number", "");
                            currentDevice = AppUtils.findDevByNumber(n2);
                        }
                        if (currentDevice != null) {
                            List<String> items = currentDevice.items;
                            if (items != null && items.size() > 0) {
                                // Lose-lock needs the device to have a non-empty hwCode as well as
                                // the scene.
                                String idmi = currentDevice.hwCode;
                                if (idmi != null && !idmi.isEmpty()) {
                                    String t = mContext.getResources().getString(R.string.scene_lose_lock_setting_txt);
                                    if (items.contains(t)) {
                                        ShortcutConfig config = MyApplication.instance.getSceneData(currentDevice.name,t);
                                        if (null != config && config.valid) {
                                            //檢查是否    超過时间不能用
                                            boolean ok = CommonUtils.isInRangeInclusive(config.subtitle, CommonUtils.formatDateTime(nowTime));
                                            // Unlike the hide-app check, description is tested
                                            // here with isInRangeInclusive.
                                            if (ok && CommonUtils.isInRangeInclusive(CommonUtils.formatDateTime(nowTime), config.description)) {
                                                Log.d("vendor_log", "checkLostLock,yes");
                                                lostLock = true;
                                            }
                                        }
                                    }
                                }
                            }
                            Log.d("vendor_log", "checkLostLock,getIdmi:" + currentDevice.hwCode);
                            Log.d("vendor_log", "checkLostLock:" + lostLock);
                            Log.d("vendor_log", "isbLostLock:" + MyApplication.instance.lostLockAlert);
                            // With reminderShown and lostLock true, message 6001 is sent only
                            // while PendingMessageState.pending is false, and the STM32 side is
                            // told only on the change to true. When lostLock is false, the alert
                            // is cleared and 6006 is sent.
                            if (MyApplication.instance.reminderShown) {
                                if (lostLock) {
                                    Log.d("vendor_log","sendShowToastMessage：" + PendingMessageState.pending);
                                    if (!PendingMessageState.pending) {
                                        MyApplication.instance.handler.sendMessage(MyApplication.instance.handler.obtainMessage(6001));
                                        PendingMessageState.pending = true;
                                    }
                                    if (!MyApplication.instance.lostLockAlert) {
                                        MyApplication.instance.lostLockAlert = true;
                                        Stm32Commands.setLostLockState(true);
                                    }
                                } else {
                                    // The pending message is cleared only when none of
                                    // deviceEnabled, interceptEnabled and deviceUnavailable is
                                    // set.
                                    if (!MyApplication.instance.deviceEnabled && !MyApplication.instance.interceptEnabled && !MyApplication.instance.deviceUnavailable) {
                                        PendingMessageState.clearPending();
                                    }
                                    if (MyApplication.instance.lostLockAlert) {
                                        MyApplication.instance.lostLockAlert = false;
                                        Stm32Commands.setLostLockState(false);
                                        MyApplication.instance.handler.sendMessage(MyApplication.instance.handler.obtainMessage(6006));
                                    }
                                }
                            } else {
                                // Without reminderShown, the alert is cleared without sending
                                // 6006, and the pending state is always cleared.
                                if (MyApplication.instance.lostLockAlert) {
                                    MyApplication.instance.lostLockAlert = false;
                                    Stm32Commands.setLostLockState(false);
                                }
                                PendingMessageState.clearPending();
                            }
                        } else {
                            // When no current device is found, the same clearing as the
                            // lostLock-false branch is applied.
                            if (!MyApplication.instance.deviceEnabled && !MyApplication.instance.interceptEnabled && !MyApplication.instance.deviceUnavailable) {
                                PendingMessageState.clearPending();
                            }

                            if (MyApplication.instance.lostLockAlert) {
                                MyApplication.instance.lostLockAlert = false;
                                Stm32Commands.setLostLockState(false);
                                MyApplication.instance.handler.sendMessage(MyApplication.instance.handler.obtainMessage(6006));
                            }

                            if (MyApplication.instance.lostLockAlert) {
                                Stm32Commands.setLostLockState(false);
                            }
                        }
                    } else {
                        // Logged when the lose-lock check is skipped because screenOn is false.
                        Log.e("vendor_log", "不可运行");
                    }
                }
            }
        }
    };

    /**
     * Schedules the next 999 check after 1000 * 60 * 60 = 3 600 000 ms, and only while screenOn
     * is true. replyHandler must already exist.
     */
    private void sendCheckLostStatusMsg() {
        Log.d("vendor_log","sendCheckLostStatusMsg");
        if (MyApplication.instance.screenOn) {
            // The message comes from replyHandler, so its 999 case handles it when it arrives.
            Message msg2 = replyHandler.obtainMessage();
            msg2.what = 999;
            replyHandler.sendMessageDelayed(msg2, 1000 * 60 *60);
        }
    }
}
