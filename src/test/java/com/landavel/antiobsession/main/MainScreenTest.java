/*
 * Drives the signed-in main screen under Robolectric. The @Before seeds the preference files and
 * one device row so the app starts as a bound host. Each test then launches MainActivity through
 * Host, clicks tabs or rows, and checks the pages, screens, dialogs, stored flags and intents that
 * result. The helpers main, page and click wrap three steps: launching, reading the pager's
 * current fragment, and following a click to the next activity. MainActivity.currentTab is static
 * and outlives a test, so the @After resets it along with activities and services.
 */
package com.landavel.antiobsession.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.LoginActivity;
import com.landavel.antiobsession.activity.MainActivity;
import com.landavel.antiobsession.activity.scene.SceneBackHomeActivity;
import com.landavel.antiobsession.activity.scene.SceneLostLockActivity;
import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;
import com.landavel.antiobsession.activity.setting.AboutUsActivity;
import com.landavel.antiobsession.activity.setting.AccountSecurityActivity;
import com.landavel.antiobsession.activity.setting.AdvancedSettingActivity;
import com.landavel.antiobsession.activity.setting.MsgListActivity;
import com.landavel.antiobsession.activity.setting.SettingListActivity;
import com.landavel.antiobsession.activity.setting.UseManualActivity;
import com.landavel.antiobsession.fragment.DeviceFragment;
import com.landavel.antiobsession.fragment.HomeFragment;
import com.landavel.antiobsession.fragment.SceneFragment;
import com.landavel.antiobsession.fragment.SmallHomeFragment;
import com.landavel.antiobsession.host.Host;
import com.landavel.antiobsession.service.MyMqttService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.db.DbManager;
import app.model.ShortcutItem;
import app.ui.SettingFragment;

