/*
 * Shows and edits the lost-lock scene for one device. onCreate loads the scene in one of two ways:
 * from the rules stored under "default" in the database when no devName extra arrives, or from the
 * application's scene data for the named device. It then sets the on/off switch from the scene's
 * valid flag. Clicks toggle that flag, open a dialog over the scene's LockOptions, or finish the
 * screen. An EventBus message carrying request code 11 also ends the screen, and onDestroy writes
 * the scene list back to the database before unregistering from EventBus.
 */
package com.landavel.antiobsession.activity.scene;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;

import app.scene.listener.LostLockListener;
import app.model.Notice;
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.model.LockOptions;
import app.dialog.EmergencyVerifyClickListener;
import app.dialog.LockUsbDataToggleClickListener;
import app.dialog.LockTouchToggleClickListener;
import app.dialog.ElectronicLockToggleClickListener;
import app.dialog.OpenAlertToggleClickListener;
import app.dialog.BootMusicToggleClickListener;
import app.dialog.HeartbeatDialog;
import app.dialog.SelectUnbindListener;
import app.dialog.SelectOpenLockListener;
import app.dialog.StepClickListener;
import app.callback.GestureCallback;
import app.util.RuleJsonCodec;
import app.util.CommonUtils;
import app.util.ToastUtils;
import app.db.DbManager;
import app.data.AppUtils;
import app.event.IntPair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class SceneLostLockActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code compared with IntPair.first in receiveMsg; messages with any other first value
     * are ignored.
     */
    private static final int HEARTBEAT_REQ_CODE = 11;
    /**
     * Mirrors the on/off icon: it starts from setting.valid and flips on each switch click, even
     * when there is no setting to store it in.
     */
    public boolean lockOn = false;
    /**
     * Set only when a switch click changes a loaded setting; onDestroy then also updates the
     * device's modify time.
     */
    public boolean settingChanged = false;
    public GestureCallback eventListener;
    @BindView(R.id.back_iv)
    public ImageView back_iv;
    @BindView(R.id.on_off_iv)
    public ImageView on_off_iv;
    @BindView(R.id.set_rule_tv)
    public TextView set_rule_tv;
    public ShortcutConfig setting;
    public HeartbeatDialog settingDialog;
    /**
     * Filled only on the "default" path in onCreate; onDestroy serializes this list when no device
     * matches devName.
     */
    public ArrayList<ShortcutConfig> settings = null;
    /**
     * Extra passed by the caller, replaced by "default" when absent; it is the key for both
     * loading and saving rules.
     */
    public String devName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sence_lose_lock);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        devName = intent.getStringExtra("devName");
        // Without a device name, the rules come from the first stored notice under "default"; with
        // no notice, rulesStr stays null and is handed to the parser as is.
        if (devName == null){
            devName = "default";
            ArrayList<Notice> notices = DbManager.queryRules("default");
            String rulesStr = null;
            if (notices.size() > 0) {
                rulesStr = notices.get(0).body;
            }
            // On a JSON error setting stays null, so the switch below shows off.
            try {
                settings = RuleJsonCodec.parseSceneList(rulesStr);
                setting = RuleJsonCodec.findSceneByName(settings, getApplicationContext().getResources().getString(R.string.scene_lose_lock_setting_txt));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            setting = MyApplication.instance.getSceneData(devName,getApplicationContext().getResources().getString(R.string.scene_lose_lock_setting_txt));
        }
        // A missing scene counts as off: a null setting gives the close icon and lockOn false.
        if (setting != null && setting.valid){
            on_off_iv.setImageResource(R.mipmap.open_icon);
            lockOn = true;
        }else{
            on_off_iv.setImageResource(R.mipmap.close_icon);
            lockOn = false;
        }
        // Tablet devices see the state but cannot change it through the switch.
        if (MyApplication.instance.isTabletDevice()){
            on_off_iv.setEnabled(false);
        }
        back_iv.setOnClickListener(this);
        on_off_iv.setOnClickListener(this);
        set_rule_tv.setOnClickListener(this);
        eventListener = new LostLockListener(this);
        // Pairs with the unregister in onDestroy; receiveMsg is delivered on the main thread.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMsg(IntPair msg){
        if (msg.first == HEARTBEAT_REQ_CODE){
            finishAfterSend(msg.second != 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Ends the screen after a send attempt; the loading dialog is dismissed in every case and the
     * toast appears only when needAlertError is true.
     */
    public final void finishAfterSend(boolean needAlertError){
        dismissLoadingDialog();
        if (needAlertError){
            ToastUtils.showToastResId(this,R.string.send_data_to_smt32_error);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        // The device lookup decides which list is saved: a known device saves the application's
        // scene list for devName, otherwise the settings list parsed in onCreate is saved.
        ShortcutItem dev = AppUtils.findDevByName(devName);
        try{
            if( dev != null){
                DbManager.updateRuleData(devName, RuleJsonCodec.sceneListToJson(this,MyApplication.instance.getSceneList(devName)));
            }else{
                DbManager.updateRuleData(devName, RuleJsonCodec.sceneListToJson(this,settings));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The modify time moves only for a device found by name and only after the switch changed
        // the scene.
        if (settingChanged && dev != null){
            DbManager.updateDevModifyTime(dev.id, CommonUtils.getCurrentTimestamp());
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                // Throws if the application instance is not set; otherwise just closes the screen.
                Objects.requireNonNull(MyApplication.instance);
                finish();
                break;
            case R.id.on_off_iv:
                // The icon follows lockOn at once; the stored flag is written only when a scene
                // was loaded.
                lockOn = !lockOn;
                if (lockOn){
                    on_off_iv.setImageResource(R.mipmap.open_icon);
                }else {
                    on_off_iv.setImageResource(R.mipmap.close_icon);
                }
                if (setting != null){
                    setting.valid = lockOn;
                    settingChanged = true;
                }
                break;
            case R.id.set_rule_tv:
                // Without the lost-lock scene there are no options to show or keep.
                if (setting == null) {
                    break;
                }
                // This callback object collects the dialog, the scene's LockOptions and the
                // dialog's views, and every listener attached below is given this same object.
                HeartbeatDialog.HeartbeatCallback builder = new HeartbeatDialog.HeartbeatCallback(SceneLostLockActivity.this);
                LockOptions lockOptions = setting.lockOptions;
                builder.dialog = null;
                // The dialog works on the scene's own LockOptions reference, not on a copy made
                // here.
                builder.lockOptions = lockOptions;
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                builder.dialog = new HeartbeatDialog(builder.context, R.style.Dialog);
                builder.dialog.setCanceledOnTouchOutside(false);
                View view = inflater.inflate(R.layout.set_lost_lock_step_dialog, null);
                builder.unbindRb = (RadioButton) view.findViewById(R.id.unbind_rb);
                builder.unbindElectronicLockRb = (RadioButton) view.findViewById(R.id.unbind_electronic_lock_rb);
                builder.inputEmergencyNumberRl = (RelativeLayout) view.findViewById(R.id.input_emergency_number_rl);
                builder.smsVerificationRl = (RelativeLayout) view.findViewById(R.id.sms_veriication_rl);
                builder.unbindRl = (RelativeLayout) view.findViewById(R.id.unbind_rl);
                builder.electronicLockRl = (RelativeLayout) view.findViewById(R.id.electronic_lock_rl);
                builder.modeTitleRl = (RelativeLayout) view.findViewById(R.id.mode_title_rl);
                builder.paramSetRl = (RelativeLayout) view.findViewById(R.id.param_set_rl);
                builder.inputEmergencyNumberEt = (EditText) view.findViewById(R.id.input_emergency_number_et);
                builder.verifyCodeEt = (EditText) view.findViewById(R.id.verify_code_et);
                builder.sendVerCodeTv = (TextView) view.findViewById(R.id.send_ver_code);
                builder.inputOpenPwdEt = (EditText) view.findViewById(R.id.input_open_pwd_et);
                builder.openLockRl = (RelativeLayout) view.findViewById(R.id.open_lock_rl);
                TextView modeTitleTv = (TextView) view.findViewById(R.id.mode_title_tv);
                builder.titleTv = (TextView) view.findViewById(R.id.title_tv);
                builder.titleTv.setText(R.string.setting_dev_electronic_lock_title);
                // only the emergency number and sms verification steps are shown
                builder.modeTitleRl.setVisibility(View.GONE);
                builder.unbindRl.setVisibility(View.GONE);
                builder.electronicLockRl.setVisibility(View.GONE);
                builder.smsVerificationRl.setVisibility(View.VISIBLE);
                builder.inputEmergencyNumberRl.setVisibility(View.VISIBLE);
                builder.lockUsbDataIv = (ImageView) view.findViewById(R.id.lock_usb_data_iv);
                builder.lockTouchIv = (ImageView) view.findViewById(R.id.lock_touch_iv);
                builder.electronicLockIv = (ImageView) view.findViewById(R.id.lock_electronic_lock_iv);
                builder.openAlertIv = (ImageView) view.findViewById(R.id.lock_electronic_lock_open_alert_iv);
                builder.bootPlayMusicIv = (ImageView) view.findViewById(R.id.boot_play_music_iv);
                // Each toggle icon shows one LockOptions flag, in order allowAll, showIcon,
                // autoLock, hideApp and confirm; with null options the icons keep their layout
                // images.
                if (builder.lockOptions != null){
                    builder.lockUsbDataIv.setImageResource(builder.lockOptions.allowAll ? R.mipmap.open_icon : R.mipmap.close_icon);
                    builder.lockTouchIv.setImageResource(builder.lockOptions.showIcon ? R.mipmap.open_icon : R.mipmap.close_icon);
                    builder.electronicLockIv.setImageResource(builder.lockOptions.autoLock ? R.mipmap.open_icon : R.mipmap.close_icon);
                    builder.openAlertIv.setImageResource(builder.lockOptions.hideApp ? R.mipmap.open_icon : R.mipmap.close_icon);
                    builder.bootPlayMusicIv.setImageResource(builder.lockOptions.confirm ? R.mipmap.open_icon : R.mipmap.close_icon);
                }
                builder.unbindRb.setOnClickListener(new SelectUnbindListener(builder));
                builder.unbindElectronicLockRb.setOnClickListener(new SelectOpenLockListener(builder));
                builder.sendVerCodeTv.setOnClickListener(new EmergencyVerifyClickListener(builder));
                builder.lockUsbDataIv.setOnClickListener(new LockUsbDataToggleClickListener(builder));
                builder.lockTouchIv.setOnClickListener(new LockTouchToggleClickListener(builder));
                builder.electronicLockIv.setOnClickListener(new ElectronicLockToggleClickListener(builder));
                builder.openAlertIv.setOnClickListener(new OpenAlertToggleClickListener(builder));
                builder.bootPlayMusicIv.setOnClickListener(new BootMusicToggleClickListener(builder));
                builder.dialog.setContentView(view);
                WindowManager.LayoutParams params = builder.dialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                builder.dialog.getWindow().setAttributes(params);
                builder.nextTv = (TextView) view.findViewById(R.id.next_tv);
                builder.nextTv.setEnabled(true);
                builder.nextTv.setOnClickListener(new StepClickListener(builder));
                // the builder handles the messages sent to the dialog's handler
                HeartbeatDialog.handler = new Handler(Looper.myLooper(), builder);
                // Kept in a field so the activity still holds the dialog after this click returns.
                settingDialog = builder.dialog;
                settingDialog.setCanceledOnTouchOutside(false);
                settingDialog.show();
                break;
        }
    }
}
