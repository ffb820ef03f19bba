/*
 * Tests the phone's MQTT message handling end to end. A second Paho client plays the other phone
 * of the account: it publishes JSON to this phone's topic "mqtt"+OWN and gathers replies from its
 * own topic into inbox. The @Before signs in, launches the app and starts services, then repeats a
 * request until a requestAck proves this phone is subscribed, and drains the inbox so each test
 * sees only its own replies. Tests send a message, await the typed reply, and check the database,
 * preferences, dialogs, board state or events that follow. Tests that need this phone bound call
 * bind first.
 */
package com.landavel.antiobsession.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.widget.TextView;
import android.database.Cursor;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.device.CheckDevReportActivity;
import com.landavel.antiobsession.board.LockBoard;
import com.landavel.antiobsession.host.Host;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.db.DbManager;
import app.event.MessageEvent;
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.model.UsageLog;
import app.model.UsageStats;
import app.util.RuleJsonCodec;

/** Another phone of the account talks to this phone's MyMqttService through mosquitto on 127.0.0.1:1883. */
@RunWith(RobolectricTestRunner.class)
public class MqttRemoteTest {
    /**
     * OTHER reuses OWN's eight random digits with prefix 139, so the two numbers always differ and
     * only in their prefix.
     */
    final String OWN = "138" + (10000000 + new Random().nextInt(90000000)), OTHER = "139" + OWN.substring(3); // new client ids and topics for each test
    /**
     * The Paho callback thread fills this queue and await drains it on the test thread; the
     * blocking queue carries messages safely between the two.
     */
    final BlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();
    MqttClient other;

    @Before
    public void start() throws Exception {
        Host.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("privacy_agreed", "1").commit();
        Host.app().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("name", "小明")
                .putString("number", OWN).putString("host_id", "10101").commit();
        Host.launch();
        Host.runServices();
        // Adding nanoTime to the client id keeps successive connections from sharing an id;
        // MemoryPersistence keeps nothing on disk between runs.
        other = new MqttClient("tcp://127.0.0.1:1883", "mqtt" + OTHER + System.nanoTime(), new MemoryPersistence());
        other.connect();
        // The subscription uses QoS 2, and every payload is decoded as UTF-8 text into a
        // JSONObject before it is queued.
        other.subscribe("mqtt" + OTHER, 2, (topic, m) -> inbox.add(new JSONObject(new String(m.getPayload(), "UTF-8"))));
        JSONObject ack = null;
        // The loop makes at most 20 tries of 500 ms each, about ten seconds in all.
        for (int i = 0; i < 20 && ack == null; i++) { // until this phone has subscribed to its topic
            send(new JSONObject().put("msgType", "request").put("number", OTHER));
            ack = await("requestAck", 500);
        }
        // If no ack ever came, ack is null and getString throws, which fails the setup.
        assertEquals(OWN, ack.getString("number"));
        // The pause and idle happen before clearing, so late acks to the extra requests sent while
        // waiting are discarded instead of being seen by a test.
        Thread.sleep(300);
        Host.idle();
        inbox.clear();
    }

    @After
    public void stop() throws Exception {
        // other is null when setup failed before the client was created.
        if (other != null) other.disconnect();
        Host.destroyActivities();
        Host.stopServices();
    }

    /** The other phone (the host, type 1) sends the account's device list, with this phone (and its board's code) in it as the given type. */
    void bind(int ownType) throws Exception {
        waitFor(() -> !MyApplication.instance.userName.isEmpty()); // the board has told its code
        // The application's device list is swapped only around buildSetDevice and then restored.
        // The message therefore carries both phones, with this phone's entry using userName as its
        // board code, while local state is changed only by this phone handling the message.
        ArrayList<ShortcutItem> mine = MyApplication.instance.devices;
        MyApplication.instance.devices = new ArrayList<>(Arrays.asList(new ShortcutItem("爸爸", OTHER, 1, 0, "", ""),
                new ShortcutItem("小明", OWN, ownType, 0, MyApplication.instance.userName, "")));
        JSONObject setDevice = RuleJsonCodec.buildSetDevice(OTHER);
        MyApplication.instance.devices = mine;
        send(setDevice);
        // After the ack, the database must hold both devices taken from the message.
        assertEquals(OWN, await("setDeviceAck", 5000).getString("number"));
        assertEquals(2, DbManager.queryAllDevNodes().size());
    }

