/*
 * Converts each device's scene list between ShortcutConfig objects and the JSON text kept in the
 * t_rule table. It also builds the device-list, statistics and acknowledgement messages around
 * that text. Reading goes from DbManager.queryRules, whose rows are keyed by device name, through
 * parseSceneList. Writing goes through sceneListToJson; shortcut time ranges live in a separate
 * table keyed by device number and are merged in only by buildSceneListJson and the devList
 * builders. saveRules and the two switch setters find the selected device through the "number"
 * entry of the "account" preferences and the MyApplication scene cache, then replace that device's
 * t_rule row; flags on the MyApplication singleton such as defaultSceneEnabled and
 * timeLimitReached change what gets parsed, serialized and sent.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;

import app.data.AppUtils;
import app.db.DbManager;
import app.event.MessageEvent;
import app.model.AlertConfig;
import app.model.HostGroup;
import app.model.ItemGroup;
import app.model.LockOptions;
import app.model.Notice;
import app.model.Profile;
import app.model.ReminderConfig;
import app.model.ReminderGroup;
import app.model.ReminderSetting;
import app.model.Section;
import app.model.ShortcutConfig;
import app.model.ShortcutFlags;
import app.model.ShortcutItem;
import app.model.ShortcutRecord;
import app.model.TimeSettings;
import app.model.UsageLog;
import app.model.UsageRecord;
import app.model.UsageStats;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json报文的解析和产生。
 */
public class RuleJsonCodec {


    // region 读取情景列表

    /**
     * 读取名称为null的设备配置, 并解析成情景列表.
     */
    public static ArrayList<ShortcutConfig> loadSceneList() throws JSONException {
        String data = null;
        // Only the first returned row is read. With no row, data stays null and parseSceneList
        // returns null, so callers get null rather than an empty list; a stored body without
        // "ruleNode" also gives null.
        ArrayList<Notice> devRule = DbManager.queryRules(null);
        if (devRule.size() > 0) {
            data = devRule.get(0).body;
        }
        // 解析配置.
        return parseSceneList(data);
    }

    /**
     * 读取指定设备的规则配置, 并更新缓存.
     */
    public static void loadAndNotifyScenes(String devName) throws JSONException {
        // 读取指定设备的规则配置.
        String data = null;
        // Same lookup as loadSceneList but by device name, again using only the first row's body.
        ArrayList<Notice> devRule = DbManager.queryRules(devName);
        if (devRule.size() > 0) {
            data = devRule.get(0).body;
        }
        // Logs the raw stored text, or "null" when the device has no rule row.
        Log.e("landavel_jfile", "readSenceListData,data=" + data);
        // 解析配置.
        ArrayList<ShortcutConfig> scenes = parseSceneList(data);
        // 更新缓存中的设备情景.
        ItemGroup group = new ItemGroup(devName, scenes);
        // scenes may be null here (no row, or no "ruleNode") and the group is handed to the cache
        // as it is; a malformed body throws in parseSceneList before the cache is touched.
        MyApplication.getInstance().addDevSceneInfo(group);
    }

