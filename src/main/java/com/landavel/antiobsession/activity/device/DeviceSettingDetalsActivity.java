/*
 * Lists the scenes of one device, named by the devName extra, and lets the user add, select and
 * delete them. onResume reloads the device every time the screen returns, for example from
 * AddSceneActivity. It rebuilds sceneItems as name/checked maps through exitEditMode and points
 * the adapter at the new list. The edit button toggles the adapter's edit mode and the delete bar,
 * and delete opens a confirm dialog whose listener receives this activity. onDestroy writes the
 * device's current scene list to the database and uploads all devices.
 */
package com.landavel.antiobsession.activity.device;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;

import app.data.AppUtils;
import app.db.DbManager;
import app.dialog.ConfirmDialog;
import app.model.ShortcutItem;
import app.ui.adapter.SceneAdapter;
import app.ui.device.listener.DeleteSceneClickListener;
import app.ui.device.listener.DeviceSettingListener;
import app.ui.device.listener.RuleItemClickListener;
import app.util.RuleJsonCodec;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSettingDetalsActivity extends BaseActivity implements View.OnClickListener {
    public String devName;
    public ShortcutItem deviceRule;
    public SceneAdapter sceneAdapter;
    /**
     * Holds a copy of the device's items, or is empty when no device has that name.
     */
    public List<String> sceneNames = new ArrayList<>();
    public List<String> settingNames;
    /**
     * exitEditMode replaces this with a new list every time, so the adapter must be given it again
     * afterwards.
     */
    public List<Map<String, Object>> sceneItems = new ArrayList<>();
    public Dialog deleteDialog;
    public TextView edit_tv;
    public View delete_rl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting_detals);
        devName = getIntent().getStringExtra("devName");
        settingNames = Arrays.asList(getString(R.string.scene_shortcut_key_setting_txt), getString(R.string.scene_lose_lock_setting_txt),
                getString(R.string.scene_hide_app_setting_txt), getString(R.string.scene_back_home_setting_txt));
        ((TextView) findViewById(R.id.title_tv)).setText(devName);
        edit_tv = findViewById(R.id.edit_tv);
        delete_rl = findViewById(R.id.delete_rl);
        RecyclerView rv = findViewById(R.id.scene_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        sceneAdapter = new SceneAdapter(sceneItems, devName, this);
        sceneAdapter.listener = new DeviceSettingListener(this);
        rv.setAdapter(sceneAdapter);
        rv.addOnItemTouchListener(new RuleItemClickListener(this, rv));
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.add_scene_tv).setOnClickListener(this);
        edit_tv.setOnClickListener(this);
        delete_rl.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        deviceRule = AppUtils.findDevByName(devName);
        // Copied so that changes made here do not alter deviceRule.items.
        sceneNames = deviceRule == null ? new ArrayList<>() : new ArrayList<>(deviceRule.items);
        exitEditMode();
        // exitEditMode built a new list, and the adapter still held the old one.
        sceneAdapter.scenes = sceneItems;
        sceneAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. A JSON failure skips both the database write and the upload.
        try {
            DbManager.updateRuleData(devName, RuleJsonCodec.sceneListToJson(this, MyApplication.instance.getSceneList(devName)));
            AppUtils.updateDevData(AppUtils.getPrefString(this, "account", "host_id"), RuleJsonCodec.buildAllDevicesJson().toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void exitEditMode() {
        // Every entry starts unchecked, so leaving edit mode drops any selection.
        sceneItems = new ArrayList<>();
        for (String name : sceneNames) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            map.put("checked", false);
            sceneItems.add(map);
        }
        sceneAdapter.editMode = false;
        delete_rl.setVisibility(View.GONE);
        edit_tv.setText("编辑");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.add_scene_tv) {
            startActivity(new Intent(this, AddSceneActivity.class).putExtra("devName", devName));
        } else if (id == R.id.edit_tv) {
            // Leaving edit mode rebuilds the items from sceneNames. Entering it keeps the current
            // items and only shows the delete bar.
            if (sceneAdapter.editMode) {
                exitEditMode();
                sceneAdapter.scenes = sceneItems;
            } else {
                sceneAdapter.editMode = true;
                delete_rl.setVisibility(View.VISIBLE);
                edit_tv.setText("取消");
            }
            sceneAdapter.notifyDataSetChanged();
        } else if (id == R.id.delete_rl) {
            // Any confirm dialog still on screen is closed first, so only one is ever showing.
            if (deleteDialog != null && deleteDialog.isShowing()) deleteDialog.dismiss();
            deleteDialog = new ConfirmDialog.ConfirmDialogBuilder(this, new DeleteSceneClickListener(this, this))
                    .createFromResId(R.string.confirm_delete_info_lable);
            deleteDialog.show();
        }
    }
}
