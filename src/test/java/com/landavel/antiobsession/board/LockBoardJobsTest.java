/*
 * Robolectric tests of the app's USB jobs with a LockBoard attached: opening and closing, the lock
 * state on the home tab, scene rules sent to the board with short and long key presses, the wait
 * dialog when short presses run out, the firmware update, and a detached board. Every test begins
 * with start(), which stores the prefs, binds the number to the board, launches the main activity,
 * runs its services and waits for the board's heartbeat. Tests then click views or make the board
 * press keys or reply, and poll with await(), which idles the host until a condition holds. The
 * class uses a phone-sized screen; some tests switch to tablet qualifiers.
 */
package com.landavel.antiobsession.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.host.Host;
import com.landavel.antiobsession.service.STM32Service;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.AppUtils;
import app.event.MessageEvent;
import app.model.ShortcutConfig;
import app.model.ShortcutRecord;
import app.model.TimeSettings;
import app.util.DialogUtils;
import app.util.RuleJsonCodec;

/** The lock board jobs, with the stand-in board attached as the start command attaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockBoardJobsTest {
    /**
     * Account number shared by every test; start binds the board to it.
     */
    static final String NUMBER = "13800000000";

    /**
     * Fails after 15 s of real time; between checks it sleeps 20 ms and idles the host, so looper
     * work and board threads both progress.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Host.idle();
        }
    }

    /** Signed in with the account's own device and its scene group, as registration and binding leave them; the board attached; the app launched with the services it starts. */
    static Activity start(LockBoard[] board) throws Exception {
        // The application instance already exists when the test body runs.
        MyApplication app = MyApplication.instance;
        AppUtils.putPrefString(app, "setting", "privacy_agreed", "1");
        AppUtils.putPrefString(app, "account", "number", NUMBER);
        // The bound board goes out through the one-element array, since the return value is the
        // activity.
        board[0] = Host.bindToBoard(NUMBER, app.getString(R.string.scene_shortcut_key_setting_txt));
        Activity main = Host.launch();
        Host.runServices();
        // Returns only once the board's heartbeat is on, so every test starts with the link up.
        await(() -> board[0].heartOn);
        return main;
    }

    /**
     * Tears down activities and services after every test.
     */
    @After
    public void stop() {
        Host.destroyActivities();
        Host.stopServices();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void serviceOpensBoardAndHomeShowsItsLockState() throws Exception {
        LockBoard[] board = new LockBoard[1];
        Activity main = start(board);
        // STM32Service holds the board's own device, and its outgoing endpoint is endpoint 0 of
        // the interface it uses.
        assertEquals(board[0].device, STM32Service.instance.usbDevice);
        assertEquals(STM32Service.instance.usbInterface.getEndpoint(0), STM32Service.instance.outEndpoint);
        // The board starts locked, which the home tab shows as lock_state_off.
        await(() -> main.getString(R.string.lock_state_off).equals(text(main, R.id.lock_state_tv)));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp-mdpi")
    public void tabletHomeShowsTheLockedBoardAsLocked() throws Exception {
        LockBoard[] board = new LockBoard[1];
        Activity main = start(board);
        // The board is still locked after start, and the tablet home shows the same off state.
        assertTrue(board[0].locked);
        await(() -> main.getString(R.string.lock_state_off).equals(text(main, R.id.lock_state_tv)));
    }

    @Test
    public void openAndCloseChangeTheBoardAndTheScreen() throws Exception {
        LockBoard[] board = new LockBoard[1];
        Activity main = start(board);
        // host_tv opens: the board unlocks and the text turns to lock_state_on; slave_tv locks
        // both again. Each await needs both conditions true.
        main.findViewById(R.id.host_tv).performClick();
        await(() -> !board[0].locked && main.getString(R.string.lock_state_on).equals(text(main, R.id.lock_state_tv)));
        main.findViewById(R.id.slave_tv).performClick();
        await(() -> board[0].locked && main.getString(R.string.lock_state_off).equals(text(main, R.id.lock_state_tv)));
    }

    /** Saves the shortcut-key scene with one all-week rule from hour to hour:59, as the scene screens do, and waits for the board to hold it. */
    static void saveRule(LockBoard board, int hour) throws Exception {
        MyApplication app = MyApplication.instance;
        // The scene's valid range runs from 2020 to 2099, so the present always falls inside it.
        ShortcutConfig scene = new ShortcutConfig(2L, 0, true, 0, app.getString(R.string.scene_shortcut_key_setting_txt), "2020-01-01 00:00", "2099-12-31 23:59");
        scene.timeSettings = new TimeSettings(1, 3, 5, 30);
        scene.timeSettings.ranges.add(new ShortcutRecord("rule", 0x1111111, hour, hour, 0, 59, 30, 2, 30));
        RuleJsonCodec.saveRules(app, new ArrayList<>(List.of(scene)), null);
        // Waits until the board's first rule carries the new hour at element 10, so a rule left
        // from an earlier save with another hour is not taken for this one; the looper advances
        // 500 ms per pass.
        for (long end = System.currentTimeMillis() + 15000; board.rules.isEmpty() || board.rules.get(0)[10] != hour; Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    @Test
    public void shortKeyPressOpensWindowOnlyInsideAnEnabledRule() throws Exception {
        LockBoard[] board = new LockBoard[1];
        Activity main = start(board);
        // The rule below must not end during the test. The main looper runs along with the wait,
        // since the app's clock, which each heartbeat sets on the board, moves only with it.
        for (; board[0].now().getMinute() >= 58; Thread.sleep(1000)) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int hour = board[0].now().getHour();
        // (hour + 2) % 24 is two hours away, wrapping 23 to 1, so the present lies outside the
        // rule.
        saveRule(board[0], (hour + 2) % 24);
        board[0].press(false);
        // Outside the rule the press must leave no reply pending from the board.
        await(() -> board[0].replies.isEmpty());
        Host.idle();
        // No short-press window opens, and the home tab still shows a count of 0.
        assertFalse(MyApplication.instance.isShortPressActive());
        assertEquals(main.getString(R.string.short_lock_count, 0), text(main, R.id.short_unlock_time_tv));
        // The same rule moved to the present hour, so the next press falls inside it and the count
        // becomes 1.
        saveRule(board[0], hour);
        board[0].press(false);
        await(() -> MyApplication.instance.isShortPressActive());
        assertEquals(main.getString(R.string.short_lock_count, 1), text(main, R.id.short_unlock_time_tv));
    }

    /** A long press inside a rule adds the rule's duration and interval (30 + 30 minutes) to the lock time, whatever hour the rule starts at. */
    @Test
    public void longKeyPressCountsTheRulesDurationAsUnlockTime() throws Exception {
        LockBoard[] board = new LockBoard[1];
        start(board);
        for (; board[0].now().getMinute() >= 58; Thread.sleep(1000)) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        saveRule(board[0], board[0].now().getHour());
        // Read before the press, so the assertion measures only what the long press adds.
        long closeLockTime = MyApplication.instance.closeLockTime;
        board[0].press(true);
        await(() -> MyApplication.instance.isLongPressActive());
        // 60 min = 30 min duration + 30 min interval, whatever the start hour.
        assertEquals(closeLockTime + 60 * 60 * 1000L, MyApplication.instance.closeLockTime);
    }

    /** When the short presses are used up the board tells how long to wait; a wait over an hour is shown with its hours. */
    @Test
    public void usedUpShortKeyShowsAWaitOverAnHourWithItsHours() throws Exception {
        LockBoard[] board = new LockBoard[1];
        Activity main = start(board);
        // The wait is 7290 s (7200 + 60 + 30), sent as high byte 7290 >> 8 = 28 and low byte 7290
        // & 0xff = 122.
        board[0].reply(0x18, 3, 4, 7290 >> 8, 7290 & 0xff); // 2 h 1 min 30 s
        String title = main.getString(R.string.short_press_more_than_max_count);
        // Waits until the current dialog's title is the used-up message; only then is its second
        // line read.
        await(() -> DialogUtils.currentDialog != null && title.equals(((TextView) DialogUtils.currentDialog.findViewById(R.id.dialog_msg)).getText().toString()));
        assertEquals(main.getString(R.string.short_press_more_than_max_count2, "2小时1分钟30秒"),
                ((TextView) DialogUtils.currentDialog.findViewById(R.id.dialog_msg2)).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void firmwareUpdateRunsToItsEndWithProgress() throws Exception {
        LockBoard[] board = new LockBoard[1];
        Activity main = start(board);
        // updrate_tv starts the update and shows a ProgressDialog, read back as the latest dialog.
        main.findViewById(R.id.updrate_tv).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        boolean blocked = false;
        // Runs the host for up to 60 s of real time while the dialog shows, recording each message
        // and whether blockEnabled was ever true.
        for (long end = System.currentTimeMillis() + 60000; dialog.isShowing(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Host.idle();
            shown.add(shadowOf(dialog).getMessage().toString());
            blocked |= MyApplication.instance.blockEnabled; // "an upgrade is running"
        }
        // The recorded messages must include the exact text for the last round, 4/4 and 2/2.
        assertTrue(shown.contains("正在升级请稍后...第4/4轮，第2/2次"));
        assertTrue(blocked);
        // After the dialog closes the block is lifted.
        assertFalse(MyApplication.instance.blockEnabled);
        byte[] image = AppUtils.readOtaFile(main);
        // The board's flash must begin with the OTA image byte for byte, compared by MD5 over the
        // image's length only.
        assertEquals(AppUtils.md5Hex(image), AppUtils.md5Hex(Arrays.copyOf(board[0].flash, image.length)));
        // After the update the app must report version 1.1.
        await(() -> "1.1".equals(MyApplication.instance.firmwareVersion));
    }

    /** The board finds the first round's checksum wrong: the update ends as failed and the board's commands are free again. */
    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void firmwareUpdateFailingItsFirstRoundFreesTheBoard() throws Exception {
        LockBoard[] board = new LockBoard[1];
        Activity main = start(board);
        main.findViewById(R.id.updrate_tv).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Waits until the board is in update mode before failing round 1.
        await(() -> board[0].ota);
        board[0].reply(0x0F, 2, 1, 1); // round 1's checksum does not match
        // The dialog closes on failure and blockEnabled must be cleared, so other board commands
        // can go out again.
        await(() -> !dialog.isShowing());
        assertFalse(MyApplication.instance.blockEnabled);
    }

    public static class Events {
        final List<String> actions = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent e) {
            actions.add(e.action);
        }
    }

    @Test
    public void detachedBoardIsReportedAsBoardError() throws Exception {
        LockBoard[] board = new LockBoard[1];
        Activity main = start(board);
        // The board is removed after start, so the next command has no device to reach.
        Host.detachBoard();
        Events events = new Events();
        // Registered just before the click so the collected events come from it.
        EventBus.getDefault().register(events);
        try {
            main.findViewById(R.id.host_tv).performClick();
            Host.idle();
            // The failed command is posted as board_error, and the board keeps its locked state.
            assertTrue(events.actions.contains("board_error"));
            assertTrue(board[0].locked);
        } finally {
            // Unregistered in finally so the subscriber does not stay on the process-wide default
            // bus for later tests.
            EventBus.getDefault().unregister(events);
        }
    }
}
