/*
 * Holds the process-wide state of the app as a single shared object: the device list, scene
 * configurations, usage-time and shortcut-press counters, and a main-thread Handler that other
 * code reaches through instance or getInstance. onCreate opens the SQLite database, loads devices
 * and scene rules, and seeds default scenes and the "default" rule when nothing is stored. It then
 * restores counters from the "time" and "intercept" preference files and resets them when the day
 * has changed. Counters move through countUserTime, clearSessionTime and clearCountUserTime, each
 * of which writes values back to preferences and then calls saveConfig. A worker thread from
 * startDayCheckThread repeats the day check and schedules itself again every 30 minutes through
 * message 100000.
 */
package com.landavel.antiobsession;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.landavel.antiobsession.service.LockScreenService;
import com.landavel.antiobsession.service.MyMqttService;
import com.landavel.antiobsession.service.STM32Service;

import app.data.AppUtils;
import app.db.DbHelper;
import app.db.DbManager;
import app.model.ItemGroup;
import app.model.Notice;
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.model.ShortcutRecord;
import app.model.UsageStats;
import app.util.CommonUtils;
import app.util.DialogUtils;
import app.util.MessageLogger;
import app.util.RuleJsonCodec;
import app.util.ShortcutHelper;
import app.util.ToastUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    /**
     * Set in onCreate, so it is null until the framework creates the application; other classes
     * and the static-style calls below read this object through it.
     */
    public static MyApplication instance;
    /**
     * Created in onCreate; its helper opens DbManager.db, which every database call in this class
     * goes through.
     */
    public static DbManager dbManager;
    public String extraInfo;
    /**
     * Devices read by DbManager.queryAllDevNodes; reloadDevices replaces the list, while
     * addDevice, removeDevice and clearDevices change it in place.
     */
    public ArrayList<ShortcutItem> devices;
    /**
     * Scene configurations not tied to a device; getSceneData searches it when no number is given,
     * and getSceneList returns it for a number with no group of its own.
     */
    public ArrayList<ShortcutConfig> sceneList;
    /**
     * Per-device scene groups, matched by comparing a device number with ItemGroup.name; filled
     * through addDevSceneInfo.
     */
    public ArrayList<ItemGroup> devSceneInfos;
    public UsageStats appState;
    /**
     * Built at the end of onCreate; see handleMessage below for the code each message number runs.
     */
    public Handler handler;
    /**
     * When false, the back-home scene, the config built with 3 as its second argument, is left out
     * of every default scene list.
     */
    public boolean defaultSceneEnabled = true;
    /**
     * Usage counters in milliseconds. antiAddictionTime, studyTime, gradualTime, shortVideoTime
     * and maxUseTime are restored from the "time" preferences in onCreate; sessionTime,
     * continuousTime and totalUseTime start at zero on each launch.
     */
    public long sessionTime = 0L;
    public long continuousTime = 0L;
    public long totalUseTime = 0L;
    public long maxUseTime = 0L;
    public long shortVideoTime = 0L;
    public long antiAddictionTime = 0L;
    public long studyTime = 0L;
    public long gradualTime = 0L;
    /**
     * Binding type of the current device. onCreate takes it from the device whose number is saved
     * under "account"/"number", falls back to the saved "dev_type", and uses 0 when no device is
     * stored.
     */
    public int devType = 0;
    /**
     * Set once in onCreate from the default display; message 6001 shows its dialog only while this
     * is true.
     */
    public boolean screenOn = true;
    /**
     * Last "result" string parsed from a message 99 payload.
     */
    public String mqttResult = null;
    public long launchTime = 0L;
    public boolean deviceEnabled = false;
    public boolean interceptEnabled = false;
    public boolean ready = false;
    /**
     * Short presses counted in the current window; message 3001 resets it to 0, and it is stored
     * as "short_shortcut_count".
     */
    public int shortcutPressCount = 0;
    public int shortcutTotalCount = 0;
    public int longShortcutCount = 0;
    public long lastPressTime = 0L;
    public long closeLockTime = 0L;
    public String userName = "";
    public String emergencyInfo = "";
    public String deviceAlias = "";
    /**
     * Captured when the object is built and changed afterwards only by setCurrentTime; both day
     * checks compare the stored "currentTime" preference with this value.
     */
    public long currentTime = System.currentTimeMillis();
    /**
     * Open activities; message 3000 finishes each one.
     */
    public List<Activity> activities = new LinkedList<>();
    public float dimRatio = 0.5F;
    public boolean countEnabled = false;
    /**
     * Midnight of the day the object was built, from CommonUtils.getTodayZeroMillis; every default
     * scene starts at this time.
     */
    public long launchStamp = CommonUtils.getTodayZeroMillis();
    public boolean blockEnabled = false;
    public boolean notifyEnabled = false;
    public boolean autoStart = true;
    public boolean timeLimitReached = false;
    public boolean guardActive = false;
    public boolean shortcutActive = false;
    public boolean remoteLocked = false;
    public boolean parentMode = false;
    public int reminderMode = 0;
    /**
     * While true, message 6001 shows the lost-lock prompt and posts itself again; setting it to
     * false ends that loop.
     */
    public boolean lostLockAlert = false;
    public boolean alertEnabled = false;
    public boolean pendingSync = false;
    public boolean reminderShown = true;
    /**
     * The day-check thread; startDayCheckThread interrupts a live one before it starts a
     * replacement.
     */
    public Thread workerThread = null;
    public boolean ruleUpdating = false;
    public boolean mismatchErrorSuppressed = false;
    public boolean hideAppCheck = false;
    public boolean deviceUnavailable = false;
    public boolean inCall = false;
    public boolean heartbeatEnabled = false;
    public boolean needRefresh = false;
    public boolean showFirstDialog = false;
    public boolean otaWriting = false;
    public boolean heartPaused = false;
    public boolean usbAttached = false;
    public boolean boardChecked = false;
    public boolean interfereChecked = false;
    public boolean lockChecked = false;
    public boolean lostChecked = false;
    public boolean shortPressActive = false;
    public boolean longPressActive = false;
    public boolean lostLocked = false;
    public boolean interfereRequested = false;
    public String lastNumber = null;
    public String firmwareVersion = null;

    /**
     * Appends the default scenes to sceneList and creates the list when it is null; entries
     * already in the list are kept. Each config is valid from launchStamp to the end of the 30th
     * day after it.
     */
    public final void createDefaultScenes() {
        if (sceneList == null)
            sceneList = new ArrayList<>();
        final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String startTime = fmt.format(new Date(launchStamp));
        // 30 days later, at 23:59:59 of that day
        String endTime = fmt.format(new Date(launchStamp + 30 * 24 * 3600 * 1000L + 86399 * 1000L));
        // The first argument numbers the scenes 1 to 4, and the fifth is a localized label; the
        // lost-lock handler looks a scene up by the same lost-lock string resource.
        ShortcutConfig config001 = new ShortcutConfig(1L, 1, false, 0,
                getApplicationContext().getResources().getString(R.string.scene_lose_lock_setting_txt),
                startTime, endTime);
        ShortcutConfig config002 = new ShortcutConfig(2L, 0, true, 0,
                getApplicationContext().getResources().getString(R.string.scene_shortcut_key_setting_txt),
                startTime, endTime);
        ShortcutConfig config003 = new ShortcutConfig(3L, 2, false, 0,
                getApplicationContext().getResources().getString(R.string.scene_hide_app_setting_txt),
                startTime, endTime);
        ShortcutConfig config004 = new ShortcutConfig(4L, 3, true, 0,
                getApplicationContext().getResources().getString(R.string.scene_back_home_setting_txt),
                startTime, endTime);
        sceneList.add(config001);
        sceneList.add(config002);
        sceneList.add(config003);
        // The back-home scene, built with 3 as its second argument, is added only when
        // defaultSceneEnabled is true.
        if (this.defaultSceneEnabled)
            sceneList.add(config004);
    }

    /**
     * Changes only the in-memory ShortcutItem found for the number; nothing is written to the
     * database, and an unknown number is ignored.
     */
    public void setDeviceLockState(String deviceNo, boolean isLocked) {
        ShortcutItem dev = AppUtils.findDevByNumber(deviceNo);
        if (dev != null) {
            dev.locked = isLocked;
        }
    }

    /**
     * Resets every usage and shortcut counter. It zeroes the fields, writes zeros to the "time"
     * and "intercept" preferences, and clears pressCount in every t_shortcut row. It then re-reads
     * the devices and reports through saveConfig.
     */
    public void clearCountUserTime() {
        Log.d("landavel_log", "clearCountUserTime");
        this.totalUseTime = 0L;
        this.sessionTime = 0L;
        continuousTime = 0L;
        shortVideoTime = 0L;
        antiAddictionTime = 0L;
        studyTime = 0L;
        gradualTime = 0L;
        closeLockTime = 0L;
        maxUseTime = 0L;
        longShortcutCount = 0;
        shortcutPressCount = 0;
        this.shortcutTotalCount = 0;
        AppUtils.putPrefLong(this, "time", "antiAddictionTotalTime", 0L);
        AppUtils.putPrefLong(this, "time", "studyTotalTime", studyTime);
        AppUtils.putPrefLong(this, "time", "gradualTotalTime", gradualTime);
        // currentTime is written as the current value, not zero, so the stored day stamp moves to
        // now and later day checks report the same day until the date changes.
        AppUtils.putPrefLong(this, "time", "currentTime", instance.currentTime);
        AppUtils.putPrefLong(this, "time", "shortvideoTime", shortVideoTime);
        AppUtils.putPrefLong(getApplicationContext(), "time", "sum_time", 0L);
        AppUtils.putPrefLong(getApplicationContext(), "time", "last_time", 0L);
        AppUtils.putPrefInt(getApplicationContext(), "time", "gameTime", 0);
        AppUtils.putPrefInt(getApplicationContext(), "intercept", "pay_count", 0);
        AppUtils.putPrefInt(getApplicationContext(), "intercept", "short_shortcut_count", 0);
        AppUtils.putPrefInt(getApplicationContext(), "intercept", "long_shortcut_count", 0);
        AppUtils.putPrefInt(getApplicationContext(), "intercept", "p_long_shortcut_count", 0);
        AppUtils.putPrefLong(getApplicationContext(), "time", "preventionMyopiaTime", 0L);
        AppUtils.putPrefLong(getApplicationContext(), "time", "closeLockTime", 0L);
        AppUtils.putPrefLong(getApplicationContext(), "time", "maxUseTime", 0L);
        AppUtils.putPrefLong(getApplicationContext(), "time", "sugestions_count", 0L);
        AppUtils.putPrefInt(getApplicationContext(), "intercept", "short_shortcut_total_count", 0);
        // Loads all t_shortcut rows in _id order so each one can be written back with its press
        // count cleared.
        ArrayList<ShortcutRecord> records = DbManager.cursorToShortcuts(DbManager.db.query("t_shortcut",
                new String[]{"_id", "number", "name", "week", "startHour", "endHour", "startMinute", "endMinute",
                        "duration", "pressCount", "pressCount", "totalCount", "intervalTime", "switch"}, null, null, null, null,
                "_id ASC"));
        // All updates run in one transaction. If any update throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row, leaving the old counts in place.
        DbManager.db.beginTransaction();
        try {
            for (int i = 0; i < records.size(); i++) {
                ShortcutRecord record = records.get(i);
                record.pressCount = 0;
                DbManager.updateShortcutNode(record);
            }
            DbManager.db.setTransactionSuccessful();
            Log.i("landavel_db", "resetAllShortcutPressCount ok");
        } catch (Exception e) {
        } finally {
            DbManager.db.endTransaction();
        }
        // Devices are read again from the database before the report goes out.
        reloadDevices();
        saveConfig();
    }

    /**
     * Clears device data through DbManager and re-reads devices so the in-memory list matches the
     * database. It then empties t_date_shortcut and t_msg; the null where-clause deletes every
     * row.
     */
    public void deleteAllData() {
        DbManager.deleteAllDevData();
        reloadDevices();
        Log.i("landavel_db", "deleteAllShortcutDateData");
        DbManager.db.delete("t_date_shortcut", null, null);
        Log.d("landavel_db", "deleteAllMsgData");
        DbManager.db.delete("t_msg", null, null);
    }

    /**
     * Ends a session. It zeroes total, session, continuous and short-video time but keeps the
     * anti-addiction, study and gradual totals, and writes their current values so a restart
     * restores them.
     */
    public void clearSessionTime() {
        totalUseTime = 0L;
        sessionTime = 0L;
        continuousTime = 0L;
        shortVideoTime = 0L;
        AppUtils.putPrefLong(this, "time", "antiAddictionTotalTime", antiAddictionTime);
        AppUtils.putPrefLong(this, "time", "studyTotalTime", studyTime);
        AppUtils.putPrefLong(this, "time", "gradualTotalTime", gradualTime);
        AppUtils.putPrefLong(this, "time", "shortvideoTime", shortVideoTime);
        AppUtils.putPrefLong(this, "time", "currentTime", instance.currentTime);
        saveConfig();
    }

    /**
     * Adds duration to six counters (not shortVideoTime) and saves the three long-running totals
     * with the current day stamp. Example: an antiAddictionTime of 86,000,000 plus a duration of
     * 400,000 gives 86,400,000 ms, which is 24 hours; that meets the day-check threshold, so the
     * next check clears all counters.
     */
    public void countUserTime(long duration) {
        Log.i("landavel_log", "countUserTime");
        this.totalUseTime += duration;
        sessionTime += duration;
        continuousTime += duration;
        antiAddictionTime += duration;
        studyTime += duration;
        gradualTime += duration;
        AppUtils.putPrefLong(this, "time", "antiAddictionTotalTime", antiAddictionTime);
        AppUtils.putPrefLong(this, "time", "studyTotalTime", studyTime);
        AppUtils.putPrefLong(this, "time", "gradualTotalTime", gradualTime);
        AppUtils.putPrefLong(this, "time", "currentTime", instance.currentTime);
        saveConfig();
    }

    /**
     * Returns false both for an unknown number and for a known device that is not locked.
     */
    public boolean getDevLockState(String number) {
        Log.d("landavel_log", "getDevLockState,number:" + number);
        ShortcutItem dev = AppUtils.findDevByNumber(number);
        if (dev != null) {
            Log.d("landavel_log", "getDevLockState,state:" + dev.locked);
            return dev.locked;
        }
        return false;
    }

    /**
     * With a null number, searches sceneList and compares name with mode as stored. With a number,
     * searches the scenes of each ItemGroup whose name equals it and compares with mode trimmed.
     * The first match wins, and null comes back when nothing matches. name must not be null, since
     * equals is called on it.
     */
    public ShortcutConfig getSceneData(String number, String name) {
        if (number == null) {
            Log.d("landavel_log", "getSenceData,name:" + name);
            ArrayList<ShortcutConfig> scenes = this.sceneList;
            if (scenes != null) {
                for (ShortcutConfig config : scenes) {
                    if (name.equals(config.mode)) {
                        return config;
                    }
                }
            }
            return null;
        }
        ArrayList<ItemGroup> infos = this.devSceneInfos;
        if (infos != null) {
            for (ItemGroup info : infos) {
                if (number.equals(info.name)) {
                    ArrayList<ShortcutConfig> scenes = info.items;
                    if (scenes != null) {
                        for (ShortcutConfig config : scenes) {
                            if (name.equals(config.mode.trim())) {
                                return config;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null when number or devSceneInfos is null. When AppUtils.findDevSceneInfo finds
     * nothing for the number, the shared sceneList comes back; otherwise it returns the items of
     * the first group named by the number.
     */
    public ArrayList<ShortcutConfig> getSceneList(String number) {
        if (number != null && devSceneInfos != null) {
            if (AppUtils.findDevSceneInfo(number) == null) {
                return sceneList;
            }
            for (ItemGroup info : devSceneInfos) {
                if (number.equals(info.name)) {
                    return info.items;
                }
            }
        }
        return null;
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate() {
        super.onCreate();
        // Set before anything else because later steps, such as clearCountUserTime and setDevType,
        // reach this object through instance.
        instance = this;
        DbManager manager = new DbManager(getApplicationContext());
        dbManager = manager;
        Log.i("landavel_db", "open DB");
        // The helper is kept on the manager so the read-only fallback below can open the database
        // through the same object.
        DbHelper helper = manager.helper = new DbHelper(manager.context);
        try {
            // A writable database is tried first; if opening it throws SQLiteException, a readable
            // one is opened instead.
            DbManager.db = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            DbManager.db = manager.helper.getReadableDatabase();
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // An empty device table means no device is bound, so the device type is reset to 0 and
        // stored.
        if ((devices = DbManager.queryAllDevNodes()).size() == 0) {
            this.devType = 0;
            AppUtils.putPrefInt(getApplicationContext(), "account", "dev_type", this.devType);
        }
        try {
            // keeps the checked exception catch valid
            if (false) {
                throw (IOException) null;
            }
            ArrayList<ShortcutItem> deviceList = devices;
            if (deviceList != null) {
                for (ShortcutItem item : deviceList) {
                    // Each device's scenes are loaded by its name before the shared sceneList is
                    // read. A JSON or I/O error skips the loads that remain and leaves sceneList
                    // as it was.
                    RuleJsonCodec.loadAndNotifyScenes(item.name);
                }
            }
            sceneList = RuleJsonCodec.loadSceneList();
        } catch (JSONException | IOException e) {
            Log.d("landavel_log", "read config error:" + e);
            e.printStackTrace();
        }
        // With no devices, this seeds the default scenes and the default shortcut rules when none
        // exist under "default". It also creates a "default" scene group with its t_rule row.
        if (devices.size() == 0) {
            createDefaultScenes();
            if (DbManager.queryShortcuts("default").size() == 0) {
                ShortcutHelper.initDefaultShortcutRules(getApplicationContext(), "default");
            }
            try {
                makeDevSceneInfo("default");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ShortcutItem currentDevice = null;
        if (this.defaultSceneEnabled) {
            // The first "default" rule body holds its scene list as JSON. When that list parses to
            // null or empty, the default scenes are built and written back under "default".
            ArrayList<Notice> rules = DbManager.queryRules("default");
            String ruleData = rules.size() > 0 ? rules.get(0).body : null;
            ArrayList<ShortcutConfig> scenes = null;
            try {
                scenes = RuleJsonCodec.parseSceneList(ruleData);
                if (scenes == null || scenes.size() == 0) {
                    createDefaultScenes();
                    scenes = sceneList;
                    try {
                        DbManager.updateRuleData("default", RuleJsonCodec.sceneListToJson(this, scenes));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If no scene is found for type 3, a back-home config is appended to sceneList and the
            // whole list is written to the "default" rule. If parsing threw, scenes is still null
            // when it reaches findSceneByType.
            if (RuleJsonCodec.findSceneByType(scenes, 3) == null) {
                Log.e("landavel_log", "\u6dfb\u52a0\u9ed8\u8ba4\u89c4\u5219");
                if (sceneList == null) {
                    sceneList = new ArrayList<>();
                }
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String startTime = fmt.format(new Date(launchStamp));
                // 30 * 24 * 3600 is 2,592,000 as an int; multiplying by 1000L makes the product
                // long before it could pass the int limit. Adding 86,399,000 ms puts the end at
                // 23:59:59 of the 30th day after launchStamp, which prints as 23:59 because the
                // pattern has no seconds.
                String endTime = fmt.format(new Date(launchStamp + 30 * 24 * 3600 * 1000L + 86399 * 1000L));
                ShortcutConfig backHomeConfig = new ShortcutConfig(4L, 3, true, 0,
                        getApplicationContext().getResources().getString(R.string.scene_back_home_setting_txt),
                        startTime, endTime);
                if (this.defaultSceneEnabled) {
                    sceneList.add(backHomeConfig);
                }
                try {
                    DbManager.updateRuleData("default", RuleJsonCodec.sceneListToJson(this, sceneList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Checked again after scene setup; an empty list stores 0 and, through setDevType, also
        // flags needRefresh.
        ArrayList<ShortcutItem> deviceList = devices;
        if (deviceList != null && deviceList.size() == 0) {
            AppUtils.putPrefInt(getApplicationContext(), "account", "dev_type", 0);
            instance.setDevType(0);
        }
        appState = new UsageStats();
        // The saved account number selects the current device; its bindType becomes devType and is
        // saved. Without a match, the "dev_type" saved earlier is used.
        String number = AppUtils.getPrefString(getApplicationContext(), "account", "number");
        if (!number.isEmpty()) {
            currentDevice = AppUtils.findDevByNumber(number);
        }
        if (currentDevice != null) {
            this.devType = currentDevice.bindType;
            AppUtils.putPrefInt(getApplicationContext(), "account", "dev_type", this.devType);
        } else {
            this.devType = AppUtils.getPrefInt(getApplicationContext(), "account", "dev_type");
        }
        // Only Display.STATE_ON counts as on; off and doze states give false.
        screenOn = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getState()
                == Display.STATE_ON;
        // Restores the totals written by countUserTime, clearSessionTime and clearCountUserTime; a
        // key missing from the file reads as 0.
        antiAddictionTime = getSharedPreferences("time", MODE_PRIVATE).getLong("antiAddictionTotalTime", 0L);
        studyTime = getSharedPreferences("time", MODE_PRIVATE).getLong("studyTotalTime", 0L);
        gradualTime = getSharedPreferences("time", MODE_PRIVATE).getLong("gradualTotalTime", 0L);
        shortVideoTime = getSharedPreferences("time", MODE_PRIVATE).getLong("shortvideoTime", 0L);
        maxUseTime = getSharedPreferences("time", MODE_PRIVATE).getLong("maxUseTime", 0L);
        // Day stamp stored by the last count or reset, compared below with currentTime.
        long savedTime = getSharedPreferences("time", MODE_PRIVATE).getLong("currentTime", 0L);
        gradualTime = getSharedPreferences("time", MODE_PRIVATE).getLong("gradualTotalTime", 0L);
        // Press counters come from the "intercept" file; short_shortcut_count is written straight
        // back with the value just read.
        instance.shortcutPressCount = getSharedPreferences("intercept", MODE_PRIVATE).getInt("short_shortcut_count", 0);
        instance.shortcutTotalCount = getSharedPreferences("intercept", MODE_PRIVATE).getInt("short_shortcut_total_count", 0);
        instance.longShortcutCount = getSharedPreferences("intercept", MODE_PRIVATE).getInt("long_shortcut_count", 0);
        getSharedPreferences("intercept", MODE_PRIVATE).getInt("p_long_shortcut_count", 0);
        AppUtils.putPrefInt(this, "intercept", "short_shortcut_count", instance.shortcutPressCount);
        Log.d("landavel_log", "currentTime:" + savedTime);
        // reset counters on a new day, after a full day of use, or when the utils ask for it
        if (!CommonUtils.isSameDay(savedTime, instance.currentTime) || antiAddictionTime >= 86400000L
                || CommonUtils.hasExceededLimit()) {
            try {
                if (false) {
                    throw (JSONException) null;
                }
                clearCountUserTime();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Created on the thread running onCreate, which for an Application is the main thread, so
        // handleMessage runs there. The whole switch sits inside a try, so an exception in one
        // case is printed and later messages are still handled.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                try {
                    super.handleMessage(message);
                    Log.i("landavel_log", "handleMessage,msg.what:" + message.what);
                    switch (message.what) {
                        case 2:
                            // Message 2 comes from case 2000 after a delay; the handler is passed
                            // along to AppUtils.resetSendSms.
                            AppUtils.resetSendSms("10084", MyApplication.this.handler);
                            break;
                        case 99: {
                            // The payload is JSON text whose "message" object holds "result". A
                            // malformed payload throws, the outer catch prints it, and mqttResult
                            // keeps its old value.
                            String text = message.obj.toString();
                            JSONObject json = new JSONObject(text).getJSONObject("message");
                            MyApplication.this.mqttResult = json.getString("result");
                            break;
                        }
                        case 1005:
                        case 1013:
                            ToastUtils.showToastResId(MyApplication.this.getApplicationContext(), R.string.send_para_error);
                            break;
                        case 2000:
                            // The "1111" branch waits 6 seconds before message 2; every other
                            // payload waits 30 seconds.
                            if (message.obj == "1111") {
                                MyApplication.this.handler.sendEmptyMessageDelayed(2, 6000L);
                            } else {
                                MyApplication.this.handler.sendEmptyMessageDelayed(2, 30000L);
                            }
                            break;
                        case 3001:
                            // Posted by startShortcutTimer when its window ends, so presses
                            // counted in that window are dropped.
                            MyApplication.instance.shortcutPressCount = 0;
                            Log.d("landavel_log", "shortcutPressTime out\uff0c\u91cd\u7f6e\u6b21\u6570");
                            break;
                        case 3000:
                            // Iterates over a copy so the loop is not disturbed if activities
                            // changes while each activity finishes.
                            for (Activity activity : new ArrayList<>(activities)) activity.finish();
                            break;
                        case 4000:
                            Log.e("landavel_log", "clearGameReminderFromList");
                            break;
                        case 5000:
                            MyApplication.this.getApplicationContext();
                            break;
                        case 100000:
                            // The day-check thread posts this 30 minutes after each run, so each
                            // run leads to the next.
                            MyApplication.this.startDayCheckThread();
                            break;
                        case 6000:
                        case 6003:
                            DialogUtils.showMessageDialog(MyApplication.this.getApplicationContext(), (String) message.obj);
                            break;
                        case 6001: {
                            Log.e("landavel_log", "SHOW_LOST_LOCK_MSG,isbLostLock:" + MyApplication.instance.lostLockAlert);
                            // While lostLockAlert stays true, this message posts itself again
                            // every 60 seconds; once it is false nothing is posted and the loop
                            // stops.
                            if (MyApplication.instance.lostLockAlert) {
                                // contact shown to the finder: emergency, then email, then account number
                                String contact = AppUtils.getPrefString(MyApplication.this.getApplicationContext(),
                                        "account", "emergency");
                                if (contact.isEmpty()) {
                                    contact = AppUtils.getPrefString(MyApplication.this.getApplicationContext(),
                                            "account", "email");
                                }
                                if (contact.isEmpty()) {
                                    contact = AppUtils.getPrefString(MyApplication.this.getApplicationContext(),
                                            "account", "number");
                                }
                                String info = MyApplication.this.getApplicationContext().getResources()
                                        .getString(R.string.lost_lock_show_info);
                                Message next = MyApplication.this.handler.obtainMessage(6001);
                                next.obj = info;
                                next.what = 6001;
                                // The dialog and the lock screen need both a USB connection in
                                // STM32Service and the screen on; the repeat below is posted
                                // either way.
                                if (STM32Service.instance.usbConnection != null) {
                                    MyApplication application = MyApplication.this;
                                    if (application.screenOn) {
                                        DialogUtils.showTitledDialog(application.getApplicationContext(), info, contact);
                                        // the lost-lock scene's "lockScreen" option (LockOptions.showIcon) puts the lock screen over the phone
                                        // (a phone with no t_dev row, or a scene without options, has none)
                                        ShortcutItem dev = AppUtils.findDevByNumber(AppUtils.getPrefString(application, "account", "number"));
                                        ShortcutConfig lostLock = dev == null ? null : application.getSceneData(dev.name, application.getString(R.string.scene_lose_lock_setting_txt));
                                        if (lostLock != null && lostLock.lockOptions != null && lostLock.lockOptions.showIcon) {
                                            application.startService(new Intent(application, LockScreenService.class));
                                        }
                                    }
                                }
                                MyApplication.this.handler.sendMessageDelayed(next, 60000L);
                            }
                            break;
                        }
                        case 6002:
                            Log.d("landavel_log", "\u5ef6\u8fdf\u606f\u5c4f\u5173\u95ed\u5e72\u6270");
                            break;
                        case 6004: {
                            Log.d("landavel_log", "\u91cd\u65b0\u5f00\u542fMQTT");
                            Context context = MyApplication.this.getApplicationContext();
                            // Message 6004 starts MyMqttService, and 6005 stops the running
                            // service through its static instance.
                            context.startService(new Intent(context, MyMqttService.class));
                            break;
                        }
                        case 6005:
                            Log.d("landavel_log", "\u5173\u95edMQTT");
                            MyMqttService.instance.stopSelf();
                            break;
                        case 6006:
                            DialogUtils.showMessageDialog(MyApplication.this.getApplicationContext(),
                                    MyApplication.this.getApplicationContext().getResources()
                                            .getString(R.string.close_lost_lock_show_info));
                            break;
                        case 6007: {
                            // Message 6007 carries its two texts in the Bundle under "msg1" and
                            // "msg2", not in obj.
                            Bundle data = message.getData();
                            String first = data.getString("msg1");
                            String second = data.getString("msg2");
                            DialogUtils.showDialogWithButtons(MyApplication.this.getApplicationContext(), first, second, null);
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Starts the day-check loop; each run posts 100000, which starts it again 30 minutes
        // later.
        startDayCheckThread();
        AppUtils.setHandler(handler);
        // launchTime takes the currentTime captured when the object was built.
        launchTime = instance.currentTime;
        try {
            if (false) {
                throw (JSONException) null;
            }
            saveConfig();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Restores the saved unread count into the static MessageLogger.unreadCount.
        MessageLogger.unreadCount = AppUtils.getPrefInt(getApplicationContext(), "account", "unread_msg");
    }

    /**
     * Builds the default scenes for one device number, adds them as a new group in devSceneInfos,
     * and replaces the device's t_rule rows with one row holding their JSON. sceneListToJson runs
     * before any database change, so if it throws JSONException the group is already in memory but
     * t_rule is unchanged.
     */
    public void makeDevSceneInfo(String number) throws JSONException {
        Log.e("landavel_jfile", "makeDevSceneInfo:" + number);
        ArrayList<ShortcutConfig> scenes = new ArrayList<>();
        ItemGroup info = new ItemGroup(number, scenes);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String startTime = fmt.format(new Date(launchStamp));
        String endTime = fmt.format(new Date(launchStamp + 30 * 24 * 3600 * 1000L + 86399 * 1000L));
        ShortcutConfig loseLockConfig = new ShortcutConfig(1L, 1, false, 0,
                getApplicationContext().getResources().getString(R.string.scene_lose_lock_setting_txt),
                startTime, endTime);
        ShortcutConfig shortcutKeyConfig = new ShortcutConfig(2L, 0, true, 0,
                getApplicationContext().getResources().getString(R.string.scene_shortcut_key_setting_txt),
                startTime, endTime);
        ShortcutConfig hideAppConfig = new ShortcutConfig(3L, 2, false, 0,
                getApplicationContext().getResources().getString(R.string.scene_hide_app_setting_txt),
                startTime, endTime);
        ShortcutConfig backHomeConfig = new ShortcutConfig(4L, 3, true, 0,
                getApplicationContext().getResources().getString(R.string.scene_back_home_setting_txt),
                startTime, endTime);
        scenes.add(loseLockConfig);
        scenes.add(shortcutKeyConfig);
        scenes.add(hideAppConfig);
        if (defaultSceneEnabled) {
            scenes.add(backHomeConfig);
        }
        // addDevSceneInfo appends without looking for a group with this number; the loop at the
        // end assigns scenes to every group with that name.
        addDevSceneInfo(info);
        AppUtils.findDevSceneInfo(number);
        String ruleData = RuleJsonCodec.sceneListToJson(getApplicationContext(), scenes);
        // Old rules for the number are deleted first so the single row inserted below replaces
        // them.
        if (DbManager.queryRules(number).size() > 0) {
            DbManager.deleteAllRules(number);
        }
        Log.i("landavel_db", "insertShortcutNode");
        ContentValues values = new ContentValues();
        values.put("name", number);
        values.put("ruleData", ruleData);
        DbManager.db.insert("t_rule", null, values);
        MyApplication application = instance;
        if (number != null) {
            ArrayList<ItemGroup> infos = application.devSceneInfos;
            if (infos != null) {
                for (ItemGroup group : infos) {
                    if (number.equals(group.name)) {
                        group.items = scenes;
                    }
                }
            }
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * The old list is cleared before it is replaced, so code still holding it from getDevices sees
     * it empty. devices must be non-null on entry.
     */
    public void reloadDevices() {
        devices.clear();
        devices = null;
        devices = DbManager.queryAllDevNodes();
    }

    /**
     * Reporting goes to ShortcutHelper.setReportInfo with the application context; countUserTime,
     * clearSessionTime and clearCountUserTime each end by calling this.
     */
    public final void saveConfig() {
        ShortcutHelper.setReportInfo(getApplicationContext());
    }

    /**
     * Removes by equals, so only a matching element goes; a null device or list is ignored.
     */
    public void removeDevice(ShortcutItem device) {
        ArrayList<ShortcutItem> deviceList = devices;
        if (deviceList != null && device != null) {
            deviceList.remove(device);
        }
    }

    /**
     * Posts what 4 after delay ms; handleMessage has no case for 4, so the message is logged and
     * falls to default.
     */
    public void postCheckMessage(long delay) {
        Message message = handler.obtainMessage();
        message.what = 4;
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Updates the in-memory and stored day stamps together, so both sides of the next day check
     * hold this time and it reports the same day.
     */
    public void setCurrentTime(long time) {
        currentTime = time;
        AppUtils.putPrefLong(this, "time", "currentTime", time);
    }

    /**
     * needRefresh is set on every call, even when the type does not change.
     */
    public void setDevType(int devType) {
        Log.d("landavel_log", "setDevType,devType:" + devType);
        this.devType = devType;
        needRefresh = true;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setEmergencyInfo(String emergencyInfo) {
        this.emergencyInfo = emergencyInfo;
    }

    public void setCountEnabled(boolean countEnabled) {
        this.countEnabled = countEnabled;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public void setShortcutTotalCount(int shortcutTotalCount) {
        this.shortcutTotalCount = shortcutTotalCount;
    }

    public void setReminderMode(int reminderMode) {
        this.reminderMode = reminderMode;
    }

    public void setDeviceEnabled(boolean deviceEnabled) {
        this.deviceEnabled = deviceEnabled;
    }

    public void setTimeLimitReached(boolean timeLimitReached) {
        this.timeLimitReached = timeLimitReached;
    }

    public void setShortcutActive(boolean shortcutActive) {
        this.shortcutActive = shortcutActive;
    }

    public void setLostLockAlert(boolean lostLockAlert) {
        this.lostLockAlert = lostLockAlert;
    }

    public void setAlertEnabled(boolean alertEnabled) {
        this.alertEnabled = alertEnabled;
    }

    public void setReminderShown(boolean reminderShown) {
        this.reminderShown = reminderShown;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public void setInterceptEnabled(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
    }

    /**
     * Creates the list on first use; duplicates are not checked.
     */
    public void addDevice(ShortcutItem device) {
        if (devices == null) {
            devices = new ArrayList<>();
        }
        devices.add(device);
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    /**
     * toString is called on info for the log, so info must not be null.
     */
    public void addDevSceneInfo(ItemGroup info) {
        Log.d("landavel_log", "addDevSceneInfo,info:" + info.toString());
        if (devSceneInfos == null) {
            devSceneInfos = new ArrayList<>();
        }
        devSceneInfos.add(info);
    }

    /**
     * Empties the list in place, so references obtained from getDevices see it empty as well.
     */
    public void clearDevices() {
        ArrayList<ShortcutItem> deviceList = devices;
        if (deviceList != null) {
            deviceList.clear();
        }
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    public Resources.Theme getTheme() {
        return super.getTheme();
    }

    public ArrayList<ShortcutItem> getDevices() {
        return devices;
    }

    public int getDevType() {
        return devType;
    }

    public String getUserName() {
        return userName;
    }

    public Handler getHandler() {
        return handler;
    }

    // re-checks every 30 minutes whether the day changed and clears the counters if so
    public final void startDayCheckThread() {
        Thread thread = workerThread;
        if (thread != null && thread.isAlive()) {
            workerThread.interrupt();
            workerThread = null;
        }
        (workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                STM32Service service = STM32Service.instance;
                // The check runs only while STM32Service has a USB connection; without one, the
                // run only schedules the next attempt.
                if (service != null && service.usbConnection != null) {
                    CommonUtils.getNetTodayZeroTime();
                    long savedTime = AppUtils.getPrefLongOrDefault(MyApplication.this.getApplicationContext(), "time", "currentTime", 0L);
                    Log.d("landavel_log", "currentTime:" + savedTime);
                    // Unlike the check in onCreate, this one does not consult
                    // CommonUtils.hasExceededLimit. It runs on the worker thread and resets fields
                    // that main-thread code also reads.
                    if (!CommonUtils.isSameDay(savedTime, MyApplication.instance.currentTime)
                            || MyApplication.this.antiAddictionTime >= 86400000L) {
                        try {
                            if (false) {
                                throw (JSONException) null;
                            }
                            MyApplication.this.clearCountUserTime();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("landavel_log", "\u4e0d\u662f\u540c\u4e00\u5929\uff0c\u6e05\u9664\u6570\u636e");
                        // Stores the current time under "notSameDay" after the reset.
                        AppUtils.putPrefLong(MyApplication.this.getApplicationContext(), "time", "notSameDay",
                                MyApplication.instance.currentTime);
                    }
                }
                // Posted on every run, whether or not the board was connected, so the loop never
                // stops on its own.
                MyApplication.this.handler.sendEmptyMessageDelayed(100000, 1800000L);
            }
        })).start();
    }

    public int getShortcutTotalCount() {
        return shortcutTotalCount;
    }

    public int getReminderMode() {
        return reminderMode;
    }

    public boolean isCountEnabled() {
        return countEnabled;
    }

    public boolean isDeviceEnabled() {
        return deviceEnabled;
    }

    public boolean isDevTypeTwo() {
        return devType == 2;
    }

    public boolean isShortcutActive() {
        return shortcutActive;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isAlertEnabled() {
        return alertEnabled;
    }

    public boolean isInterceptEnabled() {
        return interceptEnabled;
    }

    public boolean isTabletDevice() {
        // smallestScreenWidthDp does not change with orientation, so the result stays the same
        // when the device rotates.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Board press window started: the press count window (3001) ends after ms. */
    public void startShortcutTimer(long ms) {
        // Removing the pending 3001 first means a second call restarts the window instead of
        // adding another reset. Example: startShortcutTimer(3000) followed by
        // startShortcutTimer(3000) 1000 ms later resets the count at 4000 ms, not at 3000 ms.
        handler.removeMessages(3001);
        handler.sendEmptyMessageDelayed(3001, ms);
    }

    public void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }

    public boolean isShortPressActive() {
        return shortPressActive;
    }

    public void setShortPressActive(boolean active) {
        shortPressActive = active;
    }

    public boolean isLongPressActive() {
        return longPressActive;
    }

    public void setLongPressActive(boolean active) {
        longPressActive = active;
    }

    public boolean isLostLocked() {
        return lostLocked;
    }

    public void setLostLocked(boolean locked) {
        lostLocked = locked;
    }

    public boolean isInterfereRequested() {
        return interfereRequested;
    }

    public void setInterfereRequested(boolean requested) {
        interfereRequested = requested;
    }

    /** An upgrade of the board's firmware is running: blocks the board commands and pauses the heartbeat. */
    public void setOtaUpdating(boolean updating) {
        blockEnabled = updating;
        otaWriting = updating;
    }
}
