/*
 * Reads the bound device's rule scenes and shortcut rules, then turns them into board commands,
 * press counting and usage statistics. Most entry points first find the device by the "number"
 * stored in the "account" preferences through AppUtils.findDevByNumber, and stop when there is no
 * device list or no match. State is shared through fields on MyApplication.instance, such as press
 * counts, closeLockTime, the handler and several flags, and is mirrored into the "intercept" and
 * "time" preferences, while stored rules come from DbManager. checkBackHomeSetting and
 * setShortcutData push settings to the board through Stm32Commands, the two press-action methods
 * count presses and start ShortcutTimer instances, and setReportInfo gathers totals into appState.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.service.STM32Service;

import app.data.AppUtils;
import app.db.DbManager;
import app.event.MessageEvent;
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.model.ShortcutRecord;
import app.model.ShortcutTimer;
import app.model.TimeSettings;
import app.model.UsageLog;
import app.model.UsageRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.greenrobot.eventbus.EventBus;

/**
 * 防沉迷快捷方式助手类
 */
public class ShortcutHelper {

    /**
     * 检查回家设置
     */
    public static boolean checkBackHomeSetting(Context mContext) {
        Log.d("landavel_log","checkBackHomeSetting");
        boolean isbSetBackHome = false;
        // The scene window is compared with MyApplication's currentTime, not with the system
        // clock.
        Date currentDate = new Date(MyApplication.instance.currentTime);
        ShortcutItem dev = null;
        // The device is looked up only when the device list is non-empty; otherwise dev stays null
        // and the method returns false right away.
        if(MyApplication.instance.devices!=null &&
                MyApplication.instance.devices.size()>0) {
            SharedPreferences pref = mContext.getSharedPreferences("account", mContext.MODE_PRIVATE);
            String dev_number = pref.getString("number", "");
            dev = AppUtils.findDevByNumber(dev_number);
        }
        if (dev == null) {
            return false;
        }

        // With no items nothing is sent at all, neither the scene data nor the clearing frame
        // below.
        if (dev.items != null && dev.items.size() > 0) {
            String txt = mContext.getResources().getString(R.string.scene_back_home_setting_txt);
            // Items hold scene names as resource strings, so the match depends on the text of
            // R.string.scene_back_home_setting_txt for the current resources.
            if(dev.items.contains(txt)){
                ShortcutConfig scene =
                        MyApplication.instance.getSceneData(dev.name, txt);
                // The scene applies when isInRangeInclusive accepts subtitle against the formatted
                // current time and the current time against description, so subtitle serves as the
                // start and description as the end; a null scene or a time outside leaves the
                // result false and sends nothing.
                if (scene != null && CommonUtils.isInRangeInclusive(scene.subtitle, CommonUtils.formatDateTime(currentDate)) &&
                        CommonUtils.isInRangeInclusive(CommonUtils.formatDateTime(currentDate), scene.description)) {
                    if(scene.flags!=null) {
                        // flags must be non-null; the same subtitle and description strings are
                        // parsed back into dates and sent with the flags, and only this path
                        // returns true.
                        Stm32Commands.setBackHomeData(scene.flags, CommonUtils.parseDateTime(scene.subtitle), CommonUtils.parseDateTime(scene.description));
                        isbSetBackHome = true;
                    }
                }
            }
            else{
                // When the device has items but none is the back-home scene, a fixed frame is sent
                // to the board instead, and the result stays false.
                Log.d("landavel_SMT32","setClearBackHomeData");
                byte[]commStr={0x22,0xD,0x01,0x00,0x00,0x00,0x00,
                        0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
                Stm32Commands.sendData(STM32Service.instance,commStr);
            }
        }
        return isbSetBackHome;
    }

    /**
     * 检查快捷方式设置
     */
    public static boolean checkShortcutSetting(Context mContext) throws InterruptedException {
        Log.d("landavel_log","checkShortcutSetting");
        boolean isbSetShortcut = false;
        ShortcutItem dev = null;

        if(MyApplication.instance.devices!=null &&
                MyApplication.instance.devices.size()>0) {
            SharedPreferences pref = mContext.getSharedPreferences("account", mContext.MODE_PRIVATE);
            String dev_number = pref.getString("number", "");
            dev = AppUtils.findDevByNumber(dev_number);
        }
        if (dev == null) {
            return false;
        }
        // When blockEnabled is set, the phone and board checks below are skipped entirely and no
        // shortcut is reported.
        if(MyApplication.instance.blockEnabled)
            return false;
        //判断手机是否匹配
        SharedPreferences pref = mContext.getSharedPreferences("account", mContext.MODE_PRIVATE);
        String locPhoneId = pref.getString("phone_id", "");
        Log.d("landavel_log","checkShortcutSetting,locPhoneId:"+locPhoneId);
        Log.d("landavel_log","checkShortcutSetting,getPhoneId:"+MyApplication.instance.deviceAlias);
        // An alias of all f or all 0 digits is handled as first use: a new id is generated, stored
        // under phone_id and written to the board, and the method then goes on to the board check
        // instead of returning.
        if(MyApplication.instance.deviceAlias.equals("ffffffffffffffff") ||
                MyApplication.instance.deviceAlias.equals("0000000000000000"))//第一次
        {
            String phoneId = DeviceUtils.generateDeviceId();
            AppUtils.putPrefString(mContext, "account", "phone_id", phoneId);
            // The stored text and the bytes sent to the board both come from the same id string,
            // so a later run compares deviceAlias against this stored phone_id.
            byte[] phoneIdBytes = HexUtil.fromHexString(phoneId);
            Stm32Commands.savePhoneId(phoneIdBytes);
        }
        else if(locPhoneId!=null && !MyApplication.instance.deviceAlias.isEmpty() &&
                !locPhoneId.isEmpty() && !MyApplication.instance.deviceAlias.equals(locPhoneId))
        {
            // The account is switched off only if it was marked on, and the error event is posted
            // only while mismatchErrorSuppressed is false. In both cases the method returns false.
            if(MyApplication.instance.reminderShown)
                Stm32Commands.setAccountState(false);
            if(!MyApplication.instance.mismatchErrorSuppressed){
                EventBus.getDefault().post(new MessageEvent("phone_not_match_error"));
            }
            return false;
        }

        //判断板子是否匹配
        if(MyApplication.instance.userName.isEmpty())
        {
            // An empty userName means the board's hardware code is not known yet; a request is
            // sent and the method goes on to the scene test without comparing boards.
            Log.d("landavel_log","checkShortcutSetting,重新获得hwcode");
            Stm32Commands.getHwCode();
        }
        else if(dev.hwCode!=null && !dev.hwCode.equals(MyApplication.instance.userName))
        {
            // dev.hwCode is compared with the board code held in userName; a null hwCode is not
            // compared and falls to the matching branch. A mismatch is handled like a phone
            // mismatch: the account is switched off if reminderShown, an error event is posted
            // unless suppressed, and false is returned.
            Log.d("landavel_log","checkShortcutSetting,不是同一块板子,broad:"+MyApplication.instance.userName);
            Log.d("landavel_log","checkShortcutSetting,不是同一块板子,dev:"+dev.hwCode);
            Log.d("landavel_log","checkShortcutSetting,isbSameAccount:"+MyApplication.instance.reminderShown);
            if(MyApplication.instance.reminderShown)
                Stm32Commands.setAccountState(false);

            if(!MyApplication.instance.mismatchErrorSuppressed){
                EventBus.getDefault().post(new MessageEvent("board_not_match_error"));
            }
            return false;
        }
        else
        {
            // When phone and board match and the account is not yet marked on, a heartbeat is
            // sent, then after 300 ms the account is switched on; the sleep blocks the calling
            // thread, which is why the method declares InterruptedException.
            if(!MyApplication.instance.reminderShown)
            {
                Stm32Commands.sendOpenHeart();
                Thread.sleep(300);
                Stm32Commands.setAccountState(true);
            }
        }
        Log.d("landavel_log","checkShortcutSetting,devInfo:"+dev.toString());
        // The result only reports whether the shortcut-key scene is among the device's items; the
        // scene's time window and contents are not checked here.
        if (dev.items != null && dev.items.size() > 0) {
            String txt = mContext.getResources().getString(R.string.scene_shortcut_key_setting_txt);
            if(dev.items.contains(txt)){
                 isbSetShortcut = true;
            }
        }
        return isbSetShortcut;
    }

    /**
     * 执行快捷方式动作
     */
    public static void doShortcutAction(Context mContext,int mode){
        Log.d("landavel_log","doShortcutAction");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        Date currentDate = new Date(MyApplication.instance.currentTime);
        // currentDayOfWeek is turned into a repeat-flag bit for each rule below and ANDed with
        // that rule's week mask.
        int currentDayOfWeek = CommonUtils.getDayOfWeekIndex(currentDate);
        // While lostLockAlert is set no press is handled at all.
        if(MyApplication.instance.lostLockAlert){
            return;
        }
        ShortcutItem dev = null;
        if(MyApplication.instance.devices!=null &&
                MyApplication.instance.devices.size()>0) {
            SharedPreferences pref = mContext.getSharedPreferences("account", mContext.MODE_PRIVATE);
            String dev_number = pref.getString("number", "");
            dev = AppUtils.findDevByNumber(dev_number);
        }
        if (dev == null) {
            return;
        }
        if(dev.items!=null && dev.items.size()>0){
            String txt = mContext.getResources().getString(R.string.scene_shortcut_key_setting_txt);
            if(dev.items.contains(txt)){
                ShortcutConfig scene =
                        MyApplication.instance.getSceneData(dev.name, txt);
                // mode 0 is the short press and any other value the long press; the short-press
                // branch only logs the current count and returns, so nothing is counted or stored
                // for it here.
                if(mode==0) {
                    /**
                     * 短按检测
                     */
                    TimeSettings settings = scene.timeSettings;
                    MyApplication instance = MyApplication.instance;
                    int count = instance.shortcutPressCount;
                    Log.d("landavel_log", "doShortcutAction,getShortPressCount:" + count);
                    Log.d("landavel_log", "doShortcutAction,isbNotProhibit:false");
                    Log.d("landavel_log", "doShortcutAction,非防沉迷不计入次数");
                    return;
                }
                else {
                    /**
                     * 长按检测
                     */
                    TimeSettings settings = scene.timeSettings;
                    // Long presses read the rules from scene.timeSettings.ranges, not from the
                    // database as smallAppShortcutAction does.
                    if(settings==null){
                        return;
                    }
                    List<ShortcutRecord> timeSettings = settings.ranges;
                    if(timeSettings!=null && timeSettings.size()>0){
                        for (int j = 0; j < timeSettings.size(); j++) {
                            ShortcutRecord record = timeSettings.get(j);
                            int settingDays = record.week;
                            int todayBit = CommonUtils.getRepeatFlagBit(currentDayOfWeek);
                            // The same global longShortcutCount is compared with each rule's
                            // totalCount, so one counter is shared by all of today's rules rather
                            // than kept per rule.
                            int count = MyApplication.instance.longShortcutCount;
                            Log.d("landavel_log", "doShortcutAction,getLongPressCount:" + count);
                            if ((settingDays & todayBit) > 0) {
                                // The first rule that covers today and still has presses left is
                                // used and the loop stops; if none qualifies nothing changes and
                                // no timer starts.
                                if ((count < record.totalCount)) {
                                    //执行防沉迷操作
                                    long settingStartTime = record.duration;
                                    int durationTime = record.intervalTime;
                                    // The new count is kept in MyApplication and under
                                    // long_shortcut_count in the intercept preferences, and
                                    // updateShortcutState raises the same pair.
                                    count = count + 1;
                                    MyApplication.instance.longShortcutCount = count;
                                    AppUtils.putPrefInt(mContext, "intercept", "long_shortcut_count", count);
                                    // duration and intervalTime are both added as minutes: 12 and
                                    // 30 add 42 minutes, or 2520000 ms, to closeLockTime. The
                                    // timer delay uses duration alone, 12 minutes in this case.
                                    MyApplication.instance.closeLockTime +=
                                            60*1000*(settingStartTime+durationTime);
                                    // The timer gets the delay in milliseconds, the mode and the
                                    // raw intervalTime; what happens when it fires is decided in
                                    // ShortcutTimer. deviceEnabled is set right after.
                                    ShortcutTimer timer = new ShortcutTimer(mContext,
                                            1000*60*settingStartTime,mode, durationTime);
                                    MyApplication.instance.deviceEnabled = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取剩余快捷方式次数
     */
    public static int getRemainingShortcutCount(Context mContext){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        Long currTime = MyApplication.instance.currentTime;
        Date currentDate = new Date(currTime);
        int currentDayOfWeek = CommonUtils.getDayOfWeekIndex(currentDate);
        int surShortcutCount = 0;
        ShortcutItem dev = null;
        if(MyApplication.instance.devices!=null &&
                MyApplication.instance.devices.size()>0) {
            SharedPreferences pref = mContext.getSharedPreferences("account", mContext.MODE_PRIVATE);
            String dev_number = pref.getString("number", "");
            dev = AppUtils.findDevByNumber(dev_number);
        }
        if (dev == null) {
            return surShortcutCount;
        }
        // Rules come from the database for the device number, not from the scene data, so this
        // count follows each rule's stored pressCount, which smallAppShortcutAction raises.
        ArrayList<ShortcutRecord> settings = DbManager.queryShortcuts(dev.number);
        if(settings.size()>0){
            int totalCount = 0;
            int longCount = 0;
            for (int j = 0; j < settings.size(); j++) {
                ShortcutRecord rule = settings.get(j);
                int settingDays = rule.week;
                int todayBit = CommonUtils.getRepeatFlagBit(currentDayOfWeek);
                // Only switched-on rules whose week mask contains today's bit count; for two such
                // rules with totalCount 1 and 3 and pressCount 1 and 0, the result is
                // (1+3)-(1+0)=3.
                if ((settingDays & todayBit) > 0 && rule.switchOn)
                {
                    longCount += rule.pressCount;
                    totalCount += rule.totalCount;
                }
            }
            settings.clear();
            surShortcutCount = totalCount - longCount;
            // A negative difference, when more presses were recorded than allowed, is clamped to
            // 0; with no rules at all the result is 0 as well.
            if(surShortcutCount<0){
                surShortcutCount = 0;
            }
        }
        return surShortcutCount;
    }

    /**
     * 获取长按快捷方式总次数
     */
    public static int getLongShortcutTotal(Context mContext){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        Long currTime = MyApplication.instance.currentTime;
        Date currentDate = new Date(currTime);
        int currentDayOfWeek = CommonUtils.getDayOfWeekIndex(currentDate);
        int surShortcutCount = 0;
        ShortcutItem dev = null;

        if(MyApplication.instance.devices!=null &&
                MyApplication.instance.devices.size()>0) {
            SharedPreferences pref = mContext.getSharedPreferences("account", mContext.MODE_PRIVATE);
            String dev_number = pref.getString("number", "");
            dev = AppUtils.findDevByNumber(dev_number);
        }
        if (dev == null) {
            return surShortcutCount;
        }
        // Same device lookup and day filter as getRemainingShortcutCount, but only the allowed
        // totals are summed, without subtracting presses; totals of 1 and 3 on today's switched-on
        // rules give 4.
        ArrayList<ShortcutRecord> settings = DbManager.queryShortcuts(dev.number);
        if(settings.size()>0){
            int totalCount = 0;
            for (int j = 0; j < settings.size(); j++) {
                ShortcutRecord rule = settings.get(j);
                int settingDays = rule.week;
                int todayBit = CommonUtils.getRepeatFlagBit(currentDayOfWeek);
                if ((settingDays & todayBit) > 0 && rule.switchOn)
                {
                    totalCount += rule.totalCount;
                }
            }
            settings.clear();
            surShortcutCount = totalCount;
        }
        return surShortcutCount;
    }

    /**
     * 设置上报信息
     */
    public static void setReportInfo(Context mContext){
        Log.e("landavel_log","setReportInfo");
        // Each appState field reads one key with 0 as the default, so a missing key reports 0;
        // field names and keys do not line up one to one, for example remainTimes comes from
        // pay_count, so trace a value by its key.
        MyApplication.instance.appState.remainTimes = mContext.getSharedPreferences(
                "intercept", mContext.MODE_PRIVATE).getInt("pay_count", 0);
        MyApplication.instance.appState.stopTimes = mContext.getSharedPreferences(
                "time",mContext.MODE_PRIVATE).getInt("gameTime", 0);
        int remainingCount = getRemainingShortcutCount(mContext);
        MyApplication.instance.appState.shortcutCount = remainingCount;
        // warnTimes takes the running short-press total that smallAppShortcutAction stores under
        // short_shortcut_total_count, not the count of the current window.
        MyApplication.instance.appState.warnTimes = mContext.getSharedPreferences(
                "intercept", mContext.MODE_PRIVATE).getInt("short_shortcut_total_count", 0);
        MyApplication.instance.appState.startTime = mContext.getSharedPreferences(
                "time",mContext.MODE_PRIVATE).getLong("sum_time", 0);
        MyApplication.instance.appState.totalTime = mContext.getSharedPreferences(
                "time",mContext.MODE_PRIVATE).getLong("preventionMyopiaTime", 0);
        MyApplication.instance.appState.lastUseTime = mContext.getSharedPreferences(
                "time",mContext.MODE_PRIVATE).getLong("antiAddictionTotalTime", 0);
        // lastCheck reads closeLockTime from the time preferences; the in-memory closeLockTime
        // that doShortcutAction raises is not read here.
        MyApplication.instance.appState.lastCheck = mContext.getSharedPreferences(
                "time",mContext.MODE_PRIVATE).getLong("closeLockTime", 0);
        MyApplication.instance.appState.setMaxUseTime(mContext.getSharedPreferences(
                "time",mContext.MODE_PRIVATE).getLong("maxUseTime", 0));
        MyApplication.instance.appState.lastUseTime = mContext.getSharedPreferences(
                "time",mContext.MODE_PRIVATE).getLong("antiAddictionTotalTime", 0);
        // openCount is the day's allowed long-press total, while shortcutCount above is the part
        // of it that remains.
        int totalLong = getLongShortcutTotal(mContext);
        MyApplication.instance.appState.openCount = totalLong;
        // keepCount is -1 when there is no service instance or no outEndpoint, 1 when both exist
        // and countEnabled is set, and 0 otherwise.
        int boxState = 0;
        if(STM32Service.instance!=null && STM32Service.instance.outEndpoint!=null){
            if(MyApplication.instance.countEnabled)
                boxState = 1;
        }
        else{
            boxState = -1;
        }
        MyApplication.instance.appState.keepCount = boxState;

        // Today's log and the per-date records are queried fresh on each call and replace the
        // lists held in appState.
        ArrayList<UsageLog> usageLogs = DbManager.queryTodayShortcuts();
        ArrayList<UsageRecord> datecuts = DbManager.queryDateShortcuts();
        MyApplication.instance.appState.usageLogs = usageLogs;
        MyApplication.instance.appState.usageRecords = datecuts;
    }

    /**
     * 设置快捷方式数据
     */
    public static boolean setShortcutData(Context context,int index) throws JSONException {
        ShortcutItem dev = null;

        if(MyApplication.instance.devices!=null &&
                MyApplication.instance.devices.size()>0) {
            SharedPreferences pref = context.getSharedPreferences("account", context.MODE_PRIVATE);
            String dev_number = pref.getString("number", "");
            dev = AppUtils.findDevByNumber(dev_number);
        }
        // hasRule becomes true once the shortcut scene has timeSettings, whether a rule frame, the
        // fallback parameters or nothing at all is sent.
        boolean hasRule = false;
        Log.e("landavel_SMT32","setShortcutData,pos:"+index);
        Log.e("landavel_SMT32","setShortcutData,devInfo:"+dev);
        if (dev != null) {
            List<String> devInfo = dev.items;
            Log.e("landavel_SMT32","setShortcutData,sceneList:"+devInfo);
            if (devInfo != null && devInfo.size() > 0) {
                String txt = context.getResources().getString(R.string.scene_shortcut_key_setting_txt);
                if(devInfo.contains(txt)){
                    ShortcutConfig scene =
                            MyApplication.instance.getSceneData(dev.name, txt);
                    if (scene != null) {
                        TimeSettings settings = scene.timeSettings;
                        if (settings != null) {
                            ShortcutRecord shortcutSetting = null;
                            // Only enabled rules are fetched, and the scan starts at index, so a
                            // caller can resume after a rule handled by an earlier call.
                            ArrayList<ShortcutRecord> shortcuts = DbManager.queryEnabledShortcuts(dev.number);
                            if (shortcuts.size() > 0) {
                                ShortcutRecord activeSetting = null;
                                // Each rule skipped because switchOn is false adds 1 to
                                // reminderMode, whose value is sent as the position byte; with
                                // index 0 and the first rule off, reminderMode rises by 1 and the
                                // second rule is sent. reminderMode is not reset here, so its
                                // starting value belongs to the caller.
                                for (int i = index; i < shortcuts.size(); i++) {
                                    ShortcutRecord tmpSetting = shortcuts.get(i);
                                    Log.e("landavel_SMT32", "findActiveSettingData,pos:" + i);
                                    boolean isbSwitch = tmpSetting.switchOn;
                                    Log.e("landavel_SMT32", "findActiveSettingData,isbSwitch:" + isbSwitch);
                                    if(isbSwitch){
                                        activeSetting = tmpSetting;
                                        break;
                                    }
                                    MyApplication.instance.reminderMode += 1;
                                }
                                shortcutSetting = activeSetting;
                                Log.e("landavel_SMT32", "setShortcutData,data:" + shortcutSetting);
                                // If no switched-on rule is found from index on, nothing is sent
                                // for this call, yet hasRule still becomes true.
                                if (shortcutSetting != null) {
                                    int pos = MyApplication.instance.reminderMode;
                                    int longTotal = shortcuts.size();
                                    int shortcutShort = settings.shortLimit;
                                    int shortcutWarning = settings.warnTime;
                                    int shortcutLong = settings.longLimit;
                                    Log.e("landavel_SMT32", "setShortcutPrama,pos:" + pos);
                                    Log.e("landavel_SMT32", "setShortcutPrama,longTotal:" + longTotal);
                                    Log.e("landavel_SMT32", "setShortcutPrama,longShortcut:" + shortcutSetting.toString());
                                    // After the two leading bytes the frame carries warnTime, the
                                    // rule's duration, shortLimit, the rule's totalCount,
                                    // longLimit, the number of enabled rules, the position, a week
                                    // byte filled in below, start hour and minute, end hour and
                                    // minute, and intervalTime. Every value is cast to byte, so
                                    // values above 127 turn negative and values above 255 wrap.
                                    byte[] commStr = {0x0B, (byte) 0x0D, (byte) shortcutWarning,
                                            (byte) (shortcutSetting.duration), (byte) shortcutShort,
                                            (byte) (shortcutSetting.totalCount), (byte) shortcutLong, (byte) longTotal, (byte) pos,
                                            0x00, (byte) shortcutSetting.startHour, (byte) (shortcutSetting.startMinute),
                                            (byte) (shortcutSetting.endHour), (byte) shortcutSetting.endMinute,
                                            (byte) shortcutSetting.intervalTime};
                                    // The rule's week mask is read at bits 0, 4, 8 and so on up to
                                    // 24; bits 0 to 20 become 0x02 through 0x40 and bit 24 becomes
                                    // 0x01. For example, a mask with bits 0 and 24 set gives 0x03.
                                    int day_flags = 0x00;
                                    day_flags = shortcutSetting.week;
                                    byte weekDays = 0x00;
                                    if ((day_flags & 1) > 0) {
                                        weekDays |= 0x02;
                                    }
                                    if ((day_flags & 1 << 4) > 0) {
                                        weekDays |= 0x04;
                                    }
                                    if ((day_flags & 1 << 8) > 0) {
                                        weekDays |= 0x08;
                                    }
                                    if ((day_flags & 1 << 12) > 0) {
                                        weekDays |= 0x10;
                                    }
                                    if ((day_flags & 1 << 16) > 0) {
                                        weekDays |= 0x20;
                                    }
                                    if ((day_flags & 1 << 20) > 0) {
                                        weekDays |= 0x40;
                                    }
                                    if ((day_flags & 1 << 24) > 0) {
                                        weekDays |= 0x01;
                                    }
                                    // Index 9 is the slot left as 0x00 when the frame was built.
                                    commStr[9] = weekDays;
                                    Log.e("landavel_SMT32", "setShortcutPrama,week:" + commStr[9]);
                                    Stm32Commands.sendData(STM32Service.instance, commStr);
                                }
                                Log.e("landavel_SMT32", "setShortcutData,end");
                            } else {
                                // With no enabled rules at all, the scene's limits are still sent,
                                // through setShortcutParams with zeros for the first two
                                // arguments.
                                Stm32Commands.setShortcutParams(0, 0, settings.shortLimit, settings.warnTime, settings.longLimit);
                            }
                            hasRule = true;
                        }
                    }
                }
            }
            // Only the call with index 0 uploads the JSON of all devices' rules under host_id, so
            // calls that resume the scan do not repeat it; it runs whenever a device was found,
            // even if the scene is missing.
            if(index==0) {
                String shortcutSetLogsT = RuleJsonCodec.buildAllDevicesJson().toString();
                //save shortcut log information
                String hostId = context.getSharedPreferences(
                        "account", context.MODE_PRIVATE).getString("host_id", "");
                if (hostId != null)
                    AppUtils.updateDevData(hostId,
                            shortcutSetLogsT,null);
            }
        }
        return hasRule;
    }

    /**
     * 小应用快捷方式动作
     */
    public static void smallAppShortcutAction(Context mContext,int mode){
        Log.d("landavel_log","smallAppDoShortcutAction");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        Date currentDate = new Date(MyApplication.instance.currentTime);
        int currentDayOfWeek = CommonUtils.getDayOfWeekIndex(currentDate);
        // While lostLockAlert is set no press is handled, matching doShortcutAction.
        if(MyApplication.instance.lostLockAlert){
            Log.d("landavel_log","smallAppDoShortcutAction,丢失锁定中");
            return;
        }
        ShortcutItem dev = null;

        if(MyApplication.instance.devices!=null &&
                MyApplication.instance.devices.size()>0) {
            SharedPreferences pref = mContext.getSharedPreferences("account", mContext.MODE_PRIVATE);
            String dev_number = pref.getString("number", "");
            dev = AppUtils.findDevByNumber(dev_number);
        }
        if (dev == null) {
            return;
        }
        if(dev.items!=null && dev.items.size()>0){
            String txt = mContext.getResources().getString(R.string.scene_shortcut_key_setting_txt);
            if(dev.items.contains(txt)){
                ShortcutConfig scene =
                        MyApplication.instance.getSceneData(dev.name, txt);
                boolean isbExec = false;
                String logTxt = "";
                // Unlike doShortcutAction, both press kinds here require the current time to lie
                // within the scene's subtitle to description window; logTxt records which bound
                // failed.
                if (CommonUtils.isInRangeInclusive(scene.subtitle, CommonUtils.formatDateTime(currentDate))) {
                    //在开启时间范围内
                    if (CommonUtils.isInRangeInclusive(CommonUtils.formatDateTime(currentDate),scene.description)) {
                        //在关闭时间范围内
                        isbExec = true;
                    }
                    else{
                        logTxt = "超出结束时间范围";
                    }
                }
                else {
                    logTxt = "超出开始限制时间范围";
                }

                if(!isbExec){
                    Log.d("landavel_log",logTxt);
                    return;
                }

                if(mode==0) {
                    TimeSettings settings = scene.timeSettings;
                    int count = MyApplication.instance.shortcutPressCount;
                    long currTime = MyApplication.instance.currentTime;
                    long lastTime = MyApplication.instance.lastPressTime;
                    Log.d("landavel_log", "smallAppDoShortcutAction,getShortPressCount:" + count);
                    // If more than longLimit minutes have passed since the first press of the
                    // current run, the short count restarts; longLimit 10 gives 600000 ms.
                    if (currTime - lastTime > settings.longLimit * 60 * 1000) {
                        count = 0;
                        MyApplication.instance.shortcutPressCount = 0;
                        Log.d("landavel_log", "smallAppDoShortcutAction,shortcutPressTime，重置次数");
                    }

                    // The first press of a run records its time and posts a message with what 3001
                    // to the app handler after the same longLimit delay; the handler decides what
                    // that message does.
                    if (count == 0) {
                        //保存时间，延时后重置计数
                        MyApplication.instance.lastPressTime = currTime;
                        Message msg = new Message();
                        msg.what = 3001;
                        MyApplication.instance.handler.sendMessageDelayed(msg, settings.longLimit * 60 * 1000);
                    } else {
                        // Once count reaches shortLimit, a 6003 message with the limit text is
                        // sent and the press is not counted; with shortLimit 3 the fourth press in
                        // a window is refused. The first press of a run skips this check, so it is
                        // accepted even with shortLimit 0.
                        if (count < settings.shortLimit) {
                            //未达到次数上限
                        } else {
                            Log.d("landavel_log", "smallAppDoShortcutAction,shortcutPressTime，超出次数");
                            Handler mHandler = MyApplication.instance.handler;
                            Message msg = mHandler.obtainMessage(6003);
                            msg.obj = mContext.getResources().
                                    getString(R.string.shortcut_more_than_max_count);
                            mHandler.sendMessage(msg);
                            return;
                        }
                    }

                    // An accepted press raises both the window count and a running total, each
                    // stored in the intercept preferences; setReportInfo reads back only the
                    // total.
                    count = count + 1;
                    //shortcut_short_count
                    MyApplication.instance.shortcutPressCount = count;
                    AppUtils.putPrefInt(mContext, "intercept", "short_shortcut_count", count);
                    MyApplication.instance.shortcutTotalCount = MyApplication.instance.shortcutTotalCount + 1;
                    int tmpCount = MyApplication.instance.shortcutTotalCount;
                    AppUtils.putPrefInt(mContext, "intercept", "short_shortcut_total_count", tmpCount);
                    Log.d("landavel_log", "smallAppDoShortcutAction,SHORTCUT_SHORT_TYPE，执行");
                    // warnTime is used as seconds here: the 6003 message text shows it, and the
                    // timer gets warnTime*1000 ms, so 30 gives 30000 ms.
                    long settingStartTime = settings.warnTime;
                    Handler mHandler = MyApplication.instance.handler;
                    Message msg = mHandler.obtainMessage(6003);
                    msg.obj = "临时解锁" + settingStartTime + "秒钟";
                    mHandler.sendMessage(msg);
                    ShortcutTimer timer = new ShortcutTimer(mContext,
                            settingStartTime*1000,mode);
                    MyApplication.instance.deviceEnabled = true;
                }
                else {
                    // Long presses use the device's database rules and need at least one stored
                    // rule; otherwise nothing happens and no message is shown.
                    ArrayList<ShortcutRecord> settings = DbManager.queryShortcuts(dev.number);
                    boolean isbRepeat = false;
                    Long currTime = MyApplication.instance.currentTime;
                    if(settings.size()>0){
                        // The first rule that matches both today's bit and its time window is
                        // used. rule.switchOn is not consulted in this loop.
                        for (int j = 0; j < settings.size(); j++) {
                            ShortcutRecord rule = settings.get(j);
                            int settingDays = rule.week;
                            int todayBit = CommonUtils.getRepeatFlagBit(currentDayOfWeek);
                            int count = rule.pressCount;
                            Log.d("landavel_log", "smallAppDoShortcutAction,getLongPressCount:" + count);
                            Log.d("landavel_log", "smallAppDoShortcutAction,getTotalCount:" + rule.totalCount);
                            if ((settingDays & todayBit) > 0) {
                                //在星期重复范围内
                                Date startTime = new Date(System.currentTimeMillis());
                                Date stopTime = new Date(System.currentTimeMillis());
                                startTime.setHours(rule.startHour);
                                startTime.setMinutes(rule.startMinute);
                                startTime.setSeconds(0);
                                stopTime.setHours(rule.endHour);
                                stopTime.setMinutes(rule.endMinute);
                                stopTime.setSeconds(0);
                                if ((currTime >= startTime.getTime() &&
                                        currTime <= stopTime.getTime())) {
                                    Log.d("landavel_log", "smallAppDoShortcutAction,shortcutPressTime，执行");
                                    //并记录次数和当前时间
                                    count = count + 1;
                                    rule.pressCount = count;
                                    DbManager.updateShortcutNode(rule);
                                    // Today's rows are read before the new row is inserted, so an
                                    // empty result means no earlier press was logged today.
                                    ArrayList<UsageLog> shortcutLogs = DbManager.queryTodayShortcuts();
                                    SimpleDateFormat ticksFormat =
                                            new SimpleDateFormat("HH:mm");
                                    Date date =
                                            new Date(MyApplication.instance.currentTime);
                                    String curDateStr = ticksFormat.format(date);
                                    int settingStartTime = rule.duration;
                                    //保存数据
                                    Log.i("landavel_db","insertShortcutNode");
                                    // Each accepted press adds a row to t_today_shortcut holding
                                    // the HH:mm time and the rule's duration.
                                    SQLiteDatabase db = DbManager.db;
                                    ContentValues values = new ContentValues();
                                    values.put("date", curDateStr);
                                    values.put("time", settingStartTime);
                                    db.insert("t_today_shortcut", null, values);
                                    // When no earlier rows were found, a per-date row is inserted
                                    // with pressCount 1; otherwise the row for the current MM-dd
                                    // is looked up and updated, or inserted if it is missing.
                                    if (shortcutLogs.size() == 0) {
                                        ticksFormat = new SimpleDateFormat("MM-dd");
                                        String currDateStr = ticksFormat.format(date);
                                        Log.i("landavel_db", "insertShortcutDateDataNode");
                                        ContentValues values1 = new ContentValues();
                                        values1.put("date", currDateStr);
                                        values1.put("time", settingStartTime);
                                        values1.put("pressCount", 1);

                                        db.insert("t_date_shortcut", null, values1);

                                    } else {
                                        ticksFormat = new SimpleDateFormat("MM-dd");
                                        String currDateStr = ticksFormat.format(date);
                                        Cursor cursor = db.query("t_date_shortcut",
                                                new String[]{"_id", "date", "time", "pressCount"},
                                                "date=?",
                                                new String[]{currDateStr}, null, null, "_id ASC");
                                        ArrayList<UsageRecord> logs = DbManager.cursorToDateShortcuts(cursor);
                                        if (logs.size() > 0) {
                                            UsageRecord log = logs.get(0);
                                            // In UsageRecord, seconds holds the press count and
                                            // count the summed durations, as the columns written
                                            // below show; a row at 2 presses and 50 becomes 3 and
                                            // 80 for a rule with duration 30.
                                            log.seconds += 1;
                                            log.count += settingStartTime;
                                            Log.i("landavel_db", "updateTodayShortcutNode,name:" + log.recordId);
                                            SQLiteDatabase db1 = DbManager.db;
                                            ContentValues values1 = new ContentValues();
                                            values1.put("date", log.date);
                                            values1.put("time", log.count);
                                            values1.put("pressCount", log.seconds);
                                            String name = Integer.toString(log.recordId);
                                            db1.update("t_date_shortcut", values1, "_id= ?", new String[]{name});
                                        }
                                        else {
                                            Log.i("landavel_db", "insertShortcutDateDataNode");
                                            ContentValues values1 = new ContentValues();
                                            values1.put("date", currDateStr);
                                            values1.put("time", settingStartTime);
                                            values1.put("pressCount", 1);
                                            db.insert("t_date_shortcut", null, values1);
                                        }

                                    }
                                    isbRepeat = true;
                                    break;
                                }
                                else{
                                    Log.d("landavel_log", "smallAppDoShortcutAction,shortcutPressTime，非有效期内");
                                }
                            }
                            else {
                                Log.d("landavel_log", "smallAppDoShortcutAction,shortcutPressTime，非周期内");
                            }
                        }
                        // When no rule matched today's day and time window, a 6003 message with
                        // the not-allowed-now text is sent.
                        if(isbRepeat==false){
                            //该设置没有找到重复范围内的
                            Handler mHandler = MyApplication.instance.handler;
                            Message msg = mHandler.obtainMessage(6003);
                            msg.obj = mContext.getResources().
                                    getString(R.string.the_time_not_use_shortcut);
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化默认快捷方式规则
     */
    public static void initDefaultShortcutRules(Context context, String key) {
        // The defaults are inserted only when the key has no rules yet, so repeated calls do not
        // duplicate them; the three rules are added in this order.
        if(DbManager.queryShortcuts(key).size() == 0) {
            DbManager.insertShortcutNode(key, new ShortcutRecord(
                    context.getResources().getString(R.string.shortcut_lunch_time),
                    69905,
                    12, 13, 0, 0, 20, 1, 30));
            DbManager.insertShortcutNode(key, new ShortcutRecord(
                    context.getResources().getString(R.string.shortcut_sleep_before_time),
                    69905,
                    20, 21, 0, 0, 30, 1, 30));
            DbManager.insertShortcutNode(key, new ShortcutRecord(
                    context.getResources().getString(R.string.shortcut_weekend_time),
                    17825792,
                    8, 22, 0, 0, 30, 3, 30));
        }
    }

    /** A press window the board reported has started: refreshes the statistics snapshot. */
    public static void saveShortcutRecord(Context context) throws JSONException {
        // All statistics are re-read from the preferences and the database, so the snapshot shows
        // whatever counts were stored before this call.
        setReportInfo(context);
    }

    /** A long-press window the board reported (mode 1) is counted like doShortcutAction counts one. */
    public static void updateShortcutState(Context context, int mode) throws JSONException {
        // Other modes do nothing. The pre-increment raises the in-memory counter and stores the
        // new value; no totalCount check is made and no timer starts here.
        if (mode == 1) {
            AppUtils.putPrefInt(context, "intercept", "long_shortcut_count", ++MyApplication.instance.longShortcutCount);
        }
    }
}
