/*
 * Shows the advanced settings screen. Each row either flips a flag in the "setting" preferences or
 * opens a system screen for a permission, and a check icon beside the row shows whether that flag
 * or permission is on. refreshSwitchStates reads the flags, usage access, the battery optimization
 * exemption and the device admin state, and shows or hides each icon to match. onCreate runs it
 * once. onResume posts message 0, which handleMessage turns into a refresh one second later, and
 * also updates the device admin icon at once.
 */
package com.landavel.antiobsession.activity.setting;

import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;
import com.landavel.antiobsession.receiver.MyDeviceReceiver;

import app.data.AppUtils;
import app.util.ToastUtils;
import app.util.DeviceUtils;

/**
 * 高级设置
 */
public class AdvancedSettingActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
  @BindView(
    R.id.accessibility_iv
  )
  public ImageView accessibility_iv;
  @BindView(
    R.id.accessibility_rl
  )
  public RelativeLayout accessibility_rl;
  @BindView(
    R.id.back_iv
  )
  public ImageView back_iv;
  @BindView(
    R.id.background_run_iv
  )
  public ImageView background_run_iv;
  @BindView(
    R.id.background_run_rl
  )
  public RelativeLayout background_run_rl;
  @BindView(
    R.id.dev_iv
  )
  public ImageView dev_iv;
  @BindView(
    R.id.dev_rl
  )
  public RelativeLayout dev_rl;
  @BindView(
    R.id.hide_iv
  )
  public ImageView hide_iv;
  @BindView(
    R.id.hide_rl
  )
  public RelativeLayout hide_rl;
  /**
   * Created on the looper of the thread running onCreate. It carries only the delayed refresh
   * message 0, whose pending copies onDestroy clears.
   */
  public Handler messageHandler;
  @BindView(
    R.id.prevent_close_iv
  )
  public ImageView prevent_close_iv;
  @BindView(
    R.id.prevent_close_rl
  )
  public RelativeLayout prevent_close_rl;
  /**
   * Fetched in onCreate before refreshSwitchStates runs, because that method calls isAdminActive
   * on it.
   */
  public DevicePolicyManager devicePolicyManager;
  @BindView(
    R.id.usage_iv
  )
  public ImageView usage_iv;
  @BindView(
    R.id.usage_rl
  )
  public RelativeLayout usage_rl;

  public AdvancedSettingActivity() {
  }

  /**
   * Opens the system accessibility settings and passes a fragment-args bundle keyed to
   * toggle_inversion_preference. Any exception from startActivity, such as having no matching
   * activity, is caught and only logged.
   */
  public final void openAccessibilitySettings() {
    try {
      Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
      Bundle args = new Bundle();
      args.putString(":settings:fragment_args_key", "toggle_inversion_preference");
      intent.putExtra(":settings:show_fragment_args", args);
      this.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public final void refreshSwitchStates() {
    // The accessibility icon is hidden on every refresh, whatever the system state.
    this.accessibility_iv.setVisibility(View.INVISIBLE);
    // prevent_lock defaults to false, so this icon stays hidden until the row has been toggled on.
    if (this.getSharedPreferences("setting", MODE_PRIVATE).getBoolean("prevent_lock", false)) {
      this.prevent_close_iv.setVisibility(View.VISIBLE);
    } else {
      this.prevent_close_iv.setVisibility(View.INVISIBLE);
    }

    if (isUsageAccessGranted(this)) {
      this.usage_iv.setVisibility(View.VISIBLE);
    } else {
      this.usage_iv.setVisibility(View.INVISIBLE);
    }

    if (this.getSharedPreferences("setting", MODE_PRIVATE).getBoolean("hideApp", false)) {
      this.hide_iv.setVisibility(View.VISIBLE);
    } else {
      this.hide_iv.setVisibility(View.INVISIBLE);
    }

    if (DeviceUtils.isIgnoringBatteryOptimizations(this)) {
      this.background_run_iv.setVisibility(View.VISIBLE);
    } else {
      this.background_run_iv.setVisibility(View.INVISIBLE);
    }

    // Device admin state is checked against MyDeviceReceiver, the same component the dev_rl row
    // asks the user to activate.
    if (!this.devicePolicyManager.isAdminActive(new ComponentName(this, MyDeviceReceiver.class))) {
      this.dev_iv.setVisibility(View.INVISIBLE);
    } else {
      this.dev_iv.setVisibility(View.VISIBLE);
    }

  }

  /**
   * Reports whether this app may read usage stats, using the get_usage_stats app op for this uid
   * and package. For example, MODE_ALLOWED gives true, MODE_IGNORED or MODE_ERRORED gives false,
   * and MODE_DEFAULT falls back to the permission check below.
   */
  public static boolean isUsageAccessGranted(Context context) {
    AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService("appops");
    int mode;
    // From Android Q onward, unsafeCheckOpNoThrow replaces the deprecated checkOpNoThrow. Both
    // return the mode without throwing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      mode = appOpsManager.unsafeCheckOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName());
    } else {
      mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), context.getPackageName());
    }

    boolean granted = true;
    // In default mode the answer comes from the PACKAGE_USAGE_STATS permission.
    if (mode == AppOpsManager.MODE_DEFAULT) {
      if (context.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") != PackageManager.PERMISSION_GRANTED) {
        granted = false;
      }

      return granted;
    } else {
      // Any mode other than MODE_ALLOWED counts as not granted.
      if (mode != AppOpsManager.MODE_ALLOWED) {
        granted = false;
      }

      return granted;
    }
  }

  @Override
  public boolean handleMessage(Message message) {
    // Only message 0, posted from onResume, triggers a refresh.
    if (message.what == 0) {
      this.refreshSwitchStates();
    }

    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1002) {
      isUsageAccessGranted(this);
    }

  }

  @Override
  public void onClick(View view) {
    switch(view.getId()) {
      case R.id.accessibility_rl:
        this.openAccessibilitySettings();
        break;
      case R.id.back_iv:
        AppUtils.putPrefBoolean(this.getApplicationContext(), "account", "setting_ready", false);
        this.finish();
        break;
      case R.id.background_run_rl: {
        Intent intent = new Intent();
        String packageName = this.getPackageName();
        // If the app is already exempt, this opens the general battery optimization list. If not,
        // it asks the system to exempt this package directly, which needs the package: URI.
        if (DeviceUtils.isIgnoringBatteryOptimizations(this)) {
          intent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        } else {
          intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
          intent.setData(Uri.parse("package:" + packageName));
        }

        this.startActivity(intent);
        break;
      }
      case R.id.dev_rl:
        // The activation screen opens only while admin is inactive; otherwise only a toast is
        // shown. The receiver is named by literal package and class strings, which must stay equal
        // to MyDeviceReceiver's actual names.
        if (!this.devicePolicyManager.isAdminActive(new ComponentName(this, MyDeviceReceiver.class))) {
          Intent intent = new Intent();
          ComponentName receiver = new ComponentName("com.landavel.antiobsession", "com.landavel.antiobsession.receiver.MyDeviceReceiver");
          intent.setAction("android.app.action.ADD_DEVICE_ADMIN");
          intent.putExtra("android.app.extra.DEVICE_ADMIN", receiver);
          this.startActivity(intent);
        } else {
          ToastUtils.showToastResId(this, R.string.setting_advanced_dev_open_info);
        }
        break;
      case R.id.prevent_close_rl:
        // Flips prevent_lock, then reads it back to set the icon. The toast appears only when the
        // flag has just been turned on.
        if (this.getSharedPreferences("setting", MODE_PRIVATE).getBoolean("prevent_lock", false)) {
          AppUtils.putPrefBoolean(this, "setting", "prevent_lock", false);
        } else {
          AppUtils.putPrefBoolean(this, "setting", "prevent_lock", true);
        }

        if (this.getSharedPreferences("setting", MODE_PRIVATE).getBoolean("prevent_lock", false)) {
          this.prevent_close_iv.setVisibility(View.VISIBLE);
          ToastUtils.showToastResId(this, R.string.setting_permission_is_opened_info);
        } else {
          this.prevent_close_iv.setVisibility(View.INVISIBLE);
        }
        break;
      case R.id.hide_rl:
        // Toggles hideApp, the flag CounterService sets once it has hidden the app, and its mark.
        AppUtils.putPrefBoolean(this, "setting", "hideApp", !this.getSharedPreferences("setting", MODE_PRIVATE).getBoolean("hideApp", false));
        // Reads back the stored value so the icon matches what was just written.
        this.hide_iv.setVisibility(this.getSharedPreferences("setting", MODE_PRIVATE).getBoolean("hideApp", false) ? View.VISIBLE : View.INVISIBLE);
        break;
      case R.id.usage_rl:
        Intent usageIntent;
        if (isUsageAccessGranted(this)) {
          usageIntent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        } else {
          usageIntent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        }

        // Opens the usage access settings for a result with request code 1002, which arrives in
        // onActivityResult.
        this.startActivityForResult(usageIntent, 1002);
    }

  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.setContentView(R.layout.setting_advanced_list);
    // Must be assigned before refreshSwitchStates runs below, since that method calls
    // isAdminActive on it.
    this.devicePolicyManager = (DevicePolicyManager)this.getSystemService("device_policy");
    ButterKnife.bind(this, this.getWindow().getDecorView());
    // Runs after binding so that every icon field is non-null.
    this.refreshSwitchStates();
    this.back_iv.setOnClickListener(this);
    this.accessibility_rl.setOnClickListener(this);
    this.usage_rl.setOnClickListener(this);
    this.prevent_close_rl.setOnClickListener(this);
    this.background_run_rl.setOnClickListener(this);
    this.dev_rl.setOnClickListener(this);
    this.hide_rl.setOnClickListener(this);
    this.messageHandler = new Handler(Looper.myLooper(), this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.messageHandler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes all icons one second after resuming, through handleMessage, while the admin icon
    // below is updated at once.
    this.messageHandler.sendEmptyMessageDelayed(0, 1000L);
    if (!this.devicePolicyManager.isAdminActive(new ComponentName(this, MyDeviceReceiver.class))) {
      this.dev_iv.setVisibility(View.INVISIBLE);
    } else {
      this.dev_iv.setVisibility(View.VISIBLE);
    }

  }
}
