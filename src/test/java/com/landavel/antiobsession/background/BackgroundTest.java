/*
 * Robolectric tests drive the app's background work through system broadcasts and the main looper:
 * boot starts the services, screen on and off count use time, the date change clears counters, an
 * hourly server poll switches the lost-lock scene, and the lost-lock overlay and study-mode lock
 * screen come and go. Most tests build their state in a fixed order. First phone() stores the
 * account and its device row, then a registered LockBoard is attached and offered as a permitted
 * USB device, and last boot and screen-on broadcasts start the services. Time moves in two ways:
 * idling the main looper for a span, or await(), which polls a condition against real time while
 * stepping the looper. localTime swaps the JVM default zone, and endRun puts it back.
 */
package com.landavel.antiobsession.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.board.LockBoard;
import com.landavel.antiobsession.host.Host;
import com.landavel.antiobsession.service.LockScreenService;
import com.landavel.antiobsession.view.SlideLockView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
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
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.util.RuleJsonCodec;
import app.util.CommonUtils;

/** The background part: boot start, screen monitor, day reset, server status poll. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * 86,400,000 ms; localTime does its arithmetic modulo this.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Captured when the test instance is built, before any test calls localTime, so endRun can
     * restore the zone the JVM started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Runs after every test: activities and services are torn down, then the JVM-wide default zone
     * is put back, since a zone set by localTime would otherwise carry into the next test.
     */
    @After
    public void endRun() {
        Host.destroyActivities();
        Host.stopServices();
        TimeZone.setDefault(zone);
    }

    /** The phone's zone puts the present at that hour. */
    private static void localTime(int hour) {
        // Target hour minus the time already past midnight UTC, folded into [-12 h, +12 h) by
        // adding half a day before floorMod and taking it off after. Example: at 10:37 UTC with
        // hour 23, 23:00 − 10:37 = 12:23, +12 h = 24:23, mod 24 h = 0:23, −12 h = −11:37, and
        // 10:37 − 11:37 gives local 23:00. The local clock lands on the start of the hour.
        long offset = Math.floorMod(hour * 3600000L - Math.floorMod(System.currentTimeMillis(), DAY) + DAY / 2, DAY) - DAY / 2;
        // The offset is at most twelve hours in ms, so the int cast loses nothing.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "host"));
    }

    @Test
    public void bootStartsTheServices() {
        // Boot completed goes to the app's receiver; idle lets it run before the started-service
        // queue is read.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        List<String> started = new ArrayList<>();
        // Drains the shadow's queue of started services in start order; getShortClassName gives
        // names relative to the app package, hence the leading dots.
        for (Intent i; (i = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getShortClassName());
        }
        // The lists are compared element by element, so the four services must start in exactly
        // this sequence.
        assertEquals(Arrays.asList(".service.CounterService", ".service.MonitorScreenService",
                ".service.STM32Service", ".service.PhoneListenService"), started);
    }

    /** The longest session is kept until the app clock reaches the next day (the phone's zone puts it at 23:00). */
    @Test
    public void newDayClearsTheCounters() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        // Local 23:00, so the 30 min session below ends before midnight and the later 100 min idle
        // crosses it.
        localTime(23);
        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        Host.broadcast(Intent.ACTION_SCREEN_ON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        Host.broadcast(Intent.ACTION_SCREEN_OFF);
        // One minute of slack under the 30 idled minutes allows for where the counting ticks fall.
        assertTrue(app.maxUseTime >= 29 * 60 * 1000L);
        // The in-memory value must match the copy stored in prefs file "time" under "maxUseTime".
        assertEquals(app.maxUseTime, AppUtils.getPrefLong(app, "time", "maxUseTime"));
        // 23:30 plus 100 min is 01:10 the next day, so the day reset must have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(100));
        assertEquals(0, app.maxUseTime);
        // The stored copy is cleared too, so a restart would not bring yesterday's value back.
        assertEquals(0, AppUtils.getPrefLong(app, "time", "maxUseTime"));
    }

    /** The phone asleep for a week: on waking the app clock is set again from the system clock, and the same weekday a week later is another day. The host gives that clock: the app's classes are instrumented, so their System.currentTimeMillis is Robolectric's clock, set to the present before the app starts. */
    @Test
    @Config(instrumentedPackages = {"com.landavel.antiobsession", "app"})
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void weekLaterClearsTheCountersToo() throws Exception {
        // Robolectric's clock is set to the real present before the lazily loaded application
        // exists, so the instrumented app code starts from today's time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Noon keeps the session and the week's jump far from midnight, so only the date change
        // can clear the counter.
        localTime(12);
        // With lazy loading the application is created only here, after the clock and zone are in
        // place.
        MyApplication app = (MyApplication) Host.app();
        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        Host.broadcast(Intent.ACTION_SCREEN_ON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        Host.broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(app.maxUseTime >= 29 * 60 * 1000L);
        // Seven days on is the same weekday and the same hour; only the date differs.
        ShadowSystemClock.advanceBy(Duration.ofDays(7));
        // Ten seconds of looper time lets the app's periodic work see the jumped clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, app.maxUseTime);
    }

    /** The hourly poll reads this phone's host tags from the server: lostStatus yes turns the lost-lock scene on. */
    @Test
    public void serverLostStatusTurnsLostLockOn() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        String number = "13800000001";
        // The phone's device carries the lost-lock scene, whose valid flag the poll is expected to
        // set.
        phone(app, number, R.string.scene_lose_lock_setting_txt);
        // Logs in to the JSON-RPC server through the app's own post helper; the session token is
        // the string under result.
        String token = rpc("user.login", new JSONObject().put("user", "Admin").put("password", "zabbix"), null).getString("result");
        // Creates a host named by the phone number with tag lostStatus=yes, which the poll reads
        // for this number.
        rpc("host.create", new JSONObject().put("host", number)
                .put("tags", new JSONArray().put(new JSONObject().put("tag", "lostStatus").put("value", "yes"))), token);

        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        Host.broadcast(Intent.ACTION_SCREEN_ON);
        // Steps the looper 10 s per pass until mqttResult is set, so the login is done before the
        // hour is idled.
        await(() -> app.mqttResult != null, Duration.ofSeconds(10)); // the ticks log in to the server
        // One hour of looper time brings the hourly poll due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // A zero step runs only what is already due while real time passes, so work finishing off
        // the main thread can post back and run.
        await(() -> lostLockOn(app, number), Duration.ZERO);
    }

    /** With the board connected and registered, use time counts while the screen is on and shows on the home tab. */
    @Test
    public void useTimeCountsWhileTheScreenIsOn() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        // Noon keeps the 5 min session inside one day, so no day reset interferes.
        localTime(12);
        // This device carries the shortcut-key scene instead of lost-lock.
        phone(app, "13800000002", R.string.scene_shortcut_key_setting_txt);
        LockBoard board = new LockBoard();
        board.registered = true;
        LockBoard.attached = board;
        // The registered board is the one to attach and is offered as a USB device with permission
        // already granted.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(board.device, true);
        // The main activity must be up for the home tab's time text to be read below.
        Activity main = Host.launch();
        Host.runServices();
        Host.broadcast(Intent.ACTION_SCREEN_ON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Host.broadcast(Intent.ACTION_SCREEN_OFF);
        // 240 s exceeds the 200 s refresh, so at least one refresh runs after the screen went off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4)); // the home tab refreshes every 200 s
        String shown = ((TextView) main.findViewById(R.id.anti_addiction_time_tv)).getText().toString();
        // At least 4 of the 5 screen-on minutes must have counted.
        assertTrue(app.antiAddictionTime >= 4 * 60 * 1000L);
        // The text must be the counter as formatDurationClock renders it with both flags true.
        assertEquals(CommonUtils.formatDurationClock(app.antiAddictionTime, true, true), shown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // Another 4 min with the screen off, past another refresh, must leave the text unchanged:
        // counting stops while the screen is off.
        assertEquals(shown, ((TextView) main.findViewById(R.id.anti_addiction_time_tv)).getText().toString());
    }

    /** The call state goes to the board: ringing counts as in a call, hanging up ends it. */
    @Test
    public void callStateGoesToTheBoard() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        // The returned board records the call state the app sends it.
        LockBoard board = Host.attachBoard();
        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        // Ringing alone, with a caller number, must mark both the app and the board as in a call;
        // no off-hook state is needed.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        await(() -> board.call && app.inCall, Duration.ZERO);
        // Idle with no number must clear the flag on both.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        await(() -> !board.call && !app.inCall, Duration.ZERO);
    }

    /** The lost-lock alert with the scene's lock-screen option on puts the overlay over the phone; sliding it to the end takes it away (it comes back 1 s later) and opens the settings; screen off ends it. */
    @Test
    public void lostLockShowsLockScreenThatSlidesAway() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        String number = "13800000003";
        phone(app, number, R.string.scene_lose_lock_setting_txt);
        ShortcutConfig lost = app.getSceneData(number, app.getString(R.string.scene_lose_lock_setting_txt));
        // The chained assignment sets valid and lockOptions.showIcon both to true.
        lost.valid = lost.lockOptions.showIcon = true; // the scene editor's switch and its lock-screen toggle, stored as it stores them
        // The whole scene list is written back to the DB as JSON under the number, so the services
        // read the switched-on scene.
        DbManager.updateRuleData(number, RuleJsonCodec.sceneListToJson(app, app.getSceneList(number)));
        LockBoard board = new LockBoard();
        board.registered = true;
        LockBoard.attached = board;
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(board.device, true);
        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        Host.broadcast(Intent.ACTION_SCREEN_ON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Host.runServices();
        // Polls for up to 15 s of real time; each pass runs a second of looper time and any
        // started services until a window overlay exists.
        for (long end = System.currentTimeMillis() + 15000; overlays().isEmpty(); Host.runServices()) { // the board's start-up runs on its own threads
            assertTrue("no lock screen", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The most recently added view is taken as the lock screen.
        View overlay = overlays().get(overlays().size() - 1);
        SlideLockView rail = overlay.findViewById(R.id.slide_rail);
        // Touches run along the rail's vertical middle.
        float y = rail.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down on the slider's centre, then move and up at the rail's full width, so the slide
        // reaches the end within 200 ms of event time.
        rail.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rail.slider.getWidth() / 2f, y, 0));
        rail.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, rail.getWidth(), y, 0));
        rail.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, rail.getWidth(), y, 0));
        // Reaching the end removes the overlay from the window manager at once.
        assertFalse(overlays().contains(overlay));
        // The slide also queues the accessibility settings screen as the next started activity.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second later the same view instance is back.
        assertTrue(overlays().contains(overlay));
        Host.broadcast(Intent.ACTION_SCREEN_OFF);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Screen off must make the service stop itself within a second.
        assertTrue(shadowOf(LockScreenService.instance).isStoppedBySelf());
    }

    /** With the board attached and no t_dev row under this phone's number, the lost-lock alert still comes back a minute later. */
    @Test
    public void lostLockAlertComesBackAMinuteLater() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        // Only the account number is stored; phone() is not called, so no device row exists for
        // it.
        AppUtils.putPrefString(app, "account", "number", "13800000004");
        Host.attachBoard();
        // The alert flag is set by hand and the handler message sent directly, without the server
        // poll.
        app.lostLockAlert = true;
        app.handler.sendEmptyMessage(6001);
        Host.idle();
        assertEquals(1, alerts(app, R.string.lost_lock_show_info));
        // Sixty seconds of looper time brings the repeat; alerts counts every recorded dialog, so
        // the first one is included in the 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(2, alerts(app, R.string.lost_lock_show_info));
    }

    /** This phone unbound while the board is in lost mode: lost mode ends on the board and its end is shown once. */
    @Test
    public void lostLockEndsOnceWhenThePhoneIsUnbound() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        String number = "13800000005";
        // The board is already in lost mode before the row is removed.
        LockBoard board = lostLockOnTheBoard(app, number);
        // Deletes the phone's device row by its id, then reloads so the app no longer finds the
        // binding.
        DbManager.deleteDevNode(AppUtils.findDevByNumber(number).getId());
        app.reloadDevices();
        // A minute of looper time lets the app act on the missing binding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(board.lost);
        // Exactly one close alert: later checks must not show it again.
        assertEquals(1, alerts(app, R.string.close_lost_lock_show_info));
    }

    /** The board reports the account unmatched while in lost mode: lost mode ends, and comes back once the phone has matched the account again. */
    @Test
    public void lostLockComesBackAfterTheAccountMatchesAgain() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        LockBoard board = lostLockOnTheBoard(app, "13800000006");
        // The test expects clearing reminderShown alone to end lost mode and later restore it.
        app.reminderShown = false; // the board's account-state reply "not matched"
        // Both waits step the looper a second at a time; lost mode must first drop and then
        // return, in that order.
        await(() -> !board.lost, Duration.ofSeconds(1));
        await(() -> board.lost, Duration.ofSeconds(1));
    }

    /** The lock screen turns the system keyguard off while it shows and gives it back when the screen goes off. */
    @Test
    public void lockScreenGivesTheKeyguardBack() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Started directly, with no lost-lock scene involved.
        app.startService(new Intent(app, LockScreenService.class));
        Host.runServices();
        // The service's own keyguard lock, read through its Robolectric shadow, which records
        // whether it is enabled.
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(LockScreenService.instance.mKeyguardLock);
        assertFalse(keyguard.isEnabled());
        Host.broadcast(Intent.ACTION_SCREEN_OFF);
        // Idle runs the screen-off handling before the lock is checked.
        Host.idle();
        assertTrue(keyguard.isEnabled());
    }

    /** Study mode started again with a later end keeps the lock screen up until that end. */
    @Test
    public void studyModeStartedAgainRunsToTheLaterEnd() throws Exception {
        MyApplication app = (MyApplication) Host.app();
        // Both starts copy this base intent; modeTime is the absolute app time at which study mode
        // ends.
        Intent study = new Intent(app, LockScreenService.class).putExtra("mode", "study");
        app.startService(new Intent(study).putExtra("modeTime", app.currentTime + 120 * 1000L));
        // The second start arrives before runServices, which delivers both in order.
        app.startService(new Intent(study).putExtra("modeTime", app.currentTime + 300 * 1000L));
        Host.runServices();
        // 150 s is past the first end (120 s) but before the later one (300 s), so the service
        // must still run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        assertFalse(shadowOf(LockScreenService.instance).isStoppedBySelf());
        // 150 + 160 = 310 s, past the 300 s end, so the service has stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(160));
        assertTrue(shadowOf(LockScreenService.instance).isStoppedBySelf());
    }

    /** A network the system lists but that is gone before its details are read is passed over. */
    @Test
    public void networkGoneBeforeItsInfoIsReadIsPassedOver() throws Exception {
        // Adds network 100 with a null NetworkInfo: the system lists it but has no details for it.
        shadowOf(Host.app().getSystemService(ConnectivityManager.class)).addNetwork(ShadowNetwork.newInstance(100), null);
        // No assertion follows; the test passes as long as handling the broadcast throws nothing.
        Host.broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    private static long alerts(MyApplication app, int text) {
        // Counts dialogs in Robolectric's shown list whose dialog_msg text equals the given
        // string; dialogs without that view are skipped.
        return ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(R.id.dialog_msg)).filter(t -> t != null && app.getString(text).equals(t.getText().toString())).count();
    }

    /** This phone with its lost-lock scene switched on, the registered board attached; returns once the board is in lost mode. */
    private static LockBoard lostLockOnTheBoard(MyApplication app, String number) throws Exception {
        // The lost-lock scene is switched on and saved as JSON for the number before the board is
        // attached.
        phone(app, number, R.string.scene_lose_lock_setting_txt);
        app.getSceneData(number, app.getString(R.string.scene_lose_lock_setting_txt)).valid = true;
        DbManager.updateRuleData(number, RuleJsonCodec.sceneListToJson(app, app.getSceneList(number)));
        LockBoard board = new LockBoard();
        board.registered = true;
        LockBoard.attached = board;
        // The board is offered as a USB device with permission granted.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(board.device, true);
        Host.broadcast(Intent.ACTION_BOOT_COMPLETED);
        Host.broadcast(Intent.ACTION_SCREEN_ON);
        // Steps the looper a second at a time until the board reports lost mode.
        await(() -> board.lost, Duration.ofSeconds(1));
        return board;
    }

    /** The phone's own device with one scene, bound to the board (its hwCode is the board's hardware code). */
    private static void phone(MyApplication app, String number, int scene) throws Exception {
        // Marks the privacy agreement accepted and stores the account number, both in prefs.
        AppUtils.putPrefString(app, "setting", "privacy_agreed", "1");
        AppUtils.putPrefString(app, "account", "number", number);
        ShortcutItem phone = new ShortcutItem(number, number, 2, 0, LockBoard.HW_CODE, "");
        // The device's scene list holds just the given scene's display name, in a growable list.
        phone.items = new ArrayList<>(Arrays.asList(app.getString(scene)));
        // The row is stored before reloadDevices and makeDevSceneInfo run for the number.
        DbManager.insertDevNode(phone);
        app.reloadDevices();
        app.makeDevSceneInfo(number);
    }

    private static List<View> overlays() {
        // Views currently added through the app's WindowManager, as its Robolectric shadow records
        // them; the lock-screen overlay is found here.
        return ((ShadowWindowManagerImpl) Shadow.extract(Host.app().getSystemService(WindowManager.class))).getViews();
    }

    private static void await(BooleanSupplier done, Duration step) throws InterruptedException {
        // Real-time limit of 15 s; each pass sleeps 20 ms and then advances the main looper by
        // step, so other threads and looper time both move.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }

    private static boolean lostLockOn(MyApplication app, String number) {
        // The lost-lock scene's valid flag for this number; the server poll is expected to set it.
        return app.getSceneData(number, app.getString(R.string.scene_lose_lock_setting_txt)).valid;
    }

    private static JSONObject rpc(String method, JSONObject params, String auth) throws Exception {
        // JSON-RPC 2.0 request with a fixed id of 1, since each call sends a single request.
        JSONObject body = new JSONObject().put("jsonrpc", "2.0").put("method", method).put("params", params).put("id", 1);
        // The login call passes no auth; later calls pass its token.
        if (auth != null) body.put("auth", auth);
        // postJsonRpc's reply wraps the server's answer under "message", which is what callers
        // get.
        return new JSONObject(AppUtils.postJsonRpc(AppUtils.RPC_URL, body.toString())).getJSONObject("message");
    }
}
