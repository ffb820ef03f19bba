package com.landavel.antiobsession.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.data.AppUtils;
import app.db.DbManager;
import app.model.ShortcutItem;
import app.util.CommonUtils;

/** The background part: boot start, screen monitor, day reset, server status poll. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private static final long DAY = 24 * 3600 * 1000L;

    @After
    public void endRun() {
        Host.stopServices();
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
        TimeZone zone = TimeZone.getDefault();
        long offset = Math.floorMod(23 * 3600000L - Math.floorMod(System.currentTimeMillis(), DAY) + DAY / 2, DAY) - DAY / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "host"));
        try {
            Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
            Host.broadcast(Intent.ACTION_SCREEN_ON);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
            Host.broadcast(Intent.ACTION_SCREEN_OFF);
            assertTrue(app.maxUseTime >= 29 * 60 * 1000L);
            assertEquals(app.maxUseTime, AppUtils.getPrefLong(app, "time", "maxUseTime"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(100));
            assertEquals(0, app.maxUseTime);
            assertEquals(0, AppUtils.getPrefLong(app, "time", "maxUseTime"));
        } finally {
            TimeZone.setDefault(zone);
        }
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
        AppUtils.putPrefString(app, "account", "number", number);
        ShortcutItem phone = new ShortcutItem(number, number, 2, 0, "idmi", "");
        phone.items = new ArrayList<>(Arrays.asList(app.getString(R.string.scene_lose_lock_setting_txt)));
        DbManager.insertDevNode(phone);
        app.reloadDevices();
        app.makeDevSceneInfo(number);
        String token = rpc("user.login", new JSONObject().put("user", "Admin").put("password", "zabbix"), null).getString("result");
        rpc("host.create", new JSONObject().put("host", number)
                .put("tags", new JSONArray().put(new JSONObject().put("tag", "lostStatus").put("value", "yes"))), token);

        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        Host.broadcast(Intent.ACTION_SCREEN_ON);
        for (int i = 0; i < 70 && !lostLockOn(app, number); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            Thread.sleep(50);
        }
        assertNotNull(app.mqttResult);
        assertTrue(lostLockOn(app, number));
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
