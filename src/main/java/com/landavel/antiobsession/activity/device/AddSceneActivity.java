/*
 * Lets the user tick which of four fixed scene types apply to one device, asks for a date range in
 * a dialog and writes the chosen times into those scenes. onCreate loads the device named by the
 * devName extra. It gives the adapter the same list object as selectedScenes, so ticks made
 * through the adapter and its touch listener are what saveScenes later reads. Pressing save builds
 * the date dialog, whose listeners share one DateInputHolder, and SceneSaveCallback receives this
 * activity. saveScenes stamps startTime and endTime onto the ticked scenes, then stores and
 * uploads the rules.
 */
package com.landavel.antiobsession.activity.device;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;

import app.data.AppUtils;
import app.db.DbManager;
import app.dialog.DateConfirmListener;
import app.dialog.DateInputDialog;
import app.dialog.DaysTextWatcher;
import app.dialog.ExpireDateClickListener;
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.ui.adapter.SceneGridAdapter;
import app.ui.device.listener.SceneClickListener;
import app.ui.device.listener.SceneSaveCallback;
import app.util.CommonUtils;
import app.util.RuleJsonCodec;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AddSceneActivity extends BaseActivity implements View.OnClickListener {
    public ShortcutItem device;
    public List<String> baseScenes;
    public List<String> selectedScenes;
    public SceneGridAdapter sceneAdapter;
    public String startTime, endTime;
    public Dialog confirmDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scene);
        device = AppUtils.findDevByName(getIntent().getStringExtra("devName"));
        // The labels come from string resources in a fixed order and appear in a three-column
        // grid.
        baseScenes = Arrays.asList(getString(R.string.scene_shortcut_key_setting_txt), getString(R.string.scene_lose_lock_setting_txt),
                getString(R.string.scene_hide_app_setting_txt), getString(R.string.scene_back_home_setting_txt));
        // Copied into a new ArrayList so ticking can add and remove entries without touching
        // device.items.
        selectedScenes = new ArrayList<>(device.items);
        RecyclerView rv = findViewById(R.id.scene_rv);
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        sceneAdapter = new SceneGridAdapter(baseScenes, this, 0);
        sceneAdapter.checkedItems = selectedScenes;
        sceneAdapter.selectMode = true;
        rv.setAdapter(sceneAdapter);
        rv.addOnItemTouchListener(new SceneClickListener(this, rv));
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.save_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only back and save are wired, so any other click here is the save button.
        if (v.getId() == R.id.back_iv) {
            finish();
            return;
        }
        // Midnight of today in milliseconds, shared by the default end date and both dialog
        // buttons.
        long today = CommonUtils.getTodayZeroMillis();
        DateInputDialog dialog = new DateInputDialog(this, R.style.Dialog);
        View view = getLayoutInflater().inflate(R.layout.add_scene_date_dialog, null);
        dialog.setContentView(view);
        DateInputDialog.DateInputHolder holder = new DateInputDialog.DateInputHolder(this, new SceneSaveCallback(this));
        holder.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // number holds the current time in the same yyyy-MM-dd HH:mm format.
        holder.number = holder.dateFormat.format(new Date());
        // 86400000 ms is one day, so today + 86400000 - 1000 is one second before the next
        // midnight, which formats as today's date at 23:59.
        holder.endDate = holder.dateFormat.format(new Date(today + 86400000 - 1000));
        holder.startDateView = view.findViewById(R.id.end_date_tv);
        holder.daysInput = view.findViewById(R.id.days_et);
        holder.daysLabel = view.findViewById(R.id.days_tv);
        holder.ruleAllowedView = view.findViewById(R.id.rule_allow_tv);
        holder.ruleDeniedView = view.findViewById(R.id.rule_not_allow_tv);
        // The first ten characters of endDate are its yyyy-MM-dd part, so the view starts on
        // today's date.
        holder.startDateView.setText(holder.endDate.substring(0, 10));
        holder.daysInput.addTextChangedListener(new DaysTextWatcher(holder));
        // Both buttons receive the same holder, today's midnight and the dialog itself.
        holder.ruleAllowedView.setOnClickListener(new ExpireDateClickListener(holder, today, dialog));
        holder.ruleDeniedView.setOnClickListener(new DateConfirmListener(holder, today, dialog));
        // Kept in a public field so the dialog can still be reached after this method returns.
        confirmDialog = dialog;
        dialog.show();
    }

    /**
     * If the app has no scene list for the device, nothing is written or sent. A scene whose mode
     * text is in selectedScenes gets startTime as its subtitle and endTime as its description; the
     * others keep their values. startTime and endTime are only read here, so they hold whatever
     * was assigned before the call, or null if nothing was.
     */
    public void saveScenes() throws JSONException, InterruptedException, UnsupportedEncodingException, NoSuchAlgorithmException {
        ArrayList<ShortcutConfig> scenes = MyApplication.instance.getSceneList(device.name);
        if (scenes == null) return;
        for (ShortcutConfig scene : scenes) {
            if (selectedScenes.contains(scene.mode)) {
                scene.subtitle = startTime;
                scene.description = endTime;
            }
        }
        // The edited list is stored for this device first. Then the JSON of all devices is
        // uploaded under the account's host id.
        DbManager.updateRuleData(device.name, RuleJsonCodec.sceneListToJson(this, scenes));
        AppUtils.updateDevData(AppUtils.getPrefString(this, "account", "host_id"), RuleJsonCodec.buildAllDevicesJson().toString(), null);
    }
}