    void send(JSONObject message) throws Exception {
        // The message is published with QoS 2 and is not retained.
        other.publish("mqtt" + OWN, message.toString().getBytes("UTF-8"), 2, false);
    }

    /** The next message on the other phone's topic, which must be of the given type; null after ms. */
    JSONObject await(String type, long ms) throws Exception {
        // The main looper is idled between 20 ms polls so the app's handlers can run and publish
        // replies. A message of any other type fails at once, with its text as the failure
        // message.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Host.idle();
            JSONObject m = inbox.poll(20, TimeUnit.MILLISECONDS);
            if (m != null) {
                assertEquals(m.toString(), type, m.getString("msgType"));
                return m;
            }
        }
        return null;
    }

    /**
     * This gives up silently after 5 s; callers assert the condition again afterwards to get a
     * clear failure.
     */
    static void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Host.idle();
        }
    }

    /**
     * Every row of three tables, three preference files and the device-list size are joined into
     * one string, so any change to them makes two snapshots differ.
     */
    static String snapshot() {
        StringBuilder s = new StringBuilder();
        for (String table : new String[]{"t_dev", "t_rule", "t_shortcut"}) {
            try (Cursor c = DbManager.db.rawQuery("SELECT * FROM " + table, null)) {
                while (c.moveToNext()) {
                    for (int i = 0; i < c.getColumnCount(); i++) s.append(c.getString(i)).append('|');
                }
            }
        }
        for (String prefs : new String[]{"account", "scene", "time"}) {
            s.append(Host.app().getSharedPreferences(prefs, Context.MODE_PRIVATE).getAll());
        }
        return s.append(MyApplication.instance.devices.size()).toString();
    }

    @Test
    public void unknownTypeChangesNothing() throws Exception {
        String before = snapshot();
        // lockAll gets no answer. The request sent after it acts as a marker: once its ack is
        // back, the snapshots are compared.
        send(new JSONObject().put("msgType", "lockAll").put("number", OTHER));
        send(new JSONObject().put("msgType", "request").put("number", OTHER));
        assertNotNull(await("requestAck", 5000));
        assertEquals(before, snapshot());
        // No reply for lockAll may have arrived either.
        assertTrue(inbox.isEmpty());
    }

    @Test
    public void getReportIsAnsweredWithThisPhonesStatistics() throws Exception {
        // warnTimes 4 must come back as shortShortcutCount, and the whole report must equal what
        // buildStatisticsJson gives for the same state.
        MyApplication.instance.appState.warnTimes = 4;
        send(new JSONObject().put("msgType", "getReport").put("number", OTHER));
        JSONObject reply = await("setReport", 5000);
        assertEquals(OWN, reply.getString("number"));
        assertEquals(4, reply.getJSONObject("report").getInt("shortShortcutCount"));
        assertEquals(RuleJsonCodec.buildStatisticsJson(MyApplication.instance.appState).toString(), reply.getJSONObject("report").toString());
    }

    @Test
    public void getDeviceIsAnsweredWithThisPhonesDeviceList() throws Exception {
        // Binding first as type 2 makes the device list in the reply hold both phones.
        bind(2);
        send(new JSONObject().put("msgType", "getDevice").put("number", OTHER));
        JSONObject reply = await("setDevice", 5000);
        assertEquals(OWN, reply.getString("number"));
        assertEquals(RuleJsonCodec.buildDeviceListJson().toString(), reply.getJSONObject("dev").toString());
    }

    @Test
    public void reportScreenAsksTheOtherPhoneAndShowsItsReport() throws Exception {
        // Opening the report screen for OTHER must send getReport carrying this phone's number.
        Activity screen = Host.start(new Intent(Host.app(), CheckDevReportActivity.class).putExtra("number", OTHER).putExtra("name", "爸爸"));
        assertEquals(OWN, await("getReport", 5000).getString("number"));
        // The reply sets remainTimes 7 and one usage log named 09:30 with count 60. The screen
        // must then show "7 次" and hold 1 at index 2 of today's chart.
        UsageStats stats = new UsageStats();
        stats.remainTimes = 7;
        stats.stopTimes = 2;
        UsageLog press = new UsageLog();
        press.name = "09:30";
        press.count = 60;
        stats.usageLogs.add(press);
        send(new JSONObject().put("number", OTHER).put("report", RuleJsonCodec.buildStatisticsJson(stats)).put("msgType", "setReport"));
        TextView payCount = screen.findViewById(R.id.payment_wakeup_time_tv);
        // The reply is handled asynchronously, so the text is waited for first and then asserted,
        // which gives a clear message on timeout.
        waitFor(() -> payCount.getText().toString().equals("7 次"));
        assertEquals("7 次", payCount.getText().toString());
        assertEquals(1, ((CheckDevReportActivity) screen).today_sv.values[2]);
    }

    @Test
    public void openLockIsAcknowledgedAndOpensTheBoardsLock() throws Exception {
        LockBoard board = Host.attachBoard();
        bind(2);
        // Once bound, the board is locked; openLock with state true must be acknowledged with
        // result true, and the board unlocks afterwards.
        assertTrue(board.locked);
        send(new JSONObject().put("state", true).put("msgType", "openLock"));
        assertTrue(await("openLockAck", 5000).getBoolean("result"));
        waitFor(() -> !board.locked);
        assertTrue(!board.locked);
    }

    @Test
    public void ruleDataIsConfirmedStoredAndAcknowledged() throws Exception {
        Host.attachBoard();
        bind(2);
        ArrayList<ShortcutConfig> rules = new ArrayList<>();
        // The test starts from the default rule set, keeps only the scenes with timeSettings, and
        // sets their shortLimit to 7.
        for (ShortcutConfig scene : RuleJsonCodec.parseSceneList(DbManager.queryRules("default").get(0).body)) {
            if (scene.timeSettings != null) {
                scene.timeSettings.shortLimit = 7;
                rules.add(scene);
            }
        }
        send(new JSONObject(RuleJsonCodec.sceneListToJson(Host.app(), rules)).put("msgType", "ruleData")
                .put("sender", "爸爸(" + OTHER + ")").put("modifyTime", "2026-01-02 03:04:05").put("bModify", true).put("bSend", true));
        // The first ack, with result 2, comes before the user answers. Confirming in the dialog
        // sends a second ack with result 0 and stores the rules under the account name.
        assertEquals(2, await("setRuleDataAck", 5000).getInt("result"));
        Host.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.dialog_confirm_btn).performClick();
        assertEquals(0, await("setRuleDataAck", 5000).getInt("result"));
        String stored = DbManager.queryRules("小明").get(0).body;
        // In the stored set, the scene named 快捷键 must carry the new limit of 7.
        assertEquals(7, RuleJsonCodec.findSceneByName(RuleJsonCodec.parseSceneList(stored), "快捷键").timeSettings.shortLimit);
        assertTrue(!confirm.isShowing());
    }

    /** Rule data holding only the hide-app scene, confirmed on a phone whose board is activated, is stored and acknowledged as well. */
    @Test
    public void ruleDataWithoutTheShortcutSceneIsStoredOnAnActivatedBoard() throws Exception {
        // A board marked registered is attached by hand and announced with a USB attach broadcast,
        // instead of through attachBoard.
        LockBoard board = new LockBoard();
        board.registered = true;
        LockBoard.attached = board;
        shadowOf(Host.app().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(board.device, true);
        Host.app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, board.device));
        Host.runServices();
        // The test waits up to 5 s for timeLimitReached before binding.
        waitFor(() -> MyApplication.instance.timeLimitReached);
        bind(2);
        ArrayList<ShortcutConfig> rules = new ArrayList<>();
        for (ShortcutConfig scene : RuleJsonCodec.parseSceneList(DbManager.queryRules("default").get(0).body)) {
            // Only the scene with index 2 is sent, marked valid; the stored set must then hold a
            // valid scene of type 2.
            if (scene.index == 2) {
                scene.valid = true;
                rules.add(scene);
            }
        }
        send(new JSONObject(RuleJsonCodec.sceneListToJson(Host.app(), rules)).put("msgType", "ruleData")
                .put("sender", "爸爸(" + OTHER + ")").put("modifyTime", "2026-01-02 03:04:05").put("bModify", true).put("bSend", true));
        assertEquals(2, await("setRuleDataAck", 5000).getInt("result"));
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        assertEquals(0, await("setRuleDataAck", 5000).getInt("result"));
        String stored = DbManager.queryRules("小明").get(0).body;
        assertTrue(RuleJsonCodec.findSceneByType(RuleJsonCodec.parseSceneList(stored), 2).valid);
    }

    /** Rule data with the lost-lock scene reaches a phone that holds no device record of its own: it is acknowledged as taken. */
    @Test
    public void ruleDataWithoutThisPhonesDeviceIsAcknowledged() throws Exception {
        Host.attachBoard();
        ArrayList<ShortcutConfig> rules = new ArrayList<>();
        for (ShortcutConfig scene : RuleJsonCodec.parseSceneList(DbManager.queryRules("default").get(0).body)) {
            // Only the scene whose mode matches the lost-lock setting string is kept. bind is not
            // called, so this phone holds no device record, and bModify and bSend are absent. The
            // single ack must carry result 3.
            if (scene.mode.equals(Host.app().getString(R.string.scene_lose_lock_setting_txt))) rules.add(scene);
        }
        send(new JSONObject(RuleJsonCodec.sceneListToJson(Host.app(), rules)).put("msgType", "ruleData")
                .put("sender", "爸爸(" + OTHER + ")").put("modifyTime", "2026-01-02 03:04:05"));
        JSONObject ack = await("setRuleDataAck", 5000);
        assertNotNull(ack);
        assertEquals(3, ack.getInt("result"));
    }

    /** Shortcut rules reach a phone that holds the other phone's device but none of its own: the user's confirmation is acknowledged. */
    @Test
    public void ruleDataConfirmedWithoutThisPhonesDeviceIsAcknowledged() throws Exception {
        Host.attachBoard();
        // Only the other phone's row is stored and reloaded into the in-memory list. The ack still
        // goes from 2 to 0 across the user's confirmation.
        DbManager.insertDevNode(new ShortcutItem("爸爸", OTHER, 1, 0, "", ""));
        MyApplication.instance.reloadDevices();
        ArrayList<ShortcutConfig> rules = new ArrayList<>();
        for (ShortcutConfig scene : RuleJsonCodec.parseSceneList(DbManager.queryRules("default").get(0).body)) {
            if (scene.timeSettings != null) rules.add(scene);
        }
        send(new JSONObject(RuleJsonCodec.sceneListToJson(Host.app(), rules)).put("msgType", "ruleData")
                .put("sender", "爸爸(" + OTHER + ")").put("modifyTime", "2026-01-02 03:04:05"));
        assertEquals(2, await("setRuleDataAck", 5000).getInt("result"));
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        assertEquals(0, await("setRuleDataAck", 5000).getInt("result"));
    }

    /**
     * This EventBus subscriber records whether any refresh_dev event has arrived. The flag is
     * volatile because it may be set on a thread other than the one polling it in waitFor.
     */
    public static class Refreshes {
        volatile boolean devices;

        @Subscribe
        public void on(MessageEvent e) {
            // The |= keeps the flag true once set, and events with other actions leave it
            // unchanged.
            devices |= "refresh_dev".equals(e.action);
        }
    }

    /** A number change for a number this phone does not hold is still carried out: the device screens are told to refresh. */
    @Test
    public void changePhoneOfANumberNotHeldStillRefreshes() throws Exception {
        Refreshes refreshes = new Refreshes();
        EventBus.getDefault().register(refreshes);
        try {
            // Neither number belongs to the account or to any stored device.
            send(new JSONObject().put("msgType", "changePhone").put("orgNumber", "13700000000").put("newNumber", "13700000001"));
            waitFor(() -> refreshes.devices);
            assertTrue(refreshes.devices);
        } finally {
            // Unregistering in finally keeps this subscriber off the default bus for later tests,
            // even when the assertion fails.
            EventBus.getDefault().unregister(refreshes);
        }
    }
}