    /**
     * 把"default"配置里的捷径参数清零, 并上报默认设备的配置.
     */
    public static void resetDefaultRule(Context cxt, ShortcutItem dev) {

        Log.e("julintest", "resetDefaultRule,getBind_type:" + (dev == null ? null : dev.bindType));
        // Only type 2 devices touch the "default" entry. Any other type, or no device, returns
        // with nothing changed.
        if (dev == null || dev.bindType != 2) {
            return;
        }

        // 删除设备的捷径.
        DbManager.deleteAllShortcutsByNumber("default");

        // 读取设备配置("default")
        ArrayList<Notice> devRule = DbManager.queryRules("default");
        // 获取"default"的情景列表.
        ArrayList<ShortcutConfig> scenes = MyApplication.getInstance().getSceneList("default");
        // With no cached list, the scenes come from the "default" rule row just read.
        if (scenes == null && devRule.size() > 0) {
            // A parse failure is only logged. scenes then stays null, no limits are cleared, and
            // the write below stores the text of sceneListToJson(null), which is "{}".
            try {
                scenes = parseSceneList(devRule.get(0).body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 找到"捷径设置"情景.
        String sceneName = cxt.getResources().getString(R.string.scene_shortcut_key_setting_txt);
        // Without a row either, the list stays null and no scene is found.
        ShortcutConfig scene = scenes == null ? null : findSceneByName(scenes, sceneName);
        Log.e("julintest", "resetDefaultRule,defaultSceneInfo:" + scene);
        if (scene != null) {
            TimeSettings prefs = scene.timeSettings;
            Log.e("julintest", "resetDefaultRule,shortcutSettingInfo:" + prefs);
            // The zeros are written onto the scene object in the list, so the JSON built just
            // below carries them.
            if (prefs != null) {
                // 清零情景的捷径配置.
                prefs.warnTime = 0;
                // duration is left alone, so the stored "usePeriod" keeps its value while "time",
                // "count" and "period" become 0 (see writeShortcutConfig).
                prefs.shortLimit = 0;
                prefs.longLimit = 0;
            }
        }
        // 把情景列表更新到本机的设备配置("default")中.
        try {
            // The row is updated before buildDefaultDeviceJson runs, because that method reads the
            // "default" row back from the database to build the upload.
            String jsonRule = sceneListToJson(cxt, scenes);
            // 本地: 更新配置记录.
            DbManager.updateRuleData("default", jsonRule);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String pref = null;
        try {
            // The built message carries the "default" rule as just written and whatever shortcuts
            // remain under "default" after the delete above; if building fails, pref stays null
            // and is still passed on.
            pref = buildDefaultDeviceJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences appPref = cxt.getSharedPreferences("account", Context.MODE_PRIVATE);
        // When no "host_id" is stored the default "" comes back, so the non-null check passes and
        // the update is still called with an empty id.
        String accountId = appPref.getString("host_id", "");
        if (accountId != null) {
            AppUtils.updateDefaultDevData(accountId, pref, null);
        }
    }
    // endregion

    // region 序列化; 根据情景列表产生报文

    public static boolean saveRules(Context cxt, ArrayList<ShortcutConfig> scenes, ShortcutItem dev) throws JSONException {

        // Set once a scene named like the shortcut-setting string appears in the batch and never
        // cleared within the call; it decides the reset branch inside the loop, the "default" row
        // copy and the rule-time step after the loop.
        boolean allSenceListFound = false;

        // When reminderShown is false the method shows a toast and returns false before anything
        // is written, the device record included.
        if (!MyApplication.getInstance().reminderShown) {
            ToastUtils.showToastResId(cxt, R.string.account_not_same_cant_not_modify_rule);
            return false;
        }

        String sceneName;

        // 更新设备记录.
        if (dev != null) {
            // The device record is written before the scene list is checked, so it is saved even
            // when scenes is null or a later step returns false.
            DbManager.updateDevNode(dev);
        }

        // With a null list the rule rows and shortcuts are left alone; the method only posts
        // "refresh_dev" and returns true.
        if (scenes != null) {

            // 标记规则正在更新.
            MyApplication.getInstance().ruleUpdating = true;

            // 获取当前选中的设备.
            SharedPreferences appPref = cxt.getSharedPreferences("account", Context.MODE_PRIVATE);
            // The device edited is the one whose number is stored under "number" in the "account"
            // preferences, not necessarily dev. If none matches, the method returns false with
            // ruleUpdating already set to true.
            String selectedNumber = appPref.getString("number", "");
            ShortcutItem selectedDevice = AppUtils.findDevByNumber(selectedNumber);
            if (selectedDevice == null) {
                return false;
            }

            // The device's rule name list is rebuilt from this batch into dateString and stored
            // back on the device near the end.
            selectedDevice.items = null;

            ArrayList<String> dateString = new ArrayList<>();
            // The cached list is the merge target; if the cache has none, makeDevSceneInfo is
            // asked to create an entry and the list is fetched again.
            ArrayList<ShortcutConfig> allSenceList = MyApplication.getInstance().getSceneList(selectedDevice.name);
            if (allSenceList == null) {
                MyApplication.getInstance().makeDevSceneInfo(selectedDevice.name);
                allSenceList = MyApplication.getInstance().getSceneList(selectedDevice.name);
            }

            int sceneCount = scenes.size();
            // An empty batch zeroes the shortcut parameters and resets the "default" rule; the
            // cached list is then written back unchanged and the device's rule name list becomes
            // empty.
            if (sceneCount == 0) {
                // 把相关配置存设备里.
                Stm32Commands.setShortcutParams(0, 0, 0, 0, 0);
                resetDefaultRule(cxt, dev);
            } else {
                // Merges by name: a cached scene whose mode equals the incoming one is removed and
                // the incoming scene is appended, so replaced scenes move to the end. Example:
                // cached [A, B, C] and batch [B'] give [A, C, B'].
                for (int i = 0; i < scenes.size(); i++) {
                    ShortcutConfig scene = scenes.get(i);
                    ShortcutConfig foundScene = findSceneByName(allSenceList, scene.mode);
                    if (foundScene != null && allSenceList != null) {
                        allSenceList.remove(foundScene);
                    }
                    if (allSenceList == null) {
                        allSenceList = new ArrayList<>();
                    }
                    allSenceList.add(scene);

                    // The shortcut-setting scene is recognised by its localized name from the
                    // string resources, so the match depends on that resource text and on
                    // scene.mode being non-null.
                    sceneName = cxt.getResources().getString(R.string.scene_shortcut_key_setting_txt);
                    if (scene.mode.equals(sceneName)) {
                        allSenceListFound = true;
                        // When timeLimitReached is false the broadcast is registered now; when it
                        // is true, the rule time is sent instead further down, after the shortcuts
                        // are stored.
                        if (!MyApplication.getInstance().timeLimitReached) {
                            Stm32Commands.registerBroadcast();
                        }

                        TimeSettings data = scene.timeSettings;
                        if (data != null) {
                            // These ranges are written to the shortcut table below; the list is
                            // iterated without a null check, so it must exist whenever
                            // timeSettings does.
                            List<ShortcutRecord> items = data.ranges;
                            // 删除相关的捷径.
                            DbManager.deleteAllShortcutsByNumber(selectedNumber);
                            // Type 2 devices (bindType == 2, the same test resetDefaultRule uses)
                            // also get their shortcuts copied under "default".
                            if (selectedDevice.bindType == 2) {
                                // 删除相关的捷径.
                                DbManager.deleteAllShortcutsByNumber("default");
                                ArrayList<Notice> devRule = DbManager.queryRules("default");
                                String data2 = null;
                                if (devRule.size() > 0) {
                                    data2 = devRule.get(0).body;
                                }
                                try {
                                    ArrayList<ShortcutConfig> sceneListForLinux = parseSceneList(data2);
                                    sceneName = cxt.getResources().getString(R.string.scene_shortcut_key_setting_txt);
                                    ShortcutConfig sceneForLinux = findSceneByName(sceneListForLinux, sceneName);
                                    if (sceneForLinux != null) {
                                        TimeSettings dataForLinux = sceneForLinux.timeSettings;
                                        dataForLinux.warnTime = data.warnTime;
                                        dataForLinux.shortLimit = data.shortLimit;
                                        dataForLinux.longLimit = data.longLimit;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Each range is inserted under the selected number, and also under
                            // "default" for type 2 devices, so after the deletes above both sets
                            // hold this batch's ranges.
                            for (int j = 0; j < items.size(); j++) {
                                ShortcutRecord shortcut = items.get(j);
                                DbManager.insertShortcutNode(selectedNumber, shortcut);
                                if (selectedDevice.bindType == 2) {
                                    DbManager.insertShortcutNode("default", shortcut);
                                }
                            }

                            if (MyApplication.getInstance().timeLimitReached) {
                                // Start and end come from subtitle and description, the fields
                                // that writeScene serializes as "startTime" and "endTime".
                                Stm32Commands.setRuleTime(CommonUtils.parseDateTime(scene.subtitle), CommonUtils.parseDateTime(scene.description));
                            }
                        }
                        // Today's shortcut records are cleared for the shortcut-setting scene even
                        // when it carries no timeSettings.
                        DbManager.deleteAllTodayShortcuts();
                    }
                    // Runs for every scene handled before the shortcut-setting one is met.
                    // Example: batch [X, S], with S the shortcut-setting scene, resets on X and
                    // then stores S's ranges; batch [S, X] never reaches this branch.
                    if (!allSenceListFound) {
                        DbManager.deleteAllTodayShortcuts();
                        if (!MyApplication.getInstance().timeLimitReached) {
                            Stm32Commands.registerBroadcast();
                        } else {
                            // With timeLimitReached true, the shortcut parameters are zeroed
                            // instead of registering the broadcast.
                            Stm32Commands.setShortcutParams(0, 0, 0, 0, 0);
                        }
                        resetDefaultRule(cxt, dev);
                    }
                    // Names are kept in batch order; together they become the device's items,
                    // which the device-list builders send as "ruleList".
                    dateString.add(scene.mode);
                }
            }
            // 把情景列表里的情景们转换成text.
            String jsonRule = sceneListToJson(cxt, allSenceList);
            // 本地: 替换配置记录.
            if (DbManager.queryRules(selectedDevice.name).size() > 0) {
                // The device's rule row is replaced by deleting any existing rows for its name and
                // inserting a fresh one holding the merged list.
                DbManager.deleteAllRules(selectedDevice.name);
            }
            String devName = selectedDevice.name;
            Log.i("landavel_db", "insertShortcutNode");
            ContentValues values = new ContentValues();
            values.put("name", devName);
            values.put("ruleData", jsonRule);
            // Writes straight to t_rule through DbManager.db with the name and ruleData columns,
            // the same shape the switch setters below insert.
            DbManager.db.insert("t_rule", null, values);

            // For type 2 devices the "default" row gets the same merged text, but only when the
            // batch held the shortcut-setting scene.
            if (selectedDevice.bindType == 2 && allSenceListFound) {
                // 本地: 替换"default"的配置记录.
                DbManager.deleteAllRules("default");
                Log.i("landavel_db", "insertShortcutNode");
                ContentValues defaultValues = new ContentValues();
                defaultValues.put("name", "default");
                defaultValues.put("ruleData", jsonRule);
                DbManager.db.insert("t_rule", null, defaultValues);
            }

            selectedDevice.items = dateString;
            Log.e("landavel_SMT32", "setSenceDataFromService,sceneList:" + dateString);
            // The device record is written a second time so the rebuilt rule name list is
            // persisted.
            DbManager.updateDevNode(selectedDevice);
            // Press counting starts over after any rule save: the in-memory count and last press
            // time, plus "short_shortcut_count" in the "intercept" preferences, all go to 0.
            MyApplication.getInstance().shortcutPressCount = 0;
            MyApplication.getInstance().lastPressTime = 0;
            AppUtils.putPrefInt(cxt, "intercept", "short_shortcut_count", 0);

            if (!allSenceListFound) {
                if (MyApplication.getInstance().timeLimitReached) {
                    // With no shortcut-setting scene in the batch, the rule time comes from the
                    // first scene of type 0 in the batch; without one no rule time is sent.
                    ShortcutConfig shortcutData = findSceneByType(scenes, 0);
                    // Example: batch [A (type 2), B (type 0), C (type 0)] sends B's start and end
                    // times.
                    if (shortcutData != null) {
                        Stm32Commands.setRuleTime(CommonUtils.parseDateTime(shortcutData.subtitle), CommonUtils.parseDateTime(shortcutData.description));
                    }
                }
            }

            try {
                // The row just inserted is written once more from whatever the cache now returns
                // for the device name; a failure here is only logged and the method still returns
                // true.
                String name = selectedDevice.name;
                DbManager.updateRuleData(name, sceneListToJson(cxt, MyApplication.getInstance().getSceneList(name)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Posted on every path that gets past the reminderShown and device checks, a null scene
        // list included.
        EventBus.getDefault().post(new MessageEvent("refresh_dev"));
        return true;
    }

    /**
     * Sets the hide-app scene's valid flag to bShow and replaces the selected device's t_rule row
     * with the whole cached list. Unlike saveRules it makes no reminderShown check, does not
     * update the device record and posts no event.
     */
    public static void setHideAppSwitch(Context cxt, boolean bShow) throws JSONException {
        SharedPreferences appPref = cxt.getSharedPreferences("account", Context.MODE_PRIVATE);
        String selectedNumber = appPref.getString("number", "");
        // 获取当前选中的设备.
        ShortcutItem selectedDevice = AppUtils.findDevByNumber(selectedNumber);
        // Nothing changes when the stored number matches no device.
        if (selectedDevice == null) {
            return;
        }
        // 获取设备的情景列表.
        ArrayList<ShortcutConfig> scenes = MyApplication.getInstance().getSceneList(selectedDevice.name);
        if (scenes == null) {
            MyApplication.getInstance().makeDevSceneInfo(selectedDevice.name);
            scenes = MyApplication.getInstance().getSceneList(selectedDevice.name);
        }

        // 把"隐藏"情景设置到switch中.
        String sceneName = cxt.getResources().getString(R.string.scene_hide_app_setting_txt);
        ShortcutConfig hideScene = findSceneByName(scenes, sceneName);
        if (hideScene != null) {
            // valid is serialized as the scene's "onoff"; when parsing, a "hideApp" object's
            // "onoff" overrides it if that key is present.
            hideScene.valid = bShow;
        }
        // 把情景列表里的情景们转换成text.
        String jsonRule = sceneListToJson(cxt, scenes);

        // 本地: 替换配置记录.
        if (DbManager.queryRules(selectedDevice.name).size() > 0) {
            DbManager.deleteAllRules(selectedDevice.name);
        }
        String devName = selectedDevice.name;
        Log.i("landavel_db", "insertShortcutNode");
        ContentValues values = new ContentValues();
        values.put("name", devName);
        values.put("ruleData", jsonRule);
        // The cached scene object was changed in place above, and this insert is what carries the
        // change into storage.
        DbManager.db.insert("t_rule", null, values);
    }

    /**
     * Same steps as setHideAppSwitch, applied to the scene named by the lost-lock setting string.
     */
    public static void setLostLockSwitch(Context cxt, boolean bShow) throws JSONException {
        Log.d("landavel_log", "updateLostSceneData");

        SharedPreferences appPref = cxt.getSharedPreferences("account", Context.MODE_PRIVATE);
        String selectedNumber = appPref.getString("number", "");
        // 获取当前选中的设备.
        ShortcutItem selectedDevice = AppUtils.findDevByNumber(selectedNumber);
        if (selectedDevice == null) {
            return;
        }
        // 获取设备的情景列表.
        ArrayList<ShortcutConfig> scenes = MyApplication.getInstance().getSceneList(selectedDevice.name);
        if (scenes == null) {
            MyApplication.getInstance().makeDevSceneInfo(selectedDevice.name);
            scenes = MyApplication.getInstance().getSceneList(selectedDevice.name);
        }

        // 把"失锁"情景的开关状态设置到valid中.
        String sceneName = cxt.getResources().getString(R.string.scene_lose_lock_setting_txt);
        ShortcutConfig lostLockScene = findSceneByName(scenes, sceneName);
        if (lostLockScene != null) {
            // Only the scene's valid flag, its "onoff", changes; its lockOptions, written as
            // "lostLock", stay as they were.
            lostLockScene.valid = bShow;
        }
        // 把情景列表里的情景们转换成text.
        String jsonRule = sceneListToJson(cxt, scenes);

        // 本地: 替换配置记录.
        if (DbManager.queryRules(selectedDevice.name).size() > 0) {
            DbManager.deleteAllRules(selectedDevice.name);
        }
        String devName = selectedDevice.name;
        Log.i("landavel_db", "insertShortcutNode");
        ContentValues values = new ContentValues();
        values.put("name", devName);
        values.put("ruleData", jsonRule);
        DbManager.db.insert("t_rule", null, values);
    }

    // 打印配置文件到SD.
    public static String saveConfigFile(Context cxt, String sn, ArrayList<ShortcutConfig> listSence) {

        // Writes sn + "_config.json" under .landavel/jsonConfig on external storage, e.g. sn "A1"
        // gives ".../jsonConfig/A1_config.json". Returns the path, or "" on any failure, JSON
        // errors included.
        String cache = "";
        File tempFolder = new File(Environment.getExternalStorageDirectory() + "/.landavel/jsonConfig/");
        try {
            if (!tempFolder.exists()) {
                tempFolder.mkdirs();
            }
            File tempFile = new File(Environment.getExternalStorageDirectory() + "/.landavel/jsonConfig/" + sn + "_config.json");
            Log.e("landavel_jfile", "保存Config成功 getExternalStorageDirectory:" + Environment.getExternalStorageDirectory());
            if (tempFile.exists()) {
                // An existing file is deleted and then recreated by the FileOutputStream below;
                // when absent, an empty file is created first.
                tempFile.delete();
            } else {
                tempFile.createNewFile();
            }
            // The JSON is built after the old file is removed, so a JSONException leaves no file
            // where one existed before, or an empty one where none did.
            cache = sceneListToJson(cxt, listSence);
            OutputStream osw = new FileOutputStream(tempFile);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] buf = cache.getBytes();
            osw.write(buf);
            osw.close();
            Log.e("landavel_jfile", "保存Config成功 path:" + tempFile.getPath());
            return tempFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("landavel_jfile", "Config保存失败:" + e);
        }
        return "";
    }

    // 打印默认配置文件到SD.
    public static String saveDefaultConfigFile(Context cxt, ArrayList<ShortcutConfig> listSence) {

        String cache = "";
        File tempFolder = new File(Environment.getExternalStorageDirectory() + "/.landavel/jsonConfig/");
        try {
            if (!tempFolder.exists()) {
                tempFolder.mkdirs();
            }
            // Same steps as saveConfigFile, but the name is fixed to config.json, so each call
            // replaces the previous default file; it returns "" on failure.
            File tempFile = new File(Environment.getExternalStorageDirectory() + "/.landavel/jsonConfig/config.json");
            if (tempFile.exists()) {
                tempFile.delete();
            } else {
                tempFile.createNewFile();
            }
            cache = sceneListToJson(cxt, listSence);
            OutputStream osw = new FileOutputStream(tempFile);
            byte[] buf = cache.getBytes();
            osw.write(buf);
            osw.close();
            Log.d("landavel_jfile", "保存Config成功 path:" + tempFile.getPath());
            return tempFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("landavel_jfile", "Config保存失败:" + e);
        }
        return "";
    }

    //endregion

    // region 序列化; 读取本机配置生成报文, 最上层

    // 所有设备的配置, 加上"devList".
    public static JSONObject buildAllDevicesJson() throws JSONException {

        // Builds {"devList":[{"devInfo":{...},"shortcut":{...}}]} with one entry per non-null
        // device read from the database.
        ArrayList<ShortcutItem> devices = DbManager.queryAllDevNodes();
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < devices.size(); i++) {
            JSONObject item = new JSONObject();
            ShortcutItem dev = devices.get(i);
            if (dev == null) {
                continue;
            }
            JSONObject devInfo = new JSONObject();
            devInfo.put("number", dev.number);
            // ruleList is the device's rule names joined by AppUtils; parseDeviceList splits such
            // text on "##".
            devInfo.put("ruleList", AppUtils.joinHashSeparated(dev.items));

            JSONObject devRule_json = new JSONObject();
            ArrayList<Notice> devRule = DbManager.queryRules(dev.name);
            if (devRule.size() > 0) {
                // The stored body is parsed back into a JSON object, so "devRule" nests as an
                // object rather than a string; a body that fails to parse throws JSONException out
                // of the whole build. With no row, "devRule" is left out.
                devRule_json = new JSONObject(devRule.get(0).body.toString().trim());
                devInfo.put("devRule", devRule_json);
            }

            // Shortcuts are keyed by number, while rule rows are keyed by name.
            ArrayList<ShortcutRecord> shortcuts = DbManager.queryShortcuts(dev.number);
            JSONObject shortcut = new JSONObject();
            if (shortcuts.size() > 0) {
                JSONArray shortcutList = new JSONArray();
                for (ShortcutRecord time : shortcuts) {
                    JSONObject shortcut_itme = new JSONObject();
                    writeShortcutItem(shortcut_itme, time);
                    shortcutList.put(shortcut_itme);
                }
                shortcut.put("shortcutList", shortcutList);
            }

            item.put("devInfo", devInfo);
            // "shortcut" is added for every device and is {} when the number has no shortcut rows.
            item.put("shortcut", shortcut);

            array.put(item);
        }
        json.put("devList", array);
        return json;
    }

    /**
     * 默认设备的数据.
     */
    public static JSONObject buildDefaultDeviceJson() throws JSONException {
        // Same shape as one buildAllDevicesJson entry, for the fixed "default" number with an
        // empty "ruleList"; the result holds exactly one devList element.
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();

        JSONObject item = new JSONObject();

        JSONObject devInfo = new JSONObject();
        devInfo.put("number", "default");
        devInfo.put("ruleList", "");

        JSONObject devRule_json = new JSONObject();
        // The rule row and the shortcuts are both looked up with "default", since for this entry
        // the name and the number are the same string.
        ArrayList<Notice> devRule = DbManager.queryRules("default");
        if (devRule.size() > 0) {
            devRule_json = new JSONObject(devRule.get(0).body.toString().trim());
            devInfo.put("devRule", devRule_json);
        }

        ArrayList<ShortcutRecord> shortcuts = DbManager.queryShortcuts("default");
        JSONObject shortcut = new JSONObject();
        if (shortcuts.size() > 0) {
            JSONArray shortcutList = new JSONArray();
            for (ShortcutRecord time : shortcuts) {
                JSONObject shortcut_itme = new JSONObject();
                writeShortcutItem(shortcut_itme, time);
                shortcutList.put(shortcut_itme);
            }
            shortcut.put("shortcutList", shortcutList);
        }

        item.put("devInfo", devInfo);
        item.put("shortcut", shortcut);

        array.put(item);
        json.put("devList", array);
        return json;
    }

    // 返回数据库中的设备信息列表, 加上"devList".
    public static JSONObject buildDeviceListJson() throws JSONException {
        // Lists device fields only, without rules or shortcuts.
        ArrayList<ShortcutItem> devices = DbManager.queryAllDevNodes();
        JSONObject json = new JSONObject();

        JSONArray array = new JSONArray();
        for (int i = 0; i < devices.size(); i++) {
            ShortcutItem dev = devices.get(i);
            if (dev == null) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("name", dev.name);
            item.put("number", dev.number);
            // type carries bindType; parseDeviceList reads it back with getInt("type").
            item.put("type", dev.bindType);
            // 为空时使用空字符串.
            item.put("idmi", dev.hwCode == null ? "" : dev.hwCode);
            item.put("mode", dev.mode == null ? "" : dev.mode);
            item.put("headPortrait", dev.avatar);
            item.put("ruleList", AppUtils.joinHashSeparated(dev.items));
            // Booleans go out as 1 or 0, and parseDeviceList treats only 1 as true. No
            // "modifyTime" is written, so parsing this output stamps each device with the current
            // time.
            item.put("modify", dev.modify ? 1 : 0);
            item.put("bSend", dev.sendRule ? 1 : 0);
            array.put(item);
        }
        json.put("devList", array);
        // The full list, names and numbers included, is written to the log.
        Log.e("landavel_log", "jsonData:" + json.toString());
        return json;
    }

    /**
     * 依据MyApplication中的devices数组生成json文本.
     */
    public static JSONObject buildCachedDeviceListJson() throws JSONException {
        // Reads the in-memory device list, not the database. Unlike buildDeviceListJson, a null
        // hwCode or mode is passed through, and JSONObject.put with a null value leaves that key
        // out.
        ArrayList<ShortcutItem> devices = MyApplication.getInstance().devices;
        JSONObject json = new JSONObject();

        JSONArray array = new JSONArray();
        for (int i = 0; i < devices.size(); i++) {
            ShortcutItem dev = devices.get(i);
            if (dev == null) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("name", dev.name);
            item.put("number", dev.number);
            item.put("type", dev.bindType);
            item.put("idmi", dev.hwCode);
            item.put("mode", dev.mode);
            item.put("headPortrait", dev.avatar);

            item.put("ruleList", AppUtils.joinHashSeparated(dev.items));
            item.put("modify", dev.modify ? 1 : 0);
            item.put("bSend", dev.sendRule ? 1 : 0);
            array.put(item);
        }
        json.put("devList", array);
        return json;
    }

    // 返回序列化后的情景列表(加上"ruleNode"), 包含设备的捷径列表.
    public static JSONObject buildSceneListJson(
            Context cxt, ArrayList<ShortcutConfig> allSenceList, String sn) throws JSONException {
        // Same scene serialization as sceneListToJson, except that null entries are skipped and
        // the shortcut-setting scene's "shortcut" object also gets a "shortcutList" with the rows
        // stored under sn.
        JSONObject jsonList = new JSONObject();

        if (allSenceList != null) {
            JSONArray arrayData = new JSONArray();
            Log.d("landavel_jfile", "organizationJsonData,allSenceList size：" + allSenceList.size());
            for (ShortcutConfig data : allSenceList) {
                if (data == null) {
                    continue;
                }
                JSONObject senceJson = new JSONObject();
                writeScene(senceJson, data);
                {
                    // "shortcut".
                    TimeSettings pref = data.timeSettings;
                    if (pref != null) {
                        // Only the scene whose name matches the shortcut-setting string gets a
                        // "shortcut" object, and only when it has timeSettings.
                        if (cxt.getResources().getString(R.string.scene_shortcut_key_setting_txt)
                                .equals(data.mode)) {
                            JSONObject shortcut = new JSONObject();
                            writeShortcutConfig(shortcut, pref);
                            // 获取捷径列表.
                            ArrayList<ShortcutRecord> shortcuts = DbManager.queryShortcuts(sn);
                            if (shortcuts.size() > 0
                                    && cxt.getResources().getString(R.string.scene_shortcut_key_setting_txt)
                                    .equals(data.mode)) {
                                JSONArray shortcutList = new JSONArray();
                                for (ShortcutRecord shortcutData : shortcuts) {
                                    JSONObject shortcut_itme = new JSONObject();
                                    writeShortcutItem(shortcut_itme, shortcutData);
                                    shortcutList.put(shortcut_itme);
                                }
                                shortcut.put("shortcutList", shortcutList);
                            }
                            senceJson.put("shortcut", shortcut);

                        }
                    }

                }
                // "backHome" is written only when defaultSceneEnabled is on and the scene type is
                // 3, and data.flags must then be non-null. Example: enabled, with types [0, 3],
                // writes it for the second scene only.
                if (MyApplication.getInstance().defaultSceneEnabled && data.index == 3) {
                    // "backHome".
                    JSONObject home_json = new JSONObject();
                    writeBackHome(home_json, data.flags);
                    senceJson.put("backHome", home_json);
                }
                if (data.lockOptions != null) {
                    JSONObject lostLock = new JSONObject();
                    writeLostLock(lostLock, data.lockOptions);
                    senceJson.put("lostLock", lostLock);
                }
                arrayData.put(senceJson);
                Log.d("landavel_jfile", "add to jsonSenceList");
            }
            Log.d("landavel_jfile", "add to senceNode");
            // A null list gives {} with no "ruleNode", which parseSceneList turns back into null.
            jsonList.put("ruleNode", arrayData);
        }

        return jsonList;
    }

    // 返回序列化后的情景列表(加上"ruleNode")的文本.
    public static String sceneListToJson(Context cxt, ArrayList flows) throws JSONException {
        // Builds the text stored in t_rule: scene fields, shortcut limits without "shortcutList"
        // (those live in their own table), "backHome" and "lostLock". Every element must be a
        // non-null ShortcutConfig. A null list yields "{}".
        JSONObject jsonList = new JSONObject();

        if (flows != null) {
            JSONArray arrayData = new JSONArray();
            Log.d("landavel_jfile", "organizationJsonData,allSenceList size：" + flows.size());
            for (Object flow : flows) {
                ShortcutConfig data = (ShortcutConfig) flow;
                JSONObject senceJson = new JSONObject();
                writeScene(senceJson, data);
                {
                    // "shortcut".
                    TimeSettings pref = data.timeSettings;
                    if (pref != null) {
                        if (cxt.getResources().getString(R.string.scene_shortcut_key_setting_txt)
                                .equals(data.mode)) {
                            JSONObject shortcut = new JSONObject();
                            writeShortcutConfig(shortcut, pref);
                            senceJson.put("shortcut", shortcut);
                        }
                    }

                }
                // The same defaultSceneEnabled and type 3 test as buildSceneListJson decides
                // "backHome", so with the flag off it is dropped from the stored rule text.
                if (MyApplication.getInstance().defaultSceneEnabled && data.index == 3) {
                    // "backHome".
                    JSONObject home_json = new JSONObject();
                    writeBackHome(home_json, data.flags);
                    senceJson.put("backHome", home_json);
                }
                if (data.lockOptions != null) {
                    JSONObject lostLock = new JSONObject();
                    writeLostLock(lostLock, data.lockOptions);
                    senceJson.put("lostLock", lostLock);
                }
                arrayData.put(senceJson);
                Log.d("landavel_jfile", "add to jsonSenceList");
            }
            Log.d("landavel_jfile", "add to senceNode");
            jsonList.put("ruleNode", arrayData);
        }
        String jsonText = jsonList.toString();
        return jsonText;
    }

    // 返回更改电话后的设备配置列表, 加上"devList".
    public static JSONObject buildModifiedPhoneJson(String oldID, String newID) throws JSONException {

        // Only the output carries newID; the cached devices and the database keep the old number.
        // Rules and shortcuts are still looked up under the old name and number. oldID must not be
        // null.
        ArrayList<ShortcutItem> devices = MyApplication.getInstance().devices;

        JSONObject js = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < devices.size(); i++) {
            JSONObject itemObj = new JSONObject();
            ShortcutItem dev = devices.get(i);
            if (dev == null) {
                continue;
            }
            JSONObject itemJson = new JSONObject();

            // Matching is by number, and every device with that number gets newID. Example: oldID
            // "100" and newID "200" write a device numbered "100" as "200" and leave the others
            // unchanged.
            if (oldID.equals(dev.number)) {
                // 用新的号码代替旧的号码.
                itemJson.put("number", newID);
            } else {
                itemJson.put("number", dev.number);
            }

            itemJson.put("ruleList", AppUtils.joinHashSeparated(dev.items));
            Log.d("landavel_log", "organizationModifyPhoneAllDevRuleJsonData,number:" + dev.number);

            JSONObject devRule_json = new JSONObject();
            ArrayList<Notice> devRule = DbManager.queryRules(dev.name);
            if (devRule.size() > 0) {
                devRule_json = new JSONObject(devRule.get(0).body.toString().trim());
                itemJson.put("devRule", devRule_json);
            }

            ArrayList<ShortcutRecord> shortcuts = DbManager.queryShortcuts(dev.number);
            JSONObject shortcut = new JSONObject();
            if (shortcuts.size() > 0) {
                JSONArray shortcutList = new JSONArray();
                for (ShortcutRecord time : shortcuts) {
                    JSONObject shortcut_itme = new JSONObject();
                    writeShortcutItem(shortcut_itme, time);
                    shortcutList.put(shortcut_itme);
                }
                shortcut.put("shortcutList", shortcutList);
            }

            itemObj.put("devInfo", itemJson);
            itemObj.put("shortcut", shortcut);
            array.put(itemObj);
        }

        js.put("devList", array);

        return js;
    }

    // 返回更改电话后的设备信息列表, 加上"devList".
    public static JSONObject buildModifiedDeviceJson(String oldID, String newID) throws JSONException {

        // Device fields from the cache with the same number substitution as
        // buildModifiedPhoneJson; a null hwCode or mode drops that key, as in
        // buildCachedDeviceListJson.
        ArrayList<ShortcutItem> devices = MyApplication.getInstance().devices;

        JSONObject js = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < devices.size(); i++) {
            ShortcutItem dev = devices.get(i);
            if (dev == null) {
                continue;
            }
            JSONObject temp = new JSONObject();
            temp.put("name", dev.name);
            if (oldID.equals(dev.number)) {
                temp.put("number", newID);
            } else {
                temp.put("number", dev.number);
            }
            temp.put("type", dev.bindType);
            temp.put("idmi", dev.hwCode);
            temp.put("mode", dev.mode);
            temp.put("ruleList", AppUtils.joinHashSeparated(dev.items));
            temp.put("headPortrait", dev.avatar);
            temp.put("modify", dev.modify ? 1 : 0);
            temp.put("bSend", dev.sendRule ? 1 : 0);
            array.put(temp);
        }
        js.put("devList", array);

        return js;
    }

    /**
     * 把统计数据序列化为json.
     */
    public static JSONObject buildStatisticsJson(UsageStats statData) throws JSONException {
        // Wire keys differ from field names, e.g. "sumTime" comes from startTime and "lockState"
        // from keepCount; parseStatistics reads the same keys back into the same fields. A null
        // statData gives {}.
        JSONObject jsonBody = new JSONObject();
        if (statData != null) {
            jsonBody.put("sumTime", statData.startTime);
            jsonBody.put("antiAddictionTime", statData.lastUseTime);
            jsonBody.put("maxUseTime", statData.getMaxUseTime());
            jsonBody.put("closeLockTime", statData.lastCheck);
            jsonBody.put("preventionMyopiaTime", statData.totalTime);
            jsonBody.put("longShortcutCount", statData.shortcutCount);
            jsonBody.put("longShortcutTotal", statData.openCount);
            jsonBody.put("shortShortcutCount", statData.warnTimes);
            jsonBody.put("payCount", statData.remainTimes);
            jsonBody.put("gameCount", statData.stopTimes);
            jsonBody.put("lockState", statData.keepCount);
            JSONArray todayInfo = new JSONArray();
            List<UsageLog> todayInfoList = statData.usageLogs;
            // "todayInfo" is added even when the list is null or empty, as []; each entry maps
            // name to "date" and count to "time".
            if (todayInfoList != null && todayInfoList.size() > 0) {
                for (int i = 0; i < todayInfoList.size(); i++) {
                    UsageLog todayItemData = todayInfoList.get(i);
                    JSONObject todayItem = new JSONObject();
                    todayItem.put("date", todayItemData.name);
                    todayItem.put("time", todayItemData.count);
                    todayInfo.put(todayItem);
                }
            }
            jsonBody.put("todayInfo", todayInfo);
            JSONArray dateInfo = new JSONArray();
            List<UsageRecord> dataInfoList = statData.usageRecords;
            if (dataInfoList != null && dataInfoList.size() > 0) {
                for (int i = 0; i < dataInfoList.size(); i++) {
                    UsageRecord dateItemData = dataInfoList.get(i);
                    JSONObject dateItem = new JSONObject();
                    dateItem.put("date", dateItemData.date);
                    // In "dateInfo", "pressCount" carries seconds and "time" carries count.
                    dateItem.put("pressCount", dateItemData.seconds);
                    dateItem.put("time", dateItemData.count);
                    dateInfo.put(dateItem);
                }
            }
            jsonBody.put("dateInfo", dateInfo);
        }
        return jsonBody;
    }

    //endregion

    // region 序列化; 关键报文的组装

    /**
     * 产生requestAck报文.
     */
    public static JSONObject buildRequestAck(String sn) throws JSONException {
        JSONObject js = new JSONObject();
        // Example: sn "A1" gives {"msgType":"requestAck","number":"A1"}.
        js.put("msgType", "requestAck");
        js.put("number", sn);
        return js;
    }

    /**
     * 产生设置设备参数的报文.
     */
    public static JSONObject buildSetDevice(String sn) throws JSONException {
        JSONObject js = new JSONObject();
        // Embeds the whole cached device list object, {"devList":[...]}, under "dev".
        JSONObject dev = buildCachedDeviceListJson();
        js.put("dev", dev);
        js.put("msgType", "setDevice");
        js.put("number", sn);
        return js;
    }

    // 产生更新应答.
    public static JSONObject buildSetRuleAck(String deviceId, int result, String sn) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("msgType", "setRuleDataAck");
        // deviceId goes out as "phoneId", and result is passed through as given.
        js.put("phoneId", deviceId);
        js.put("result", result);
        js.put("number", sn);
        return js;
    }

    //endregion

    // region 值的序列化; 情景解析; 捷径解析

    // 读取情景提醒的字段(bWhiteList,bSendMsg,bSound,bTouch,bDisplay,bBackAction,volume,music,
    // touchTime,displayTime,smsNumber), 值不保存.
    public static void praseSceneRemind(JSONObject json, AlertConfig value) throws JSONException {
        // Each getter throws JSONException on a missing or wrongly typed key, so this checks the
        // reminder's shape without filling value. Only "smsNumber" may be absent or null.
        json.getBoolean("bWhiteList");
        json.getBoolean("bSendMsg");
        json.getBoolean("bSound");
        json.getBoolean("bTouch");
        json.getBoolean("bDisplay");
        json.getBoolean("bBackAction");
        json.getInt("volume");
        json.getString("music");
        json.getString("touchTime");
        json.getString("displayTime");
        if (!json.isNull("smsNumber")) {
            json.getString("smsNumber");
        }
    }

    // 解析失锁设置. 成员: lockData,lockScreen,lockElectronic,openMusic,bootMusic
    public static void parseLostLock(JSONObject json, LockOptions value) throws JSONException {
        // All five keys are required. The wire names differ from the fields (e.g. "lockData" to
        // allowAll, "bootMusic" to confirm), and writeLostLock uses the same pairs.
        value.allowAll = json.getBoolean("lockData");
        value.showIcon = json.getBoolean("lockScreen");
        value.autoLock = json.getBoolean("lockElectronic");
        value.hideApp = json.getBoolean("openMusic");
        value.confirm = json.getBoolean("bootMusic");
    }

    public static void writeLostLock(JSONObject json, LockOptions value) throws JSONException {
        json.put("lockData", value.allowAll);
        json.put("lockScreen", value.showIcon);
        json.put("lockElectronic", value.autoLock);
        json.put("openMusic", value.hideApp);
        json.put("bootMusic", value.confirm);
    }

    public static void writeShortcutItem(JSONObject json, ShortcutRecord value) throws JSONException {
        // Field-for-field mirror of parseShortcutItem, except that intervalTime and switchOn go
        // out as "interval" and "switch".
        json.put("name", value.name);
        json.put("week", value.week);
        json.put("startHour", value.startHour);
        json.put("endHour", value.endHour);
        json.put("startMinute", value.startMinute);
        json.put("endMinute", value.endMinute);
        json.put("totalCount", value.totalCount);
        json.put("pressCount", value.pressCount);
        json.put("duration", value.duration);
        json.put("interval", value.intervalTime);
        json.put("switch", value.switchOn);
    }

    // 解析单个捷径.
    public static void parseShortcutItem(JSONObject json, ShortcutRecord value) throws JSONException {
        // Every key is required; a missing one throws JSONException, which ends the whole
        // parseSceneList call.
        value.name = json.getString("name");
        value.week = json.getInt("week");
        value.startHour = json.getInt("startHour");
        value.endHour = json.getInt("endHour");
        value.startMinute = json.getInt("startMinute");
        value.endMinute = json.getInt("endMinute");
        value.totalCount = json.getInt("totalCount");
        value.pressCount = json.getInt("pressCount");
        value.duration = json.getInt("duration");
        value.intervalTime = json.getInt("interval");
        value.switchOn = json.getBoolean("switch");
    }

    /**
     * 把捷径配置序列化为json.
     */
    public static void writeShortcutConfig(JSONObject json, TimeSettings value) throws JSONException {
        // Mapping: "time" from longLimit, "count" from shortLimit, "period" from warnTime,
        // "usePeriod" from duration; the ranges list is not written here.
        json.put("time", value.longLimit);
        json.put("count", value.shortLimit);
        json.put("period", value.warnTime);
        json.put("usePeriod", value.duration);
    }

    /**
     * 把json解析为捷径配置.
     */
    public static void parseShortcutConfig(JSONObject json, TimeSettings value) throws JSONException {
        // Example: {"time":60,"count":5,"period":10} gives longLimit 60, shortLimit 5, warnTime 10
        // and duration 30.
        value.longLimit = json.getInt("time");
        value.shortLimit = json.getInt("count");
        value.warnTime = json.getInt("period");
        // 没有"usePeriod"时使用30.
        if (!json.isNull("usePeriod")) {
            value.duration = json.getInt("usePeriod");
        } else {
            value.duration = 30;
        }
    }

    /**
     * 把基本的情景信息填充到数据对象.
     */
    public static void praseSenceData(JSONObject json, ShortcutConfig value) throws JSONException {
        // Maps "name" to mode, "onoff" to valid, "value" to level, "startTime" to subtitle,
        // "endTime" to description and "type" to index; all six are required, and writeScene
        // writes the same pairs.
        value.mode = json.getString("name");
        value.valid = json.getBoolean("onoff");
        value.level = json.getInt("value");
        value.subtitle = json.getString("startTime");
        value.description = json.getString("endTime");
        value.index = json.getInt("type");

        Log.d("landavel_jfile", "praseSenceData，name:" + value.mode);
        Log.d("landavel_jfile", "praseSenceData，type:" + value.index);
    }

    // 把情景JSON(含"ruleNode")解析为情景列表; 没有"ruleNode"时返回null.
    public static ArrayList<ShortcutConfig> parseSceneList(String str) throws JSONException {

        if (str == null) {
            // 情景列表为空.
            return null;
        }

        // Malformed text throws JSONException to the caller.
        JSONObject jsonText = new JSONObject(str);
        if (jsonText.isNull("ruleNode")) {
            // 情景列表不存在.
            return null;
        }
        JSONArray arrayRule = jsonText.getJSONArray("ruleNode");
        ArrayList<ShortcutConfig> listSence = new ArrayList<>();
        int array_length = arrayRule.length();

        // Each array entry becomes one new ShortcutConfig in array order; the optional blocks
        // below fill parts of it only when their key is present and not JSON null.
        for (int i = 0; i < array_length; i++) {
            JSONObject itemJson = arrayRule.getJSONObject(i);
            // 产生名为data的情景数据对象.
            ShortcutConfig data = new ShortcutConfig();
            praseSenceData(itemJson, data);
            {
                Log.d("landavel_jfile", "check notProhibit");
                if (!itemJson.isNull("notProhibitList")) {
                    // "notProhibit".
                    JSONArray groupList = itemJson.getJSONArray("notProhibitList");
                    int g = 0;
                    int list_length = groupList.length();
                    while (g < list_length) {
                        JSONObject notProhibit_json = groupList.getJSONObject(g);
                        Log.d("landavel_jfile", "praseSenceListJson，name,notProhibit");
                        // Each entry adds one HostGroup, but parseNotProhibit stores nothing, so
                        // the groups stay empty. Example: three entries give three empty groups.
                        // data.groups is used without a null check.
                        HostGroup list = new HostGroup();
                        parseNotProhibit(notProhibit_json, list);
                        data.groups.add(list);
                        g++;
                    }
                }
            }
            {
                Log.d("landavel_jfile", "check prohibitList");
                if (!itemJson.isNull("prohibitList")) {
                    // "prohibitList".
                    JSONArray groupList = itemJson.getJSONArray("prohibitList");
                    int g = 0;
                    int list_length = groupList.length();
                    while (g < list_length) {
                        JSONObject prohibit_json = groupList.getJSONObject(g);
                        Section list = new Section();
                        // Sections are added the same way, one per entry; parseProhibit only
                        // checks the keys.
                        parseProhibit(prohibit_json, list);
                        data.sections.add(list);
                        g++;
                    }
                }
            }
            {
                // "shortVideo".
                Log.d("landavel_jfile", "check shortVideo");
                if (!itemJson.isNull("shortVideo")) {
                    Log.d("landavel_jfile", "praseSenceListJson，shortVideo");
                    JSONObject temp = itemJson.getJSONObject("shortVideo");
                    // The profile is created on demand, then "onoff" and "WhiteListOnof" are
                    // required but not kept.
                    Profile v = data.profile;
                    if (v == null) {
                        // 数据项不存在, 创建一个.
                        v = new Profile();
                        data.profile = v;
                    }
                    temp.getBoolean("onoff");
                    temp.getBoolean("WhiteListOnof");
                    if (!temp.isNull("shortVideoRule")) {
                        // "shortVideoRule".
                        JSONObject shortVideoRule_json = temp.getJSONObject("shortVideoRule");
                        // v.config is used without a null check and handed only to parsers that
                        // check keys; the user rules below are appended to its reminders list.
                        ReminderConfig d = v.config;
                        parseShortVideoRule(shortVideoRule_json, d);

                        // "总是"模块.
                        if (!shortVideoRule_json.isNull("alwaysThreeSensesNode")) {
                            JSONObject alwaysThreeSenses = shortVideoRule_json.getJSONObject("alwaysThreeSensesNode");
                            ReminderSetting alwaysThreeSensesInfo = d.shortReminder;
                            parseThreeSenses(alwaysThreeSenses, alwaysThreeSensesInfo);
                        }

                        // "循环"模块.
                        if (!shortVideoRule_json.isNull("cycleThreeSensesNode")) {
                            JSONObject cycleThreeSenses = shortVideoRule_json.getJSONObject("cycleThreeSensesNode");
                            ReminderSetting cycleThreeSensesInfo = d.longReminder;
                            parseThreeSenses(cycleThreeSenses, cycleThreeSensesInfo);
                        }

                        // 用户自定义的规则列表.
                        if (!shortVideoRule_json.isNull("userRuleList")) {
                            JSONArray userRuleList = shortVideoRule_json.getJSONArray("userRuleList");
                            List<ReminderGroup> userThreeSensesInfoList = d.reminders;

                            int j = 0;
                            int list_length = userRuleList.length();
                            while (j < list_length) {
                                JSONObject userRule_json = userRuleList.getJSONObject(j);

                                ReminderGroup userRule = new ReminderGroup();
                                // "userTime" and "userThreeSensesNode" are required; "keepTime" is
                                // optional.
                                userRule_json.getString("userTime");
                                if (!userRule_json.isNull("keepTime")) {
                                    userRule_json.getString("keepTime");
                                }

                                JSONObject userThreeSenses = userRule_json.getJSONObject("userThreeSensesNode");
                                ReminderSetting userThreeSensesInfo = userRule.setting;
                                if (userThreeSensesInfo == null) {
                                    // 数据项不存在, 创建一个.
                                    userThreeSensesInfo = new ReminderSetting();
                                    userRule.setting = userThreeSensesInfo;
                                }
                                parseThreeSenses(userThreeSenses, userThreeSensesInfo);
                                // Each user rule is appended, so the number of groups added equals
                                // the length of "userRuleList" even though their fields are not
                                // filled.
                                userThreeSensesInfoList.add(userRule);
                                j++;
                            }
                        }
                    }
                }
            }
            {
                // "sceneRemid".
                Log.d("landavel_jfile", "check sceneRemid");
                if (!itemJson.isNull("sceneRemid")) {
                    Log.d("landavel_jfile", "prase sceneRemid");
                    JSONObject sceneRemid_json = itemJson.getJSONObject("sceneRemid");
                    AlertConfig sceneRemid = data.alert;
                    if (sceneRemid == null) {
                        // 数据项不存在, 创建一个.
                        sceneRemid = new AlertConfig();
                        data.alert = sceneRemid;
                    }
                    praseSceneRemind(sceneRemid_json, sceneRemid);
                }
            }
            {
                // "lostLock".
                if (!itemJson.isNull("lostLock")) {
                    JSONObject lostLock_json = itemJson.getJSONObject("lostLock");
                    LockOptions lostLock = data.lockOptions;
                    if (lostLock == null) {
                        lostLock = new LockOptions();
                        data.lockOptions = lostLock;
                    }
                    // Unlike most sub-blocks, the lostLock values are stored, so writeLostLock can
                    // send them back out.
                    parseLostLock(lostLock_json, lostLock);
                }
            }

            {
                // "shortcut".
                if (!itemJson.isNull("shortcut")) {
                    JSONObject temp = itemJson.getJSONObject("shortcut");
                    // timeSettings is created when missing; parsed ranges are appended to its
                    // existing ranges list.
                    TimeSettings pref = data.timeSettings;
                    if (pref == null) {
                        pref = new TimeSettings();
                        data.timeSettings = pref;
                    }
                    parseShortcutConfig(temp, pref);
                    if (!temp.isNull("shortcutList")) {
                        JSONArray groupList = temp.getJSONArray("shortcutList");
                        List<ShortcutRecord> prefList = pref.ranges;
                        int g = 0;
                        int list_length = groupList.length();
                        while (g < list_length) {
                            JSONObject shortcut_json = groupList.getJSONObject(g);
                            ShortcutRecord shortcut = new ShortcutRecord();
                            parseShortcutItem(shortcut_json, shortcut);
                            prefList.add(shortcut);
                            g++;
                        }
                    }
                }
            }

            {
                // "hideApp".
                if (!itemJson.isNull("hideApp")) {
                    JSONObject config_json = itemJson.getJSONObject("hideApp");
                    // Overrides the valid flag set from the scene's "onoff". Example:
                    // {"onoff":true,"hideApp":{"onoff":false}} leaves valid false.
                    data.valid = config_json.getBoolean("onoff");
                }
            }

            // With defaultSceneEnabled on, a scene without "backHome" gets a fixed default
            // ShortcutFlags and parseBackHome otherwise fills data.flags in place; with it off,
            // flags keep whatever ShortcutConfig starts with and any "backHome" is ignored.
            if (MyApplication.getInstance().defaultSceneEnabled) {
                // "backHome".
                if (!itemJson.isNull("backHome")) {
                    JSONObject backhome_json = itemJson.getJSONObject("backHome");
                    parseBackHome(backhome_json, data.flags);
                } else {
                    data.flags = new ShortcutFlags(true, true, 22, 6, 0, 0);
                }
            }

            Log.d("landavel_jfile", "addSenceToList");
            listSence.add(data);
        }

        return listSence;
    }

    // 把情景JSON(含"ruleNode")解析为情景列表; 没有"ruleNode"时返回空列表.
    public static ArrayList parseSceneListOrEmpty(String str) throws JSONException {

        // Unlike parseSceneList, a missing "ruleNode" returns an empty list; a null string still
        // returns null.
        if (str == null) {
            return null;
        }

        ArrayList<ShortcutConfig> listSence = new ArrayList<>();
        JSONObject jsonText = new JSONObject(str);
        if (jsonText.isNull("ruleNode")) {
            return listSence;
        }
        JSONArray arrayRule = jsonText.getJSONArray("ruleNode");
        int array_length = arrayRule.length();

        for (int i = 0; i < array_length; i++) {
            JSONObject itemJson = arrayRule.getJSONObject(i);
            ShortcutConfig data = new ShortcutConfig();
            // Entries are parsed exactly as in parseSceneList, block by block.
            praseSenceData(itemJson, data);
            {
                Log.d("landavel_jfile", "check notProhibit");
                if (!itemJson.isNull("notProhibitList")) {
                    JSONArray groupList = itemJson.getJSONArray("notProhibitList");
                    int g = 0;
                    int list_length = groupList.length();
                    while (g < list_length) {
                        JSONObject notProhibit_json = groupList.getJSONObject(g);
                        HostGroup list = new HostGroup();
                        parseNotProhibit(notProhibit_json, list);
                        data.groups.add(list);
                        g++;
                    }
                }
            }
            {
                Log.d("landavel_jfile", "check prohibitList");
                if (!itemJson.isNull("prohibitList")) {
                    JSONArray groupList = itemJson.getJSONArray("prohibitList");
                    int g = 0;
                    int list_length = groupList.length();
                    while (g < list_length) {
                        JSONObject prohibit_json = groupList.getJSONObject(g);
                        Section list = new Section();
                        parseProhibit(prohibit_json, list);
                        data.sections.add(list);
                        g++;
                    }
                }
            }
            {
                Log.d("landavel_jfile", "check shortVideo");
                if (!itemJson.isNull("shortVideo")) {
                    Log.d("landavel_jfile", "praseSenceListJson，shortVideo");
                    JSONObject temp = itemJson.getJSONObject("shortVideo");
                    Profile v = data.profile;
                    if (v == null) {
                        v = new Profile();
                        data.profile = v;
                    }
                    temp.getBoolean("onoff");
                    temp.getBoolean("WhiteListOnof");
                    if (!temp.isNull("shortVideoRule")) {
                        JSONObject shortVideoRule_json = temp.getJSONObject("shortVideoRule");
                        ReminderConfig d = v.config;
                        parseShortVideoRule(shortVideoRule_json, d);

                        if (!shortVideoRule_json.isNull("alwaysThreeSensesNode")) {
                            parseThreeSenses(shortVideoRule_json.getJSONObject("alwaysThreeSensesNode"), d.shortReminder);
                        }

                        if (!shortVideoRule_json.isNull("cycleThreeSensesNode")) {
                            parseThreeSenses(shortVideoRule_json.getJSONObject("cycleThreeSensesNode"), d.longReminder);
                        }

                        if (!shortVideoRule_json.isNull("userRuleList")) {
                            JSONArray userRuleList = shortVideoRule_json.getJSONArray("userRuleList");
                            List<ReminderGroup> userThreeSensesInfoList = v.config.reminders;

                            int j = 0;
                            int list_length = userRuleList.length();
                            while (j < list_length) {
                                JSONObject userRule_json = userRuleList.getJSONObject(j);

                                ReminderGroup userRule = new ReminderGroup();
                                userRule_json.getString("userTime");
                                if (!userRule_json.isNull("keepTime")) {
                                    userRule_json.getString("keepTime");
                                }

                                JSONObject userThreeSenses = userRule_json.getJSONObject("userThreeSensesNode");
                                ReminderSetting userThreeSensesInfo = userRule.setting;
                                if (userThreeSensesInfo == null) {
                                    userThreeSensesInfo = new ReminderSetting();
                                    userRule.setting = userThreeSensesInfo;
                                }
                                parseThreeSenses(userThreeSenses, userThreeSensesInfo);
                                userThreeSensesInfoList.add(userRule);
                                j++;
                            }
                        }
                    }
                }
            }
            {
                Log.d("landavel_jfile", "check sceneRemid");
                if (!itemJson.isNull("sceneRemid")) {
                    Log.d("landavel_jfile", "prase sceneRemid");
                    JSONObject sceneRemid_json = itemJson.getJSONObject("sceneRemid");
                    AlertConfig sceneRemid = data.alert;
                    if (sceneRemid == null) {
                        sceneRemid = new AlertConfig();
                        data.alert = sceneRemid;
                    }
                    praseSceneRemind(sceneRemid_json, sceneRemid);
                }
            }
            {
                if (!itemJson.isNull("lostLock")) {
                    JSONObject lostLock_json = itemJson.getJSONObject("lostLock");
                    LockOptions lostLock = data.lockOptions;
                    if (lostLock == null) {
                        lostLock = new LockOptions();
                        data.lockOptions = lostLock;
                    }
                    parseLostLock(lostLock_json, lostLock);
                }
            }
            {
                if (!itemJson.isNull("shortcut")) {
                    JSONObject temp = itemJson.getJSONObject("shortcut");
                    TimeSettings pref = data.timeSettings;
                    if (pref == null) {
                        pref = new TimeSettings();
                        data.timeSettings = pref;
                    }
                    parseShortcutConfig(temp, pref);
                    if (!temp.isNull("shortcutList")) {
                        JSONArray groupList = temp.getJSONArray("shortcutList");
                        List<ShortcutRecord> prefList = pref.ranges;
                        int g = 0;
                        int list_length = groupList.length();
                        while (g < list_length) {
                            JSONObject shortcut_json = groupList.getJSONObject(g);
                            ShortcutRecord shortcut = new ShortcutRecord();
                            parseShortcutItem(shortcut_json, shortcut);
                            prefList.add(shortcut);
                            g++;
                        }
                    }
                }
            }
            {
                if (!itemJson.isNull("hideApp")) {
                    data.valid = itemJson.getJSONObject("hideApp").getBoolean("onoff");
                }
            }

            if (MyApplication.getInstance().defaultSceneEnabled) {
                if (!itemJson.isNull("backHome")) {
                    parseBackHome(itemJson.getJSONObject("backHome"), data.flags);
                } else {
                    data.flags = new ShortcutFlags(true, true, 22, 6, 0, 0);
                }
            }

            Log.d("landavel_jfile", "addSenceToList");
            listSence.add(data);
        }

        return listSence;
    }

    /**
     * 把设备列表报文解析成设备对象列表.
     */
    public static ArrayList<ShortcutItem> parseDeviceList(String objText) throws JSONException {
        ArrayList<ShortcutItem> devs = new ArrayList<ShortcutItem>();

        // Text without "devList" gives an empty list; malformed text throws JSONException.
        JSONObject jsonMain = new JSONObject(objText);
        if (!jsonMain.isNull("devList")) {
            JSONArray arrayDevList = jsonMain.getJSONArray("devList");
            int i = 0;
            while (arrayDevList != null && i < arrayDevList.length()) {
                ShortcutItem item = new ShortcutItem();
                JSONObject jsonItem = arrayDevList.getJSONObject(i);
                // name, number, headPortrait (an int), idmi, type and modify are required;
                // ruleList, modifyTime and bSend may be missing.
                item.name = jsonItem.getString("name");
                item.number = jsonItem.getString("number");
                item.avatar = jsonItem.getInt("headPortrait");
                item.hwCode = jsonItem.getString("idmi");
                item.bindType = jsonItem.getInt("type");
                if (!jsonItem.isNull("ruleList")) {
                    String items = jsonItem.getString("ruleList");
                    String[] itemArray = new String[0];
                    if (items != null && !items.isEmpty()) {
                        // Example: "A##B####C" splits into A, B, "", C and the empty piece is
                        // dropped below, giving [A, B, C]; an empty string gives an empty list.
                        itemArray = items.split("##");
                    }

                    ArrayList<String> itemList = new ArrayList<String>();
                    int j = 0;
                    while (itemArray != null && j < itemArray.length) {

                        if (itemArray[j].length() > 0) {
                            itemList.add(itemArray[j]);
                        }
                        j++;
                    }
                    // Without a "ruleList" key, items keeps whatever ShortcutItem starts with.
                    item.items = itemList;
                }

                if (!jsonItem.isNull("modifyTime")) {
                    item.modifyTime = jsonItem.getString("modifyTime");
                } else {
                    // 没有修改时间时使用当前时间.
                    item.modifyTime = CommonUtils.getCurrentTimestamp();
                }
                // Only 1 counts as true for "modify"; any other number is false.
                item.modify = (jsonItem.getInt("modify")) == 1;
                if (jsonItem.isNull("bSend")) {
                    // A device entry without "bSend" is treated as sending rules.
                    item.sendRule = true;
                } else {
                    item.sendRule = (jsonItem.getInt("bSend")) == 1;
                }
                devs.add(item);
                i = i + 1;
            }
        }
        return devs;
    }

    public static void writeScene(JSONObject json, ShortcutConfig value) throws JSONException {
        json.put("name", value.mode);
        json.put("onoff", value.valid);
        json.put("value", value.level);
        json.put("startTime", value.subtitle);
        json.put("endTime", value.description);
        json.put("type", value.index);
    }

    public static void writeBackHome(JSONObject json, ShortcutFlags value) throws JSONException {
        // Mapping: "longSwitch" from locked, "shortSwitch" from active, "startHour" from mode,
        // "endHour" from timeout, "startMinute" from warnAt, "endMinute" from maxUses;
        // parseBackHome reads the same pairs.
        json.put("longSwitch", value.locked);
        json.put("shortSwitch", value.active);
        json.put("startHour", value.mode);
        json.put("endHour", value.timeout);
        json.put("startMinute", value.warnAt);
        json.put("endMinute", value.maxUses);
    }

    /**
     * 把json解析为"backHome"配置.
     */
    public static void parseBackHome(JSONObject json, ShortcutFlags value) throws JSONException {
        // All six keys are required, and value must not be null.
        value.locked = json.getBoolean("longSwitch");
        value.active = json.getBoolean("shortSwitch");
        value.mode = json.getInt("startHour");
        value.timeout = json.getInt("endHour");
        value.warnAt = json.getInt("startMinute");
        value.maxUses = json.getInt("endMinute");
    }

    /**
     * 按类型查找情景.
     */
    public static ShortcutConfig findSceneByType(ArrayList<ShortcutConfig> scenes, int type) {
        // Returns the first scene in list order whose index equals type, or null; scenes must not
        // be null.
        for (ShortcutConfig scene : scenes) {
            if (scene.index == type) {
                return scene;
            }
        }
        return null;
    }

    /**
     * 按名称查找情景.
     */
    public static ShortcutConfig findSceneByName(ArrayList<ShortcutConfig> scenes, String name) {
        for (ShortcutConfig scene : scenes) {
            // name must not be null, while a scene with a null mode just does not match; when
            // names repeat, the first match wins.
            if (name.equals(scene.mode)) {
                return scene;
            }
        }
        return null;
    }

    // region 反序列化; 读取报文

    public static UsageStats parseStatistics(String str) throws JSONException {
        // A null string returns a fresh UsageStats with no fields set from JSON.
        UsageStats statData = new UsageStats();
        if (str != null) {
            JSONObject jsonBody = new JSONObject(str);
            // All scalar keys and both arrays are required; a missing one throws JSONException.
            statData.startTime = jsonBody.getLong("sumTime");
            statData.lastUseTime = jsonBody.getLong("antiAddictionTime");
            statData.setMaxUseTime(jsonBody.getLong("maxUseTime"));
            statData.lastCheck = jsonBody.getLong("closeLockTime");
            statData.totalTime = jsonBody.getLong("preventionMyopiaTime");
            statData.stopTimes = jsonBody.getInt("gameCount");
            statData.remainTimes = jsonBody.getInt("payCount");
            statData.shortcutCount = jsonBody.getInt("longShortcutCount");
            statData.openCount = jsonBody.getInt("longShortcutTotal");
            statData.warnTimes = jsonBody.getInt("shortShortcutCount");
            statData.keepCount = jsonBody.getInt("lockState");
            JSONArray todayInfo = jsonBody.getJSONArray("todayInfo");
            List<UsageLog> todayInfoList = statData.usageLogs;
            for (int i = 0; i < todayInfo.length(); i++) {
                JSONObject todayItem = todayInfo.getJSONObject(i);
                UsageLog todayItemData = new UsageLog();
                // "todayInfo" entries map "date" to name and "time" to count, mirroring
                // buildStatisticsJson.
                todayItemData.name = todayItem.getString("date");
                todayItemData.count = todayItem.getInt("time");
                if (todayInfoList != null) {
                    todayInfoList.add(todayItemData);
                }
            }
            JSONArray dateInfo = jsonBody.getJSONArray("dateInfo");
            List<UsageRecord> dataInfoList = statData.usageRecords;
            for (int i = 0; i < dateInfo.length(); i++) {
                JSONObject dateItem = dateInfo.getJSONObject(i);
                UsageRecord dateItemData = new UsageRecord();
                dateItemData.date = dateItem.getString("date");
                // "dateInfo" entries map "pressCount" to seconds and "time" to count.
                dateItemData.seconds = dateItem.getInt("pressCount");
                dateItemData.count = dateItem.getInt("time");
                if (todayInfoList != null) {
                    dataInfoList.add(dateItemData);
                }
            }
        }
        return statData;
    }

    //endregion

    // 读取"notProhibit"的字段, 值不保存.
    public static void parseNotProhibit(JSONObject json, HostGroup group) throws JSONException {
        // Checks that the six keys exist with these types; group is left untouched.
        json.getString("name");
        json.getBoolean("onoff");
        json.getString("notProhibitAlways");
        json.getString("notProhibitInterval");
        json.getString("notProhibitTotal");
        json.getInt("controlledWeel");
    }

    /**
     * 读取"prohibit"的字段, 值不保存.
     */
    public static void parseProhibit(JSONObject json, Section section) throws JSONException {
        // Checks the keys, "interva_time" included as spelled; section is left untouched.
        json.getString("name");
        json.getString("startTime");
        json.getString("endTime");
        json.getInt("controlledWeel");
        json.getInt("interva_time");
        json.getBoolean("onoff");
    }


    /**
     * 读取三感节点的字段, 值不保存.
     */
    public static void parseThreeSenses(JSONObject json, ReminderSetting value) throws JSONException {
        // All five keys are required; value is left untouched.
        json.getBoolean("soundOnoff");
        json.getBoolean("tpOnoff");
        json.getBoolean("displayOnoff");
        json.getString("sound");
        json.getInt("soundVolume");
    }

    /**
     * 读取短视频规则的字段, 值不保存.
     */
    public static void parseShortVideoRule(JSONObject json, ReminderConfig value) throws JSONException {
        // Only "keepTime" may be absent; value is left untouched.
        json.getInt("mode");
        json.getString("cycleTime");
        if (!json.isNull("keepTime")) {
            json.getString("keepTime");
        }
        json.getString("lastMode");
    }

}
