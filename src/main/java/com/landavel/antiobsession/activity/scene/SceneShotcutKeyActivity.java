/*
 * Edits the shortcut-key scene of one device. onCreate loads the scene's TimeSettings, either from
 * the rules stored under "default" or from the application's scene data, and loads the shortcut
 * records stored under the device's number or "default". The records appear in a RecyclerView
 * whose adapter reports deletes, menu clicks, long presses, selection counts and switches to
 * holder objects built with this activity. A picker dialog edits the three time limits, a select
 * mode marks records for bulk deletion, and a "refresh_dev" EventBus event reloads everything.
 * When changed is set, onDestroy saves the rules, hands device JSON to AppUtils with the host id,
 * and updates the rule time and the modify time.
 */
package com.landavel.antiobsession.activity.scene;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;

import app.scene.listener.ShortcutLongPressHolder;
import app.scene.listener.ShortcutSwitchHolder;
import app.scene.listener.ShortcutActivityHolder;
import app.scene.listener.ShortcutItemClickHolder;
import app.scene.listener.ShortcutCountListener;
import app.scene.listener.ShortcutSaveListener;
import app.scene.listener.ShortcutDeleteSelectedListener;
import app.ui.adapter.ShortcutSettingAdapter;
import app.model.ShortcutConfig;
import app.model.ShortcutRecord;
import app.model.TimeSettings;
import app.model.ShortcutItem;
import app.model.Notice;
import app.dialog.ShortcutAddDialog;
import app.dialog.ScenePickerConfirmListener;
import app.dialog.ScenePickerDialog;
import app.dialog.ConfirmDialog;
import app.callback.CountChangeListener;
import app.callback.LongPressCallback;
import app.callback.ItemClickCallback;
import app.callback.ScenePickerListener;
import app.callback.SwitchCallback;
import app.callback.SaveCallback;
import app.callback.DeleteListener;
import app.util.CommonUtils;
import app.util.ToastUtils;
import app.util.RuleJsonCodec;
import app.util.Stm32Commands;
import app.db.DbManager;
import app.data.AppUtils;
import app.event.MessageEvent;
import app.text.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneShotcutKeyActivity extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    @BindView(R.id.back_iv)
    public ImageView back_iv;
    @BindView(R.id.root_rl)
    public RelativeLayout root_rl;
    @BindView(R.id.operation_rl)
    public LinearLayout operation_rl;
    @BindView(R.id.short_set_rl)
    public RelativeLayout short_set_rl;
    @BindView(R.id.long_shotcut_gv)
    public RecyclerView long_shotcut_gv;
    @BindView(R.id.add_new_tv)
    public TextView add_new_tv;
    @BindView(R.id.limit_time_tv)
    public TextView limit_time_tv;
    @BindView(R.id.count_tv)
    public TextView count_tv;
    @BindView(R.id.second_tv)
    public TextView second_tv;
    @BindView(R.id.delete_rl)
    public RelativeLayout delete_rl;
    @BindView(R.id.delete_iv)
    public ImageView delete_iv;
    @BindView(R.id.delete_tv)
    public TextView delete_tv;
    @BindView(R.id.select_all_rl)
    public RelativeLayout select_all_rl;
    public ShortcutConfig setting;
    /**
     * Parsed only for the "default" device, in onCreate or on refresh; onDestroy saves this list
     * when no device matches devName.
     */
    public ArrayList<ShortcutConfig> settings = null;
    public ShortcutSettingAdapter shortcutAdapter;
    /**
     * Shared with the adapter as its records, so selection flags set here on each record are what
     * the adapter shows.
     */
    public List<ShortcutRecord> shortcutItems = null;
    /**
     * Number of records marked selected; it drives updateDeleteButton and returns to zero when
     * select mode is left.
     */
    public int selectedCount = 0;
    public ScenePickerDialog pickerDialog;
    public ItemClickCallback itemClickListener;
    public DeleteListener deleteListener;
    public LongPressCallback longPressListener;
    public CountChangeListener checkListener;
    public SwitchCallback switchListener;
    public SaveCallback addListener ;
    public ShortcutAddDialog addDialog;
    public ConfirmDialog deleteDialog;
    public String devName;
    /**
     * Copied from the application in onCreate and passed to the adapter; onDestroy reads the
     * application's value again rather than this field.
     */
    public int devType = 1;
    /**
     * Account number from the "account" preferences, compared with lastDevName in onDestroy.
     */
    public String accountNumber = "";
    /**
     * The device number used for the shortcut query, or "default" when the device is unknown.
     */
    public String lastDevName;
    /**
     * Gate for everything onDestroy saves or sends; while it is false, onDestroy only logs,
     * unregisters and is destroyed.
     */
    public boolean changed = false;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshViewEvent(MessageEvent event) {
        if("refresh_dev".equals(event.action))
        {
            Log.e("uitest","refreshUi:"+devName);
            if (devName != null && !devName.equals("default")){
                setting = MyApplication.instance.getSceneData(devName,getApplicationContext().getResources().getString(R.string.scene_shortcut_key_setting_txt));
            }else {
                devName = "default";
                ArrayList<Notice> notices = DbManager.queryRules("default");
                String rulesStr = null;
                if (notices.size() > 0) {
                    rulesStr = notices.get(0).body;
                }
                try {
                    settings = RuleJsonCodec.parseSceneList(rulesStr);
                    setting = RuleJsonCodec.findSceneByName(settings, getApplicationContext().getResources().getString(R.string.scene_shortcut_key_setting_txt));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ShortcutItem dev = AppUtils.findDevByName(devName);
            // Shortcuts are stored under the device number, not the display name; unknown names fall
            // back to "default".
            if (dev != null){
                lastDevName = dev.number;
                shortcutItems = DbManager.queryShortcuts(dev.number);
            }else {
                lastDevName = "default";
                shortcutItems = DbManager.queryShortcuts("default");
            }
            // The three fields keep their old text when the scene or its TimeSettings is missing.
            if (setting != null && setting.timeSettings != null){
                TimeSettings timeSettings = setting.timeSettings;
                limit_time_tv.setText(StringUtils.newBuilder("").append(timeSettings.longLimit).toString());
                count_tv.setText(StringUtils.newBuilder("").append(timeSettings.shortLimit).toString());
                second_tv.setText(StringUtils.newBuilder("").append(timeSettings.warnTime).toString());
            }
            // The adapter is handed the freshly queried list, so shortcutItems and the adapter's
            // records remain the same object.
            shortcutAdapter.records = shortcutItems;
            shortcutAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shotcut_setting);
        // Pan mode keeps a focused input visible by shifting the window instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        devName = intent.getStringExtra("devName");
        if (devName == null){
            devName = "default";
            ArrayList<Notice> notices = DbManager.queryRules("default");
            String rulesStr = null;
            if (notices.size() > 0) {
                rulesStr = notices.get(0).body;
            }
            try {
                settings = RuleJsonCodec.parseSceneList(rulesStr);
                setting = RuleJsonCodec.findSceneByName(settings, getApplicationContext().getResources().getString(R.string.scene_shortcut_key_setting_txt));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            setting = MyApplication.instance.getSceneData(devName,getApplicationContext().getResources().getString(R.string.scene_shortcut_key_setting_txt));
        }
        // As in RefreshViewEvent, records are keyed by the device number, so lastDevName holds
        // that number, not devName.
        ShortcutItem dev = AppUtils.findDevByName(devName);
        if (dev != null){
            lastDevName = dev.number;
            shortcutItems = DbManager.queryShortcuts(dev.number);
        }else {
            lastDevName = "default";
            shortcutItems = DbManager.queryShortcuts("default");
        }
        devType = MyApplication.instance.devType;
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        long_shotcut_gv.setLayoutManager(manager);
        shortcutAdapter = new ShortcutSettingAdapter(shortcutItems,this,devType);
        long_shotcut_gv.setAdapter(shortcutAdapter);
        if (setting != null && setting.timeSettings != null){
            TimeSettings timeSettings = setting.timeSettings;
            // Converts each int to text, e.g. a longLimit of 10 becomes "10"; without TimeSettings
            // the layout's text stays.
            limit_time_tv.setText(StringUtils.newBuilder("").append(timeSettings.longLimit).toString());
            count_tv.setText(StringUtils.newBuilder("").append(timeSettings.shortLimit).toString());
            second_tv.setText(StringUtils.newBuilder("").append(timeSettings.warnTime).toString());
        }
        // On tablets the limit fields and the add button are disabled, so neither the picker nor
        // the add dialog opens from them.
        if (MyApplication.instance.isTabletDevice()){
            limit_time_tv.setEnabled(false);
            count_tv.setEnabled(false);
            second_tv.setEnabled(false);
            add_new_tv.setEnabled(false);
        }
        back_iv.setOnClickListener(this);
        add_new_tv.setOnClickListener(this);
        short_set_rl.setOnClickListener(this);
        limit_time_tv.setOnClickListener(this);
        count_tv.setOnClickListener(this);
        second_tv.setOnClickListener(this);
        root_rl.setOnClickListener(this);
        delete_rl.setOnClickListener(this);
        select_all_rl.setOnClickListener(this);
        // Each holder gets this activity, and the adapter calls them for its row events.
        deleteListener = new ShortcutActivityHolder(this);
        addListener = new ShortcutSaveListener(this);
        itemClickListener = new ShortcutItemClickHolder(this);
        longPressListener = new ShortcutLongPressHolder(this);
        checkListener = new ShortcutCountListener(this);
        switchListener = new ShortcutSwitchHolder(this);
        shortcutAdapter.deleteListener = deleteListener;
        shortcutAdapter.menuListener = itemClickListener;
        shortcutAdapter.longPressListener = longPressListener;
        shortcutAdapter.checkListener = checkListener;
        shortcutAdapter.switchListener = switchListener;
        // Registered only after shortcutAdapter exists, because RefreshViewEvent writes into it.
        EventBus.getDefault().register(this);
        accountNumber = AppUtils.getPrefString(getApplicationContext(),"account","number");
    }

    @Override
    public void onDestroy() {
        Log.d("app_log","SceneShotcutKeyActivity,onDestroy:"+changed);
        Log.d("app_log","SceneShotcutKeyActivity,getDevType:"+MyApplication.instance.devType);
        // Unregistered first, so no refresh event is delivered while the screen saves.
        EventBus.getDefault().unregister(this);
        ShortcutItem dev = AppUtils.findDevByName(devName);
        // Rules are saved only when something changed and the application's devType is not 2; a
        // known device saves the application's scene list, an unknown one saves the settings list
        // from the database.
        if (changed &&  MyApplication.instance.devType != 2 ){
            try{
                if( dev != null){
                    DbManager.updateRuleData(devName, RuleJsonCodec.sceneListToJson(this,MyApplication.instance.getSceneList(devName)));
                }else{
                    DbManager.updateRuleData(devName, RuleJsonCodec.sceneListToJson(this,settings));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        // Host id used for both data sends below.
        String hostId = getSharedPreferences("account", MODE_PRIVATE).getString("host_id", "");
        if (changed){
            // The rule time is set from setting.subtitle and setting.description only when the
            // signed-in account is this device's number.
            if (accountNumber.equals(lastDevName)){
                Stm32Commands.setRuleTime(CommonUtils.parseDateTime(setting.subtitle), CommonUtils.parseDateTime(setting.description));
            }
            // Named devices send the JSON from buildAllDevicesJson; a JSON error skips that send.
            if (!"default".equals(devName)){
                try {
                    JSONObject json = RuleJsonCodec.buildAllDevicesJson();
                    AppUtils.updateDevData(hostId ,json.toString() ,null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The default entry sends buildDefaultDeviceJson instead, and not at all when devType
            // is 2.
            if ("default".equals(devName)  && MyApplication.instance.devType != 2){
                String rules = null;
                try {
                    rules = RuleJsonCodec.buildDefaultDeviceJson().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (hostId != null){
                    AppUtils.updateDefaultDevData(hostId ,rules ,null);
                }
            }
        }

        // The modify time moves only for a device found by name.
        if (changed && dev != null){
            DbManager.updateDevModifyTime(dev.id, CommonUtils.getCurrentTimestamp());
        }
        super.onDestroy();
    }

    /**
     * Builds and shows the picker for the three limits, preloading each wheel from TimeSettings,
     * or from defaults of 10, 10 and 15 when there are none.
     */
    public final void showPickerDialog(final Context context){
        ScenePickerDialog.ScenePickerBuilder builder = new ScenePickerDialog.ScenePickerBuilder(context);
        // The confirm listener reads the activity back through this option.
        final LimitPickListener option = new LimitPickListener();
        option.activity = this;
        int limitValue = 10;
        int countValue = 10;
        int secondValue = 15;
        if (setting != null && setting.timeSettings != null){
            TimeSettings timeSettings = setting.timeSettings;
            limitValue = timeSettings.longLimit;
            countValue = timeSettings.shortLimit;
            secondValue = timeSettings.warnTime;
        }
        // the builder keeps the shown dialog in a static field
        ScenePickerDialog.ScenePickerBuilder.dialog = null;
        builder.option = option;
        builder.timeValue = limitValue;
        builder.countValue = countValue;
        builder.intervalValue = secondValue;
        LayoutInflater inflater = (LayoutInflater) builder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ScenePickerDialog.ScenePickerBuilder.dialog = new ScenePickerDialog(builder.context, R.style.Dialog);
        ScenePickerDialog.ScenePickerBuilder.dialog.setCanceledOnTouchOutside(false);
        ScenePickerDialog.ScenePickerBuilder.dialog.setCancelable(true);
        View view = inflater.inflate(R.layout.shortcut_pickerview_data, null);
        builder.saveBtn = view.findViewById(R.id.save_btn);
        TextView titleTv = view.findViewById(R.id.title_tv);
        builder.timePicker = view.findViewById(R.id.time_wp);
        builder.countPicker = view.findViewById(R.id.count_wp);
        builder.intervalPicker = view.findViewById(R.id.interval_wp);
        builder.timePicker.setUnit("\u5206\u949f");
        // Ranges are time 1 to 30, count 1 to 10 and interval 10 to 60; with no settings the
        // wheels open at 10, 10 and 15, all inside their ranges.
        builder.timePicker.setDataRange(1, 30);
        builder.timePicker.setSelectedData(builder.timeValue);
        builder.countPicker.setUnit("\u6b21");
        builder.countPicker.setDataRange(1, 10);
        builder.countPicker.setSelectedData(builder.countValue);
        builder.intervalPicker.setUnit("\u79d2/\u6b21");
        builder.intervalPicker.setDataRange(10, 60);
        builder.intervalPicker.setSelectedData(builder.intervalValue);
        // Saving goes through ScenePickerConfirmListener, which receives the builder with its
        // pickers and the LimitPickListener option.
        builder.saveBtn.setOnClickListener(new ScenePickerConfirmListener(builder));
        ScenePickerDialog.ScenePickerBuilder.dialog.setContentView(view);
        WindowManager.LayoutParams params = ScenePickerDialog.ScenePickerBuilder.dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        ScenePickerDialog.ScenePickerBuilder.dialog.getWindow().setAttributes(params);
        // The activity keeps its own reference to the same dialog the builder stores statically.
        pickerDialog = ScenePickerDialog.ScenePickerBuilder.dialog;
        pickerDialog.setCanceledOnTouchOutside(false);
        pickerDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                Objects.requireNonNull(MyApplication.instance);
                finish();
                break;
            case R.id.add_new_tv:
                // At most 15 records: with 15 already listed the toast shows and no dialog opens,
                // while a null list lets the dialog open.
                if (shortcutItems != null && shortcutItems.size() >= 15){
                    ToastUtils.showToastResId(this,R.string.shotcut_seting_add_error);
                    return;
                }
                addDialog = new ShortcutAddDialog.ShortcutAddBuilder(SceneShotcutKeyActivity.this).buildDialog(null,addListener, -1);
                addDialog.setCanceledOnTouchOutside(false);
                addDialog.show();
                break;
            // All three limit fields open the same picker, which shows all three values together.
            case R.id.limit_time_tv:
            case R.id.count_tv:
            case R.id.second_tv:
                showPickerDialog(SceneShotcutKeyActivity.this);
                break;
            case R.id.root_rl:
                // Tapping the background leaves select mode: the operation bar hides, every record
                // is unmarked, the count returns to zero and the delete button turns gray.
                operation_rl.setVisibility(View.GONE);
                selectedCount = 0;
                for (int i = 0; i < shortcutItems.size(); i++) {
                    shortcutItems.get(i).selected = false;
                }
                shortcutAdapter.selectMode = false;
                shortcutAdapter.notifyDataSetChanged();
                updateDeleteButton();
                break;
            case R.id.select_all_rl:
                // Marks every record and counts the ones not selected before.
                for (int i = 0; i < shortcutItems.size(); i++) {
                    if (!shortcutItems.get(i).selected) selectedCount++;
                    shortcutItems.get(i).selected = true;
                }
                // Example: 5 records with 2 already marked raise selectedCount from 2 to 5, so the
                // delete button turns active.
                shortcutAdapter.records = shortcutItems;
                shortcutAdapter.notifyDataSetChanged();
                updateDeleteButton();
                break;
            case R.id.delete_rl:
                ConfirmDialog.ConfirmDialogBuilder builder  = new ConfirmDialog.ConfirmDialogBuilder(SceneShotcutKeyActivity.this,new ShortcutDeleteSelectedListener(SceneShotcutKeyActivity.this));
                // Closes any confirm dialog still showing so only the new one is on screen; the
                // deletion itself is handled by ShortcutDeleteSelectedListener.
                if (deleteDialog != null && deleteDialog.isShowing()){
                    deleteDialog.dismiss();
                }
                deleteDialog = builder.createFromResId(R.string.confirm_delete_info_lable);
                deleteDialog.show();
                break;
        }
    }
    /**
     * Any positive count gives the black icon and text_color8 text; zero gives the gray icon and
     * white text, as after clearing all selections.
     */
    public final void updateDeleteButton(){
        if (selectedCount > 0){
            delete_iv.setImageResource(R.mipmap.delete_balck);
            delete_tv.setTextColor(getResources().getColor(R.color.text_color8,null));
        }else {
            delete_iv.setImageResource(R.mipmap.delete_gray);
            delete_tv.setTextColor(getResources().getColor(R.color.white,null));
        }
    }

    /**
     * Holds only the activity reference that the picker's confirm listener reads back.
     */
    public static class LimitPickListener implements ScenePickerListener {
        public SceneShotcutKeyActivity activity;
    }
}
