/*
 * Settings menu: each row opens its own screen, and the version row shows the installed version
 * name in a dialog.
 */
package com.landavel.antiobsession.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;
import com.landavel.antiobsession.activity.device.HostDeviceOperationActivity;

import app.dialog.ConfirmDialog;
import app.setting.listener.SettingDismissListener;

public class SettingListActivity extends BaseActivity implements View.OnClickListener {
    public Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);
        // All seven rows share this activity's onClick, which tells them apart by view id.
        for (int id : new int[]{R.id.back_iv, R.id.account_security_rl, R.id.advanced_setting_rl, R.id.about_us_rl, R.id.version_rl, R.id.unbind_dev_rl, R.id.electronic_lock_rl})
            findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The unbind and lock rows open the same screen, with a type extra of 0 for unbind and 2
        // for the lock row.
        if (id == R.id.back_iv) finish();
        else if (id == R.id.account_security_rl) startActivity(new Intent(this, AccountSecurityActivity.class));
        else if (id == R.id.advanced_setting_rl) startActivity(new Intent(this, AdvancedSettingActivity.class));
        else if (id == R.id.about_us_rl) startActivity(new Intent(this, AboutUsActivity.class));
        else if (id == R.id.unbind_dev_rl || id == R.id.electronic_lock_rl)
            startActivity(new Intent(this, HostDeviceOperationActivity.class).putExtra("type", id == R.id.unbind_dev_rl ? 0 : 2));
        else if (id == R.id.version_rl) {
            String version = "";
            // If the package lookup fails, version stays empty and the dialog shows only its
            // label.
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The dialog is kept in a field, and the dismiss listener receives this activity.
            dialog = new ConfirmDialog.ConfirmDialogBuilder(this, new SettingDismissListener(this)).create("当前版本：" + version);
            dialog.show();
        }
    }
}
