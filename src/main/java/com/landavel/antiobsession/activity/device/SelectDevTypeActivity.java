/*
 * Shows a picker for the kind of device to add, then opens the matching setup screen with an
 * integer "MODE" extra of 1, 2 or 3. onCreate loads the bind-type-1 device rows that the host
 * choice later checks, and hides the host option when the application's devType is 1. Each choice
 * is gated: host is refused when devType is 2 or when a bind-type-1 device already exists, and the
 * other two options require DeviceUtils.isNonStandardDevice() to return true. A successful choice
 * starts the next activity and finishes this one.
 */
package com.landavel.antiobsession.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;

import app.db.DbManager;
import app.model.ShortcutItem;
import app.util.DeviceUtils;
import app.util.ToastUtils;

import java.util.ArrayList;

public class SelectDevTypeActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.back_iv)
    public ImageView back_iv;
    @BindView(R.id.host_type_tv)
    public TextView host_type_tv;
    @BindView(R.id.slave_type_tv)
    public TextView slave_type_tv;
    @BindView(R.id.cooperation_type_tv)
    public TextView cooperation_type_tv;
    /**
     * Holds the bind-type-1 rows loaded in onCreate; only its size is used, as the
     * one-local-device limit for the host option.
     */
    public ArrayList<ShortcutItem> localDevices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_dev_type);
        ButterKnife.bind(this, this.getWindow().getDecorView());

        localDevices = DbManager.queryDevNodesByBindType(1);
        ArrayList<ShortcutItem> localSubDevices = DbManager.queryDevNodesByBindType(2);
        ArrayList<ShortcutItem> cloudDevices = DbManager.queryDevNodesByBindType(3);
        if (MyApplication.instance.devType == 1) {
            host_type_tv.setVisibility(View.GONE);
        }

        // Listeners are attached after localDevices is assigned, so onClick never sees the list
        // unset.
        back_iv.setOnClickListener(this);
        host_type_tv.setOnClickListener(this);
        slave_type_tv.setOnClickListener(this);
        cooperation_type_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.host_type_tv:
                // Blocking devType 2 here reuses the slave-mode message shown by the other two
                // options.
                if (MyApplication.instance.devType == 2) {
                    ToastUtils.showToastResId(this, R.string.slave_mode_cannot_enter_info);
                    break;
                }
                if (localDevices.size() == 0) { // 目前僅僅支持一個本機設備
                    intent = new Intent(SelectDevTypeActivity.this, BindHostDeviceActivity.class);
                    // The host choice goes to BindHostDeviceActivity with MODE 1, while slave and
                    // cooperation both go to AddDeviceInfoActivity with MODE 2 and 3.
                    intent.putExtra("MODE", 1);
                    startActivity(intent);
                    // Calling finish() after startActivity removes the picker from the back stack,
                    // so backing out of the next screen skips it.
                    finish();
                } else {
                    Toast.makeText(SelectDevTypeActivity.this, R.string.add_local_dev_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.slave_type_tv:
                // Slave and cooperation share this gate and target, and differ only in the MODE
                // value sent.
                if (!DeviceUtils.isNonStandardDevice()) {
                    ToastUtils.showToastResId(this, R.string.slave_mode_cannot_enter_info);
                    break;
                }
                intent = new Intent(SelectDevTypeActivity.this, AddDeviceInfoActivity.class);
                intent.putExtra("MODE", 2);
                startActivity(intent);
                finish();
                break;
            case R.id.cooperation_type_tv:
                if (!DeviceUtils.isNonStandardDevice()) {
                    ToastUtils.showToastResId(this, R.string.slave_mode_cannot_enter_info);
                    break;
                }
                intent = new Intent(SelectDevTypeActivity.this, AddDeviceInfoActivity.class);
                intent.putExtra("MODE", 3);
                startActivity(intent);
                finish();
                break;
        }
    }
}
