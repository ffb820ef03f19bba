/*
 * Edits the back-home scene of one device: two on/off switches plus a daily start and end time.
 * With no "devName" extra, the scene comes from the rules stored under "default". Otherwise it
 * comes from the application's in-memory scene data for that device. onCreate copies the scene's
 * ShortcutFlags into fields and views. Clicks flip those fields and the same flags object, and the
 * time pickers get listeners that hold this activity. onDestroy writes the scene list back through
 * DbManager. If anything changed and the stored account number equals the device number, it also
 * sends the flags and two parsed scene timestamps through Stm32Commands.
 */
package com.landavel.antiobsession.activity.scene;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;

import app.data.AppUtils;
import app.db.DbManager;
import app.dialog.TimePickerDialog;
import app.event.IntPair;
import app.model.Notice;
import app.model.ShortcutConfig;
import app.model.ShortcutFlags;
import app.model.ShortcutItem;
import app.scene.listener.BackHomeEndTimeListener;
import app.scene.listener.BackHomeStartTimeListener;
import app.util.CommonUtils;
import app.util.RuleJsonCodec;
import app.util.Stm32Commands;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class SceneBackHomeActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.back_iv)
    public ImageView back_iv;
    @BindView(R.id.long_switch_iv)
    public ImageView long_switch_iv;
    @BindView(R.id.short_switch_iv)
    public ImageView short_switch_iv;
    @BindView(R.id.set_rule_tv)
    public TextView set_rule_tv;
    @BindView(R.id.start_time_tv)
    public TextView start_time_tv;
    @BindView(R.id.end_time_tv)
    public TextView end_time_tv;
    @BindView(R.id.to_tv)
    public TextView to_tv;
    public TimePickerDialog endTimeDialog;
    public int endHour;
    public int endMinute;
    /**
     * Mirrors ruleSetting.locked and sets which icon long_switch_iv shows; the short switch flag
     * mirrors ruleSetting.active the same way.
     */
    public boolean longSwitchOn = false;
    public boolean shortSwitchOn = false;
    public String devName;
    public ArrayList<ShortcutConfig> settingList = null;
    /**
     * Set by the switch clicks in onClick; onDestroy uses it to decide whether to stamp the modify
     * time and send the flags to the hardware.
     */
    public boolean dataChanged = false;
    /**
     * Starts empty so the equals call in onDestroy has a non-null receiver; onResume reloads it
     * from the "account" preferences.
     */
    public String userNumber = "";
    /**
     * Falls back to "default" when no device matches devName, the same placeholder used for the
     * name itself.
     */
    public String devNumber;
    public ShortcutConfig sceneSetting;
    /**
     * Holds the same object as sceneSetting.flags, so switch edits made through it land in the
     * scene that is later serialized.
     */
    public ShortcutFlags ruleSetting;
    public int startHour;
    public int startMinute;
    public TimePickerDialog startTimeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sence_back_home);
        ButterKnife.bind(this, this.getWindow().getDecorView());
        devName = getIntent().getStringExtra("devName");
        // The fallback reads the first stored rule row for "default"; when there is none, ruleTxt
        // stays null and is handed to parseSceneList unchanged.
        if (devName == null) {
            devName = "default";
            ArrayList<Notice> ruleArray = DbManager.queryRules(devName);
            String ruleTxt = null;
            if (ruleArray.size() > 0) {
                Notice rule = ruleArray.get(0);
                ruleTxt = rule.body;
            }
            try {
                settingList = RuleJsonCodec.parseSceneList(ruleTxt);
                // The scene is found by its localized display string, so the lookup depends on
                // that resource text.
                sceneSetting = RuleJsonCodec.findSceneByName(settingList, getApplicationContext().getResources().getString(R.string.scene_back_home_setting_txt));
            } catch (JSONException e) {
                // After a JSONException sceneSetting stays null, which leaves ruleSetting null,
                // both switches shown off and the time labels untouched.
                e.printStackTrace();
            }
        } else {
            sceneSetting = MyApplication.instance.getSceneData(devName, getApplicationContext().getResources().getString(R.string.scene_back_home_setting_txt));
        }
        if (sceneSetting != null) {
            ruleSetting = sceneSetting.flags;
            if (ruleSetting == null) {
                // A scene with no flags gets a default flags object, attached to the scene so
                // onDestroy saves it with the rest.
                ruleSetting = new ShortcutFlags(true, true, 22, 6, 0, 0);
                sceneSetting.flags = ruleSetting;
            }
        }

        ShortcutItem dev = AppUtils.findDevByName(devName);
        if (dev != null)
            devNumber = dev.number;
        else
            devNumber = "default";
        // The long switch maps to locked and the short switch to active, and both show off when
        // there are no flags.
        if (ruleSetting != null && ruleSetting.locked) {
            long_switch_iv.setImageResource(R.mipmap.open_icon);
            longSwitchOn = true;
        } else {
            long_switch_iv.setImageResource(R.mipmap.close_icon);
            longSwitchOn = false;
        }
        if (ruleSetting != null && ruleSetting.active) {
            short_switch_iv.setImageResource(R.mipmap.open_icon);
            shortSwitchOn = true;
        } else {
            short_switch_iv.setImageResource(R.mipmap.close_icon);
            shortSwitchOn = false;
        }
        if (ruleSetting != null) {
            // The flag fields carry the window: mode and warnAt give the start hour and minute,
            // timeout and maxUses the end. For example, mode 22 with warnAt 30 yields a start
            // label built from 22 and 30.
            startHour = ruleSetting.mode;
            startMinute = ruleSetting.warnAt;
            endHour = ruleSetting.timeout;
            endMinute = ruleSetting.maxUses;
            String btnTxt = getResources().getString(R.string.show_time_text2, startHour, startMinute);
            start_time_tv.setText(btnTxt);
            btnTxt = getResources().getString(R.string.show_time_text2, endHour, endMinute);
            end_time_tv.setText(btnTxt);
            // to_tv gets the short-press text only when CommonUtils.isInDailyTimeWindow accepts
            // these four values; otherwise it shows a dash.
            if(CommonUtils.isInDailyTimeWindow(startHour, startMinute, endHour, endMinute)) {
                to_tv.setText(R.string.scene_back_home_short_press_time3);
            }else {
                to_tv.setText("-");
            }
        }

        // On tablets the switches and time labels are disabled, while back and set-rule stay
        // clickable.
        if (MyApplication.instance.isTabletDevice()) {
            long_switch_iv.setEnabled(false);
            short_switch_iv.setEnabled(false);
            start_time_tv.setEnabled(false);
            end_time_tv.setEnabled(false);
        }
        back_iv.setOnClickListener(this);
        long_switch_iv.setOnClickListener(this);
        short_switch_iv.setOnClickListener(this);
        set_rule_tv.setOnClickListener(this);
        start_time_tv.setOnClickListener(this);
        end_time_tv.setOnClickListener(this);
        // Registered last, and unregistered in onDestroy before super.onDestroy().
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Saving runs on every destroy, whether or not anything changed; settingList is only
        // filled on the "default" path.
        ShortcutItem dev = AppUtils.findDevByName(devName);
        String ruleTxt = null;
        try {
            if (dev != null)
                ruleTxt = RuleJsonCodec.sceneListToJson(this, MyApplication.instance.getSceneList(devName));
            else
                ruleTxt = RuleJsonCodec.sceneListToJson(this, settingList);
            // A JSONException skips this update, but the change handling below still runs.
            DbManager.updateRuleData(devName, ruleTxt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("julintest", "bDataChange:" + dataChanged);
        if (dataChanged) {
            if (dev != null) {
                String updateTime = CommonUtils.getCurrentTimestamp();
                DbManager.updateDevModifyTime(dev.id, updateTime);
            }

            Log.e("julintest", "userNumber:" + userNumber);
            Log.e("julintest", "devNumber:" + devNumber);
            // A non-null ruleSetting implies sceneSetting was non-null, so its subtitle and
            // description can be read. They are parsed as date-times and sent with the flags.
            if (userNumber.equals(devNumber)) { // 如果操作的是自己的手机
                if (ruleSetting != null)
                    Stm32Commands.setBackHomeData(ruleSetting, CommonUtils.parseDateTime(sceneSetting.subtitle), CommonUtils.parseDateTime(sceneSetting.description));
            }
        }
        // 取消注册
        EventBus.getDefault().unregister(this);
        Date now = new Date(MyApplication.instance.currentTime);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume so onDestroy compares against the current account number.
        userNumber = AppUtils.getPrefString(getApplicationContext(), "account", "number");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.long_switch_iv:
                // dataChanged is set even when ruleSetting is null, so the icon flips but no flag
                // changes and nothing is sent.
                longSwitchOn = !longSwitchOn;
                dataChanged = true;
                if (longSwitchOn)
                    long_switch_iv.setImageResource(R.mipmap.open_icon);
                else
                    long_switch_iv.setImageResource(R.mipmap.close_icon);
                if (ruleSetting != null)
                    ruleSetting.locked = longSwitchOn;
                break;
            case R.id.short_switch_iv:
                shortSwitchOn = !shortSwitchOn;
                dataChanged = true;
                if (shortSwitchOn)
                    short_switch_iv.setImageResource(R.mipmap.open_icon);
                else
                    short_switch_iv.setImageResource(R.mipmap.close_icon);
                if (ruleSetting != null)
                    ruleSetting.active = shortSwitchOn;
                break;
            case R.id.start_time_tv:
                // The picker opens at the current start time; its listener receives this activity
                // and the label view.
                startTimeDialog = new TimePickerDialog.TimePickerBuilder(this).
                        showPicker(new BackHomeStartTimeListener(this, this, start_time_tv), startHour, startMinute);
                // 是否能在触摸外部时关闭弹窗
                startTimeDialog.setCanceledOnTouchOutside(true);
                startTimeDialog.show();
                break;
            case R.id.end_time_tv:
                // The end-time picker is built the same way as the start-time one, from endHour
                // and endMinute.
                endTimeDialog = new TimePickerDialog.TimePickerBuilder(this).
                        showPicker(new BackHomeEndTimeListener(this, this, end_time_tv), endHour, endMinute);
                // 是否能在触摸外部时关闭弹窗
                endTimeDialog.setCanceledOnTouchOutside(true);
                endTimeDialog.show();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMsg(IntPair p) {
        // Only event code 11 is handled, and a nonzero second value counts as a send failure.
        if (p.first == 11) {
            handleSendResult(p.second != 0);
        }
    }

    /**
     * Always dismisses the loading dialog and finishes, which makes onDestroy run its save again;
     * the error toast is shown first only on failure.
     */
    public final void handleSendResult(boolean err) {
        dismissLoadingDialog();
        if (err) { // 发送错误
            ToastUtils.showToastResId(this, R.string.send_data_to_smt32_error);
        }
        finish();
    }
}
