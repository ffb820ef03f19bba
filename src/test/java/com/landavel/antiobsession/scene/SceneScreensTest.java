/*
 * Drives the scene editors under Robolectric the way a user would: it launches the main screen,
 * opens the scenes tab and taps a grid cell, or starts an editor directly. It then edits through
 * the activity's views and the dialogs they open. Results are checked on screen, in the records
 * DbManager returns for the "default" set, and in the rule JSON read back after the editor is left
 * through its back button. Every test starts from the account and privacy preferences written in
 * signedIn and ends with all activities destroyed, so no screen carries over between tests.
 */
package com.landavel.antiobsession.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.activity.scene.SceneBackHomeActivity;
import com.landavel.antiobsession.activity.scene.SceneHideAppActivity;
import com.landavel.antiobsession.activity.scene.SceneLostLockActivity;
import com.landavel.antiobsession.view.wheelpicker.widgets.ShortcutWheelDataPicker;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;
import com.landavel.antiobsession.board.LockBoard;
import com.landavel.antiobsession.host.Host;
import com.landavel.antiobsession.view.CheckboxListView;
import com.landavel.antiobsession.view.wheelpicker.widgets.WheelTimePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.db.DbManager;
import app.dialog.EmergencyVerifyClickListener;
import app.ui.adapter.ShortcutSettingAdapter;
import app.model.ShortcutRecord;

