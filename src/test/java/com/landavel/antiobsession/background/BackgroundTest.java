package com.landavel.antiobsession.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.widget.TextView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.board.LockBoard;
import com.landavel.antiobsession.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.data.AppUtils;
import app.db.DbManager;
import app.model.ShortcutItem;
import app.util.CommonUtils;

/** The background part: boot start, screen monitor, day reset, server status poll. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void endRun() {
        Host.stopServices();
        TimeZone.setDefault(zone);
    }

    /** The phone's zone puts the present at that hour. */
    private static void localTime(int hour) {
        long offset = Math.floorMod(hour * 3600000L - Math.floorMod(System.currentTimeMillis(), DAY) + DAY / 2, DAY) - DAY / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "host"));
    }

    @Test
    public void bootStartsTheServices() {
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList(".service.CounterService", ".service.MonitorScreenService",
                ".service.STM32Service", ".service.PhoneListenService"), started);
    }

    /** The longest session is kept until the app clock reaches the next day (the phone's zone puts it at 23:00). */
    @Test
    public void newDayClearsTheCounters() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        localTime(23);
        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        Host.broadcast(Intent.ACTION_SCREEN_ON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        Host.broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(app.maxUseTime >= 29 * 60 * 1000L);
        assertEquals(app.maxUseTime, AppUtils.getPrefLong(app, "time", "maxUseTime"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(100));
        assertEquals(0, app.maxUseTime);
        assertEquals(0, AppUtils.getPrefLong(app, "time", "maxUseTime"));
    }

    /** Days are told apart by date: the same weekday a week later is another day. */
    @Test
    public void sameDayMeansSameDate() {
        long t = System.currentTimeMillis();
        assertFalse(CommonUtils.isSameDay(t, t + 7 * DAY));
        assertFalse(CommonUtils.isSameDay(t, t + DAY));
        assertTrue(CommonUtils.isSameDay(t, t));
    }

    /** The hourly poll reads this phone's host tags from the server: lostStatus yes turns the lost-lock scene on. */
    @Test
    public void serverLostStatusTurnsLostLockOn() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        String number = "13800000001";
        phone(app, number, R.string.scene_lose_lock_setting_txt);
        String token = rpc("user.login", new JSONObject().put("user", "Admin").put("password", "zabbix"), null).getString("result");
        rpc("host.create", new JSONObject().put("host", number)
                .put("tags", new JSONArray().put(new JSONObject().put("tag", "lostStatus").put("value", "yes"))), token);

        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        Host.broadcast(Intent.ACTION_SCREEN_ON);
        await(() -> app.mqttResult != null, Duration.ofSeconds(10)); // the ticks log in to the server
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        await(() -> lostLockOn(app, number), Duration.ZERO);
    }

    /** With the board connected and registered, use time counts while the screen is on and shows on the home tab. */
    @Test
    public void useTimeCountsWhileTheScreenIsOn() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        localTime(12);
        phone(app, "13800000002", R.string.scene_shortcut_key_setting_txt);
        LockBoard board = new LockBoard();
        board.registered = true;
        LockBoard.attached = board;
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(board.device, true);
        Activity main = Host.launch();
        Host.runServices();
        Host.broadcast(Intent.ACTION_SCREEN_ON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Host.broadcast(Intent.ACTION_SCREEN_OFF);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4)); // the home tab refreshes every 200 s
        String shown = ((TextView) main.findViewById(R.id.anti_addiction_time_tv)).getText().toString();
        assertTrue(app.antiAddictionTime >= 4 * 60 * 1000L);
        assertEquals(CommonUtils.formatDurationClock(app.antiAddictionTime, true, true), shown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(shown, ((TextView) main.findViewById(R.id.anti_addiction_time_tv)).getText().toString());
    }

    /** The call state goes to the board: ringing counts as in a call, hanging up ends it. */
    @Test
    public void callStateGoesToTheBoard() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        LockBoard board = Host.attachBoard();
        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        await(() -> board.call && app.inCall, Duration.ZERO);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        await(() -> !board.call && !app.inCall, Duration.ZERO);
    }

    /** The phone's own device with one scene, bound to the board (its title is the board's hardware code). */
    private static void phone(MyApplication app, String number, int scene) throws Exception {
        AppUtils.putPrefString(app, "setting", "privacy_agreed", "1");
        AppUtils.putPrefString(app, "account", "number", number);
        ShortcutItem phone = new ShortcutItem(number, number, 2, 0, "4c423031", "");
        phone.items = new ArrayList<>(Arrays.asList(app.getString(scene)));
        DbManager.insertDevNode(phone);
        app.reloadDevices();
        app.makeDevSceneInfo(number);
    }

    private static void await(BooleanSupplier done, Duration step) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }

    private static boolean lostLockOn(MyApplication app, String number) {
        return app.getSceneData(number, app.getString(R.string.scene_lose_lock_setting_txt)).valid;
    }

    private static JSONObject rpc(String method, JSONObject params, String auth) throws Exception {
        JSONObject body = new JSONObject().put("jsonrpc", "2.0").put("method", method).put("params", params).put("id", 1);
        if (auth != null) body.put("auth", auth);
        return new JSONObject(AppUtils.postJsonRpc(AppUtils.RPC_URL, body.toString())).getJSONObject("message");
    }
}
