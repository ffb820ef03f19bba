/*
 * Hosts the main screen. onCreate starts the background services, fills a ViewPager with four
 * fragments and links it to the RadioGroup tabs through PageChangeListener and TabCheckedListener.
 * It then checks for a newer app version off the main thread. From onCreate to onDestroy it also
 * listens on EventBus to switch tabs, close itself or confirm scene data.
 */
package com.landavel.antiobsession.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.fragment.DeviceFragment;
import com.landavel.antiobsession.fragment.HomeFragment;
import com.landavel.antiobsession.fragment.SceneFragment;
import com.landavel.antiobsession.fragment.SmallHomeFragment;
import com.landavel.antiobsession.service.CounterService;
import com.landavel.antiobsession.service.MonitorScreenService;
import com.landavel.antiobsession.service.MyMqttService;
import com.landavel.antiobsession.service.PhoneListenService;
import com.landavel.antiobsession.service.STM32Service;

import app.data.AppUtils;
import app.dialog.DownloadDialog;
import app.event.MessageEvent;
import app.listeners.ConfirmSceneRunnable;
import app.listeners.DismissUpdateDialogListener;
import app.listeners.PageChangeListener;
import app.listeners.TabCheckedListener;
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.net.AppInstaller;
import app.ui.SettingFragment;
import app.ui.adapter.ScenePagerAdapter;
import app.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom tab bar (table) over a pager (vp_container): home, devices, scenes, settings.
 */
public class MainActivity extends BaseActivity {
    /**
     * Static, so the chosen tab survives recreation of this activity in the same process. It
     * indexes table's children and must be a valid child index.
     */
    public static int currentTab = 0;
    public RadioGroup table;
    public ViewPager vp_container;
    public PagerAdapter pagerAdapter;
    public Dialog loginDialog;
    public Dialog updateDialog;
    public Dialog deviceDialog;
    public ArrayList<ShortcutConfig> sceneDataList;
    public ShortcutItem sceneData;
    public String accountNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // Read once per onCreate, so an account change needs a new MainActivity.
        accountNumber = AppUtils.getPrefString(this, "account", "number");
        for (Class<?> service : new Class<?>[]{CounterService.class, MonitorScreenService.class,
                STM32Service.class, PhoneListenService.class, MyMqttService.class}) {
            // Runs each time the activity is created. For a service that is already running,
            // Android delivers another start command rather than creating a second instance.
            startService(new Intent(this, service));
        }
        table = findViewById(R.id.table);
        vp_container = findViewById(R.id.vp_container);
        List<Fragment> fragments = new ArrayList<>();
        // The order sets the tab index: 0 home (tablet or small variant), 1 devices, 2 scenes, 3
        // settings. goto_dev relies on index 1 being devices.
        fragments.add(MyApplication.instance.isTabletDevice() ? new HomeFragment() : new SmallHomeFragment());
        fragments.add(new DeviceFragment());
        fragments.add(new SceneFragment());
        fragments.add(new SettingFragment());
        pagerAdapter = new ScenePagerAdapter(getSupportFragmentManager(), fragments);
        vp_container.setAdapter(pagerAdapter);
        vp_container.addOnPageChangeListener(new PageChangeListener(this));
        table.setOnCheckedChangeListener(new TabCheckedListener(this));
        ((RadioButton) table.getChildAt(currentTab)).setChecked(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Kept off the main thread; null means no known version and no dialog.
                final String version = AppInstaller.latestVersion();
                try {
                    // Shows the dialog only when isNewerVersion ranks the remote version above the
                    // installed versionName.
                    if (version != null && VersionUtil.isNewerVersion(version, getPackageManager().getPackageInfo(getPackageName(), 0).versionName)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dialogs must be shown on the main thread, hence runOnUiThread.
                                showUpdateDialog(version);
                            }
                        });
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }).start();
    }

    public void showUpdateDialog(String version) {
        // Each call replaces updateDialog; DismissUpdateDialogListener receives this activity.
        updateDialog = new DownloadDialog.DownloadDialogBuilder(this, new DismissUpdateDialogListener(this), version).createDialog(R.string.app_update_found_text);
        updateDialog.show();
    }

    public void updateTabIcons(int index) {
        // Example: index 2 colours the scenes tab with text_color10 and the other three with
        // text_color11.
        for (int i = 0; i < table.getChildCount(); i++) {
            ((RadioButton) table.getChildAt(i)).setTextColor(getResources().getColor(
                    i == index ? R.color.text_color10 : R.color.text_color11, null));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("goto_dev".equals(event.action)) {
            ((RadioButton) table.getChildAt(1)).setChecked(true);
        } else if ("loginout".equals(event.action) || "exitout".equals(event.action)) {
            finish();
        } else if ("set_scene_data".equals(event.action)) {
            sceneDataList = event.devices;
            sceneData = event.device;
            // Events arrive on the main thread, so runOnUiThread runs the runnable at once. The
            // list and device are stored first so that it can read them.
            runOnUiThread(new ConfirmSceneRunnable(this, this, event.tag));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before the activity is gone leaves EventBus holding no reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