/** The four scene editors, opened as the app opens them, edited through their views and dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SceneScreensTest {
    /**
     * Launched by the first openScene call in a test and reused by later calls in the same test,
     * so reopening an editor goes back through the same main screen.
     */
    Activity main;

    @Before
    public void signedIn() {
        // Both preference files are committed synchronously before any activity starts, so the
        // first screen already sees an agreed privacy setting and a filled account. The emergency
        // contact and password stored here are the values the lost-lock tests type later to pass
        // verification.
        Host.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("privacy_agreed", "1").commit();
        Host.app().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("name", "小明")
                .putString("number", "13800138000").putString("host_id", "10101").putString("phone_id", "0011223344556677")
                .putString("emergency", "13900139000").putString("email", "xiaoming@example.com").putString("password", "abc123").commit();
    }

    @After
    public void stop() {
        // Every activity the test started is destroyed, so the next test begins from a fresh main
        // screen.
        Host.destroyActivities();
    }

    /** MainActivity → scenes tab → the grid cell at index. */
    Activity openScene(int index) {
        if (main == null) main = Host.launch();
        // The tab is clicked on every call, so a second call made after leaving an editor lands on
        // the scenes grid again.
        main.findViewById(R.id.tab_scene).performClick();
        Host.idle();
        RecyclerView grid = main.findViewById(R.id.base_scene_gv);
        // getChildAt counts attached children, which match adapter positions only while the grid
        // is unscrolled.
        View cell = grid.getChildAt(index);
        // Advancing the main looper one second lets delayed work posted by the tab switch run
        // before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the grid, the same coordinates the events are
        // dispatched in, so the tap lands at the cell's centre.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        // A down and an up at the same point 50 ms apart go through the grid's own touch handling,
        // as a finger would, rather than calling the cell's click directly.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return Host.follow(main);
    }

    static void click(View v) {
        // performClick returns false when the view has no click listener, so a view that does
        // nothing fails the test at once. The idle then runs the work the click posted.
        assertTrue(v.performClick());
        Host.idle();
    }

    static Dialog dialog() {
        // Only the most recent dialog is returned, so callers read it right after the click that
        // opened it and before another dialog appears.
        return ShadowDialog.getLatestDialog();
    }

    /** Picks hour:minute in the wheel time picker the view opens, and confirms it. */
    static void pickTime(View opener, int hour, int minute) {
        click(opener);
        Dialog picker = dialog();
        WheelTimePicker wheels = picker.findViewById(R.id.wp);
        // The wheels are set directly instead of scrolled, and save hands the chosen time back to
        // the dialog or screen that opened the picker.
        wheels.setSelectedHour(hour);
        wheels.setSelectedMinute(minute);
        click(picker.findViewById(R.id.save_btn));
    }

    /** Fills the add/edit dialog (name, weekdays by index, times) and presses save. */
    static Dialog fillShortcut(String name, int[] days, int sh, int sm, int eh, int em) {
        // Works on the dialog that is already showing, so the caller must first have clicked add
        // or a row.
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.name_et)).setText(name);
        // A null days array leaves the weekdays as the dialog opened with them; edits and the
        // empty-name case rely on this.
        if (days != null) {
            CheckboxListView week = d.findViewById(R.id.select_date_dl);
            // The first click opens the checkbox popup and the second closes it, so the chosen
            // days are applied before the times are picked.
            click(week);
            ListView list = week.popupWindow.getContentView().findViewById(R.id.listView);
            for (int day : days) {
                // A freshly built item view at position day is clicked, which toggles that
                // weekday; indices are adapter positions starting at 0.
                list.performItemClick(list.getAdapter().getView(day, null, list), day, day);
            }
            click(week);
        }
        // start before end, whatever the clock shows when the dialog opens
        pickTime(d.findViewById(R.id.select_start_time_tv), sh, sm);
        pickTime(d.findViewById(R.id.select_end_time_tv), eh, em);
        pickTime(d.findViewById(R.id.select_start_time_tv), sh, sm);
        // The dialog is returned so the caller can tell acceptance (the dialog has closed) from
        // rejection (it is still showing).
        click(d.findViewById(R.id.save_btn));
        return d;
    }

    static ShortcutRecord find(List<ShortcutRecord> list, String name) {
        // A linear scan by name returns null when nothing matches, so an assertion on a missing
        // record fails with a NullPointerException.
        for (ShortcutRecord r : list) if (name.equals(r.name)) return r;
        return null;
    }

    @Test
    public void shortcutAddedForWeekdaysIsListedStoredAndSavedOnLeaving() throws Exception {
        SceneShotcutKeyActivity a = (SceneShotcutKeyActivity) openScene(0);
        // The row count is taken first because the editor may open with shortcuts already present.
        int before = a.shortcutItems.size();
        click(a.add_new_tv);
        Dialog d = fillShortcut("早读", new int[]{1, 2, 3, 4}, 8, 0, 9, 0);
        // A closed dialog means the entry was accepted.
        assertFalse(d.isShowing());
        Host.idle();
        RecyclerView rows = a.long_shotcut_gv;
        assertEquals(before + 1, rows.getAdapter().getItemCount());
        ShortcutRecord stored = find(DbManager.queryShortcuts("default"), "早读");
        assertEquals(0x11111, stored.week);
        assertEquals(8, stored.startHour);
        assertEquals(9, stored.endHour);
        Host.screenshot(a, "scene_shortcut_added");

        // Here 8:30 to 9:30 on day 1 overlaps the 8:00 to 9:00 entry just stored, so the dialog
        // stays open and shows the expected toast text.
        click(a.add_new_tv);
        d = fillShortcut("重叠", new int[]{1}, 8, 30, 9, 30);
        assertTrue(d.isShowing());
        assertEquals("时间段重复，请重新选择！", ShadowToast.getTextOfLatestToast());
        click(d.findViewById(R.id.cancel_btn));

        click(a.add_new_tv);
        // An empty name is rejected before the times matter, again leaving the dialog open.
        d = fillShortcut("", null, 6, 0, 7, 0);
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.add_item_name_error), ShadowToast.getTextOfLatestToast());
        click(d.findViewById(R.id.cancel_btn));
        // Neither rejected attempt reached the database, so the count is still one above the
        // start.
        assertEquals(before + 1, DbManager.queryShortcuts("default").size());

        // The rule body is read only after back and destroy, the point at which the editor's
        // changes are expected to be written out.
        click(a.back_iv);
        Host.destroyFinished(a);
        JSONObject rule = new JSONObject(DbManager.queryRules("default").get(0).body);
        // The whole stored JSON is the assertion message, so a failure shows what was saved.
        assertTrue(rule.toString(), rule.toString().contains("快捷键"));
    }

    /** Two enabled rules go to the board one after another, at positions 0 and 1, and it holds both. */
    @Test
    public void shortcutsAddedOnThePhoneBoundToTheBoardAreSentToItOnLeaving() throws Exception {
        // The editor is started directly with the same devName extra as the bound board, so it
        // edits that device's shortcuts.
        LockBoard board = Host.bindToBoard("小明的手机", Host.app().getString(R.string.scene_shortcut_key_setting_txt));
        SceneShotcutKeyActivity a = (SceneShotcutKeyActivity) Host.start(new Intent(Host.app(), SceneShotcutKeyActivity.class).putExtra("devName", "小明的手机"));
        click(a.add_new_tv);
        fillShortcut("晚读", new int[]{1, 2, 3, 4}, 20, 5, 20, 45);
        click(a.add_new_tv);
        fillShortcut("夜读", new int[]{1, 2, 3, 4}, 23, 0, 23, 58);
        click(a.back_iv);
        Host.destroyFinished(a);
        // Each expected rule is five bytes compared with bytes 9 through 13 of what the board
        // holds. After the leading byte come the start and end hour and minute given to
        // fillShortcut.
        byte[][] sent = {{0x3E, 20, 5, 20, 45}, {0x3E, 23, 0, 23, 58}};
        // Sending happens asynchronously. The loop polls every 20 ms and idles the looper, and it
        // fails with the board's held positions if both rules are not there within 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; !holds(board, 0, sent[0]) || !holds(board, 1, sent[1]); Thread.sleep(20)) {
            assertTrue("board holds " + board.rules.keySet(), System.currentTimeMillis() < end);
            Host.idle();
        }
    }

    /** The board's rule at that position has those weekdays and times. */
    static boolean holds(LockBoard board, int pos, byte[] daysAndTimes) {
        byte[] rule = board.rules.get(pos);
        // A missing position counts as not held. copyOfRange pads past the end with zeros, so a
        // rule shorter than 14 bytes compares unequal instead of throwing.
        return rule != null && Arrays.equals(Arrays.copyOfRange(rule, 9, 14), daysAndTimes);
    }

    @Test
    public void shortcutRowsToggleEditDeleteAndDeleteSelected() throws Exception {
        SceneShotcutKeyActivity a = (SceneShotcutKeyActivity) openScene(0);
        RecyclerView rows = a.long_shotcut_gv;
        // Holders at positions 0 and 1 must be attached, so the default set must show at least two
        // shortcuts.
        ShortcutSettingAdapter.ShortcutSettingHolder row = (ShortcutSettingAdapter.ShortcutSettingHolder) rows.findViewHolderForAdapterPosition(0);
        click(row.switchImage);
        assertFalse(DbManager.queryShortcuts("default").get(0).switchOn);

        // Tapping the row body reopens the add/edit dialog for that record. The null days passed
        // below keep its weekdays.
        click(row.itemLayout);
        fillShortcut("午睡", null, 12, 30, 13, 30);
        ShortcutRecord edited = DbManager.queryShortcuts("default").get(0);
        assertEquals("午睡", edited.name);
        assertEquals(30, edited.startMinute);

        int count = DbManager.queryShortcuts("default").size();
        // The holder is fetched again after the edit because the row may have been rebound.
        row = (ShortcutSettingAdapter.ShortcutSettingHolder) rows.findViewHolderForAdapterPosition(1);
        // The option text asks for confirmation, and confirming removes the record from both the
        // database and the adapter.
        click(row.optionText);
        click(dialog().findViewById(R.id.dialog_confirm_btn));
        assertEquals(count - 1, DbManager.queryShortcuts("default").size());
        assertEquals(count - 1, rows.getAdapter().getItemCount());

        row = (ShortcutSettingAdapter.ShortcutSettingHolder) rows.findViewHolderForAdapterPosition(0);
        // A long press enters selection mode, which shows the operation bar checked next.
        assertTrue(row.itemLayout.performLongClick());
        Host.idle();
        assertEquals(View.VISIBLE, a.operation_rl.getVisibility());
        // Selecting one row and then choosing select-all leaves every row chosen, as the zero
        // counts after the delete show. The selected count is reset with them.
        click(row.selectBox);
        click(a.select_all_rl);
        click(a.delete_rl);
        click(dialog().findViewById(R.id.dialog_confirm_btn));
        assertEquals(0, DbManager.queryShortcuts("default").size());
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(0, a.selectedCount);
    }

    @Test
    public void limitsPickedAreShownStoredAndReadBack() throws Exception {
        SceneShotcutKeyActivity a = (SceneShotcutKeyActivity) openScene(0);
        click(a.count_tv);
        Dialog picker = dialog();
        ((ShortcutWheelDataPicker) picker.findViewById(R.id.time_wp)).setSelectedData(25);
        ((ShortcutWheelDataPicker) picker.findViewById(R.id.count_wp)).setSelectedData(3);
        ((ShortcutWheelDataPicker) picker.findViewById(R.id.interval_wp)).setSelectedData(40);
        click(picker.findViewById(R.id.save_btn));
        assertEquals("25", a.limit_time_tv.getText().toString());
        assertEquals("3", a.count_tv.getText().toString());
        assertEquals("40", a.second_tv.getText().toString());
        click(a.back_iv);
        Host.destroyFinished(a);
        // The three wheels are saved under the keys time, count and period of the scene's
        // "shortcut" object.
        JSONObject shortcut = scene("快捷键").getJSONObject("shortcut");
        assertEquals(25, shortcut.getInt("time"));
        assertEquals(3, shortcut.getInt("count"));
        assertEquals(40, shortcut.getInt("period"));

        a = (SceneShotcutKeyActivity) openScene(0);
        assertEquals("25", a.limit_time_tv.getText().toString());
        click(a.second_tv);
        // On reopening, the interval picker starts at the stored value instead of a default.
        assertEquals(40, ((ShortcutWheelDataPicker) dialog().findViewById(R.id.interval_wp)).getCurrentData());
    }

    /** The scene of that name in the stored "default" rules. */
    static JSONObject scene(String name) throws Exception {
        // Only the first stored rule of "default" is searched. A missing name returns null, and
        // the caller's next call on it throws.
        JSONArray nodes = new JSONObject(DbManager.queryRules("default").get(0).body).getJSONArray("ruleNode");
        for (int i = 0; i < nodes.length(); i++) {
            if (name.equals(nodes.getJSONObject(i).getString("name"))) return nodes.getJSONObject(i);
        }
        return null;
    }

    static int icon(View image) {
        // Switch state is read from the mipmap resource the ImageView's drawable was created from;
        // a view that is not an ImageView throws ClassCastException.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void backHomeTimesAndSwitchesAreStoredAndReadBack() throws Exception {
        SceneBackHomeActivity a = (SceneBackHomeActivity) openScene(2);
        // One click turns the long switch off while the short switch is left as it opened, and the
        // stored values show both states.
        click(a.long_switch_iv);
        pickTime(a.start_time_tv, 21, 30);
        // The end time is earlier than the start, across midnight, and the readback below shows it
        // kept as picked.
        pickTime(a.end_time_tv, 7, 15);
        click(a.back_iv);
        Host.destroyFinished(a);
        JSONObject home = scene("返回桌面").getJSONObject("backHome");
        assertFalse(home.getBoolean("longSwitch"));
        assertTrue(home.getBoolean("shortSwitch"));
        assertEquals(21, home.getInt("startHour"));
        assertEquals(15, home.getInt("endMinute"));

        a = (SceneBackHomeActivity) openScene(2);
        assertEquals(R.mipmap.close_icon, icon(a.long_switch_iv));
        assertEquals(R.mipmap.open_icon, icon(a.short_switch_iv));
        assertEquals(a.getString(R.string.show_time_text2, 21, 30), a.start_time_tv.getText().toString());
        assertEquals(a.getString(R.string.show_time_text2, 7, 15), a.end_time_tv.getText().toString());
    }

    @Test
    public void lostLockOptionsOfADeviceWithoutTheSceneOpenNothing() {
        // The device name given has no lost-lock scene, so tapping the rule text must leave
        // settingDialog unset.
        SceneLostLockActivity a = (SceneLostLockActivity) Host.start(new Intent(Host.app(), SceneLostLockActivity.class).putExtra("devName", "平板"));
        click(a.set_rule_tv);
        assertEquals(null, a.settingDialog);
    }

    @Test
    public void hideAppSwitchIsStoredAndReadBack() throws Exception {
        // The same intent, with no device extra, is used for both starts, so the readback opens
        // the scene that was just saved.
        Intent intent = new Intent(Host.app(), SceneHideAppActivity.class);
        SceneHideAppActivity a = (SceneHideAppActivity) Host.start(intent);
        assertEquals(R.mipmap.close_icon, icon(a.on_off_iv));
        click(a.on_off_iv);
        click(a.back_iv);
        Host.destroyFinished(a);
        assertTrue(scene("隐藏应用").getBoolean("onoff"));
        a = (SceneHideAppActivity) Host.start(intent);
        assertEquals(R.mipmap.open_icon, icon(a.on_off_iv));
    }

    /** A code sent by e-mail is good for the thirty minutes its message names, not five. */
    @Test
    public void lostLockCodeSentByEmailStillHoldsAfterFiveMinutes() throws Exception {
        SceneLostLockActivity a = (SceneLostLockActivity) openScene(1);
        click(a.set_rule_tv);
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.input_emergency_number_et)).setText("xiaoming@example.com");
        View send = d.findViewById(R.id.send_ver_code);
        click(send);
        // The code sent is read from the click listener's state, so the test can type it without a
        // real message.
        String code = ((EmergencyVerifyClickListener) shadowOf(send).getOnClickListener()).state.verifyCode;
        // Six minutes of looper time pass, beyond five and within the thirty the e-mail names,
        // before the code is entered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        ((EditText) d.findViewById(R.id.verify_code_et)).setText(code);
        click(d.findViewById(R.id.next_tv));
        // The verification panel hides only once the code has been accepted.
        assertEquals(View.GONE, d.findViewById(R.id.sms_veriication_rl).getVisibility());
    }

    @Test
    public void lostLockOptionsNeedTheSentCodeAndSurviveTheSave() throws Exception {
        SceneLostLockActivity a = (SceneLostLockActivity) openScene(1);
        // The scene is switched on before its options are set, and the readback expects it still
        // on.
        click(a.on_off_iv);
        click(a.set_rule_tv);
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.input_emergency_number_et)).setText("13900139000");
        View send = d.findViewById(R.id.send_ver_code);
        click(send);
        String code = ((EmergencyVerifyClickListener) shadowOf(send).getOnClickListener()).state.verifyCode;
        EditText typed = d.findViewById(R.id.verify_code_et);
        // The wrong code is one guaranteed to differ from the one sent: 1000, or 1001 when the
        // sent code is itself 1000.
        typed.setText(code.equals("1000") ? "1001" : "1000");
        click(d.findViewById(R.id.next_tv));
        assertEquals(a.getString(R.string.input_verify_code_error_info), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, d.findViewById(R.id.param_set_rl).getVisibility());
        typed.setText(code);
        click(d.findViewById(R.id.next_tv));
        // Only the correct code moves the dialog on to the unlock password step.
        assertEquals(View.VISIBLE, d.findViewById(R.id.open_lock_rl).getVisibility());
        EditText password = d.findViewById(R.id.input_open_pwd_et);
        // This differs from the account password by one character and must be rejected with the
        // options still hidden.
        password.setText("abc124");
        click(d.findViewById(R.id.next_tv));
        assertEquals(a.getString(R.string.setting_unbind_dev_pwd_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, d.findViewById(R.id.param_set_rl).getVisibility());
        password.setText("abc123");
        click(d.findViewById(R.id.next_tv));
        assertEquals(View.VISIBLE, d.findViewById(R.id.param_set_rl).getVisibility());
        // Each click flips one option. The readback expects these two on and lock_touch, left
        // untouched, off.
        click(d.findViewById(R.id.lock_usb_data_iv));
        click(d.findViewById(R.id.boot_play_music_iv));
        // The dialog is dismissed without a save button, yet the readback shows the options kept,
        // so they are stored when toggled or when the scene is left.
        d.dismiss();
        click(a.back_iv);
        Host.destroyFinished(a);
        JSONObject lost = scene("丢失锁定");
        assertTrue(lost.getBoolean("onoff"));

        a = (SceneLostLockActivity) openScene(1);
        assertEquals(R.mipmap.open_icon, icon(a.on_off_iv));
        click(a.set_rule_tv);
        d = dialog();
        assertEquals(R.mipmap.open_icon, icon(d.findViewById(R.id.lock_usb_data_iv)));
        assertEquals(R.mipmap.close_icon, icon(d.findViewById(R.id.lock_touch_iv)));
        assertEquals(R.mipmap.open_icon, icon(d.findViewById(R.id.boot_play_music_iv)));
    }
}