/** The main screen of a signed-in phone bound as host: MainActivity, its tabs and what they open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
    /**
     * The account number is seeded both in preferences and on the device row; the settings page
     * and the sign-in screen are each checked to show it back.
     */
    static final String NUMBER = "13800138000";

    @Before
    public void signedIn() {
        // Every value is written with commit, which writes before returning, so the preferences
        // are in place before MainActivity is launched.
        Host.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("privacy_agreed", "1").commit();
        // unread_msg 3 is what the settings page must show as its message count; dev_type 1
        // matches bindType 1 on the device row and setDevType(1) below.
        Host.app().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("name", "小明")
                .putString("number", NUMBER).putString("host_id", "10101").putInt("dev_type", 1).putInt("unread_msg", 3).commit();
        // This is the device row for this phone; its name, not the account name, is what the
        // settings page is checked to show as user name.
        ShortcutItem self = new ShortcutItem();
        self.name = "小明的手机";
        self.number = NUMBER;
        self.bindType = 1;
        self.avatar = 2;
        self.hwCode = "0011223344556677";
        DbManager.insertDevNode(self);
        // reloadDevices runs after the insert so the application's in-memory list holds the new
        // row before any activity starts.
        MyApplication.instance.reloadDevices();
        MyApplication.instance.setDevType(1);
    }

    @After
    public void freshProcessNextTime() {
        // currentTab is static, so without this reset the next test would open on whatever tab the
        // last one left selected.
        MainActivity.currentTab = 0;
        Host.destroyActivities();
        Host.stopServices();
    }

    static MainActivity main() {
        // The cast is guarded by the assertion, so a launch that lands on any other screen fails
        // here with a plain assertion rather than a ClassCastException.
        Activity shown = Host.launch();
        assertTrue(shown instanceof MainActivity);
        return (MainActivity) shown;
    }

    static Fragment page(MainActivity main) {
        // This asks the pager adapter for the item at the current position, which the tests treat
        // as the visible page.
        return (Fragment) main.pagerAdapter.instantiateItem(main.vp_container, main.vp_container.getCurrentItem());
    }

    static Activity click(Activity from, View view) {
        // performClick returns false when no click listener is set, so a row that does nothing
        // fails here; Host.follow then gives the activity started from the given one.
        assertTrue(view.performClick());
        return Host.follow(from);
    }

    @Test
    public void tabBarSwitchesPagesAndEachTabShowsItsData() throws Exception {
        MainActivity main = main();
        assertTrue(page(main) instanceof SmallHomeFragment);
        Class<?>[] pages = {SmallHomeFragment.class, DeviceFragment.class, SceneFragment.class, SettingFragment.class};
        // The loop walks the tabs from last to first, so every click is a real switch away from
        // the starting home page. For each i, the pager item, the static currentTab and the page
        // class must all agree.
        for (int i = 3; i >= 0; i--) {
            RadioGroup table = main.table;
            table.getChildAt(i).performClick();
            Host.idle();
            assertEquals(i, main.vp_container.getCurrentItem());
            assertEquals(i, MainActivity.currentTab);
            assertTrue(pages[i].isInstance(page(main)));
            Host.screenshot(main, "main_tab" + i);
        }
        // The loop ended on tab 0, so the settings tab is selected again to get its view for the
        // field checks.
        main.table.getChildAt(3).performClick();
        Host.idle();
        View setting = page(main).getView();
        // The user name comes from the device row and the count "3" from unread_msg.
        assertEquals("小明的手机", ((TextView) setting.findViewById(R.id.user_name)).getText().toString());
        assertEquals(NUMBER, ((TextView) setting.findViewById(R.id.user_number)).getText().toString());
        assertEquals("3", ((TextView) setting.findViewById(R.id.msg_count_tv)).getText().toString());
        // Tapping the user's device row switches the pager to index 1, the device tab.
        setting.findViewById(R.id.user_dev).performClick();
        Host.idle();
        assertEquals(1, main.vp_container.getCurrentItem());
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp-mdpi")
    public void tabletHomeShowsStoredUsageTotalsAndRing() throws Exception {
        // sum_time 3600000 ms is one hour and shortvideoTime 600000 ms is ten minutes; the
        // short-video total shows as 00:10 straight after launch.
        Host.app().getSharedPreferences("time", Context.MODE_PRIVATE).edit().putLong("sum_time", 3600000L).putLong("shortvideoTime", 600000L).commit();
        MainActivity main = main();
        HomeFragment home = (HomeFragment) page(main);
        assertEquals("00:10", home.shortvideo_time_tv.getText().toString());
        Host.runServices();
        // With services running, idling the main looper 201 s moves the total from 01:00 to 01:03,
        // and the ring's text must match the label.
        ShadowLooper.idleMainLooper(201, TimeUnit.SECONDS);
        assertEquals("01:03", home.total_time_tv.getText().toString());
        assertEquals("01:03", home.roundRateView.timeText);
        Host.screenshot(main, "main_tablet_home");
    }

    @Test
    public void deviceAdminEntryAsksForMyDeviceReceiver() {
        MainActivity main = main();
        main.table.getChildAt(3).performClick();
        Host.idle();
        // The path is the settings tab, then the settings list, then advanced settings; dev_rl
        // must start the device-admin request.
        Activity list = click(main, page(main).getView().findViewById(R.id.setting_ll));
        Activity advanced = click(list, list.findViewById(R.id.advanced_setting_rl));
        advanced.findViewById(R.id.dev_rl).performClick();
        Intent ask = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("android.app.action.ADD_DEVICE_ADMIN", ask.getAction());
        ComponentName admin = ask.getParcelableExtra("android.app.extra.DEVICE_ADMIN");
        // The component named in the request must be registered as a receiver for
        // DEVICE_ADMIN_ENABLED, so exactly one receiver matches.
        assertEquals(1, Host.app().getPackageManager().queryBroadcastReceivers(
                new Intent("android.app.action.DEVICE_ADMIN_ENABLED").setComponent(admin), 0).size());
        // Once the admin is marked active in the shadow policy manager, a freshly opened advanced
        // settings screen must show dev_iv.
        shadowOf(Host.app().getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        advanced = click(list, list.findViewById(R.id.advanced_setting_rl));
        assertEquals(View.VISIBLE, ((AdvancedSettingActivity) advanced).dev_iv.getVisibility());
    }

    @Test
    public void hideAppRowTogglesItsStoredFlag() {
        MainActivity main = main();
        main.table.getChildAt(3).performClick();
        Host.idle();
        Activity list = click(main, page(main).getView().findViewById(R.id.setting_ll));
        AdvancedSettingActivity advanced = (AdvancedSettingActivity) click(list, list.findViewById(R.id.advanced_setting_rl));
        // The first click stores hideApp true and shows hide_iv; the second click hides it as
        // INVISIBLE, not GONE.
        advanced.hide_rl.performClick();
        assertTrue(Host.app().getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("hideApp", false));
        assertEquals(View.VISIBLE, advanced.hide_iv.getVisibility());
        advanced.hide_rl.performClick();
        assertEquals(View.INVISIBLE, advanced.hide_iv.getVisibility());
    }

    @Test
    public void settingsEntriesOpenTheirScreens() throws Exception {
        MainActivity main = main();
        main.table.getChildAt(3).performClick();
        Host.idle();
        View setting = page(main).getView();
        // Each entry is followed through the click helper, so a row without a listener fails
        // instead of silently following nothing.
        assertTrue(click(main, setting.findViewById(R.id.msg_center_ll)) instanceof MsgListActivity);
        Activity manual = click(main, setting.findViewById(R.id.use_manual_ll));
        assertTrue(manual instanceof UseManualActivity);
        Host.screenshot(manual, "main_use_manual");
        // The privacy row opens a dialog over the main activity rather than a new screen; its text
        // is only checked to be longer than 100 characters.
        setting.findViewById(R.id.privacy_policy_ll).performClick();
        Host.idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertTrue(((TextView) privacy.findViewById(R.id.tv_content)).getText().length() > 100);
        Host.screenshot(main, "main_privacy");
        privacy.findViewById(R.id.ok_btn).performClick();
        assertTrue(!privacy.isShowing());
        // The settings list is opened from the main page, and each of its three rows is then
        // followed from the list itself.
        Activity list = click(main, setting.findViewById(R.id.setting_ll));
        assertTrue(list instanceof SettingListActivity);
        Host.screenshot(list, "main_setting_list");
        assertTrue(click(list, list.findViewById(R.id.account_security_rl)) instanceof AccountSecurityActivity);
        assertTrue(click(list, list.findViewById(R.id.advanced_setting_rl)) instanceof AdvancedSettingActivity);
        assertTrue(click(list, list.findViewById(R.id.about_us_rl)) instanceof AboutUsActivity);
    }

    @Test
    public void signOutClearsAccountAndShowsSignIn() throws Exception {
        MainActivity main = main();
        // Services are started first so that MyMqttService.instance exists and can be checked as
        // stopped after sign-out.
        Host.runServices();
        MyMqttService mqtt = MyMqttService.instance;
        main.table.getChildAt(3).performClick();
        Host.idle();
        page(main).getView().findViewById(R.id.sign_out).performClick();
        Host.idle();
        // Sign-out asks for confirmation; only the confirm button of the latest dialog carries it
        // out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        Activity login = Host.follow(main);
        assertTrue(login instanceof LoginActivity);
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(mqtt).isStoppedBySelf());
        // number and host_id must be empty strings rather than removed keys, since a removed key
        // would return the "?" default.
        assertEquals("", Host.app().getSharedPreferences("account", Context.MODE_PRIVATE).getString("number", "?"));
        assertEquals("", Host.app().getSharedPreferences("account", Context.MODE_PRIVATE).getString("host_id", "?"));
        // The sign-in screen still fills its number field with the old account number.
        assertEquals(NUMBER, ((TextView) login.findViewById(R.id.number_et)).getText().toString());
    }

    @Test
    public void sevenDayStatisticsShowStoredDays() throws Exception {
        // Rows are keyed by MM-dd. The chart ends with today at index 6, so a row from two days
        // ago lands at index 4, and days without a row show 0.
        SimpleDateFormat day = new SimpleDateFormat("MM-dd");
        Calendar c = Calendar.getInstance();
        String today = day.format(c.getTime());
        c.add(Calendar.DATE, -2);
        String twoDaysAgo = day.format(c.getTime());
        // Each row holds date, minutes and press count: 15 minutes and 3 presses today, and 6
        // minutes and 2 presses two days ago.
        for (Object[] row : new Object[][]{{today, 15, 3}, {twoDaysAgo, 6, 2}}) {
            ContentValues v = new ContentValues();
            v.put("date", (String) row[0]);
            v.put("time", (Integer) row[1]);
            v.put("pressCount", (Integer) row[2]);
            DbManager.db.insert("t_date_shortcut", null, v);
        }
        MainActivity main = main();
        SmallHomeFragment home = (SmallHomeFragment) page(main);
        home.getView().findViewById(R.id.date_tv).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, home.dateStatisticsView.getVisibility());
        assertEquals(today, home.dateStatisticsView.bottomLabels[6]);
        assertArrayEquals(new int[]{0, 0, 0, 0, 2, 0, 3}, home.dateStatisticsView.values);
        assertArrayEquals(new int[]{0, 0, 0, 0, 6, 0, 15}, home.dateStatisticsView.minutes);
        // The total use count is 3 + 2 = 5, shown with the 次 suffix.
        assertEquals("5次", home.totalUseCountTv.getText().toString());
        Host.screenshot(main, "main_home_7days");
    }

    @Test
    public void shareSendsTheSavedScreenshot() throws Exception {
        MainActivity main = main();
        page(main).getView().findViewById(R.id.share_btn).performClick();
        Intent chooser = null;
        // The loop polls for up to 10 seconds, sleeping 50 ms and idling the main looper between
        // reads, since the chooser may be started some time after the click.
        for (long end = System.currentTimeMillis() + 10000; chooser == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Host.idle();
            chooser = shadowOf(Host.app()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream Uri's path is read as a local file; more than 1000 bytes shows that a real
        // image was written.
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.length() > 1000);
    }

    @Test
    public void sceneGridOpensSceneScreens() throws Exception {
        MainActivity main = main();
        main.table.getChildAt(2).performClick();
        Host.idle();
        RecyclerView grid = page(main).getView().findViewById(R.id.base_scene_gv);
        Class<?>[] screens = {SceneShotcutKeyActivity.class, SceneLostLockActivity.class, SceneBackHomeActivity.class};
        // The grid must hold exactly the three scene screens, in this order.
        assertEquals(screens.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            View item = grid.getChildAt(i);
            // Each item is tapped at its centre with a down and an up event at the same point, 50
            // ms apart, dispatched to the RecyclerView rather than clicked with performClick.
            float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            Activity scene = Host.follow(main);
            assertTrue(screens[i].isInstance(scene));
            Host.screenshot(scene, "main_scene" + i);
        }
    }
}
