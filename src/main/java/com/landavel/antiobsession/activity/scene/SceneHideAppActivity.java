/*
 * Switches the hide-app scene of one device on or off, keeping the state in the scene's valid
 * flag. The scene is found the same two ways as the back-home screen: stored "default" rules when
 * no "devName" extra is given, or the application's in-memory scene data otherwise. On devices
 * where DeviceUtils.isHuaweiDevice() is true, the switch shows an info toast instead of toggling.
 * onDestroy saves the serialized scene list every time, and updates the device's modify time only
 * after a recorded toggle.
 */
package com.landavel.antiobsession.activity.scene;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;

import app.data.AppUtils;
import app.db.DbManager;
import app.model.Notice;
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.util.CommonUtils;
import app.util.DeviceUtils;
import app.util.RuleJsonCodec;
import app.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class SceneHideAppActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.back_iv)
    public ImageView back_iv; // 返回
    @BindView(R.id.on_off_iv)
    public ImageView on_off_iv; // 开关
    /**
     * Mirrors the icon on on_off_iv and is copied into sceneSetting.valid on each toggle.
     */
    public boolean onState = false;
    public String devName;
    public ArrayList<ShortcutConfig> settingList = null;
    /**
     * Set only when a scene exists, so toggling with no scene flips the icon but saves no change.
     */
    public boolean settingChanged = false;
    public ShortcutConfig sceneSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sence_hide_app);
        ButterKnife.bind(this, this.getWindow().getDecorView());
        devName = getIntent().getStringExtra("devName");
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
                // After a JSONException sceneSetting stays null and the switch is shown off.
                sceneSetting = RuleJsonCodec.findSceneByName(settingList, getApplicationContext().getResources().getString(R.string.scene_hide_app_setting_txt));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            sceneSetting = MyApplication.instance.getSceneData(devName, getApplicationContext().getResources().getString(R.string.scene_hide_app_setting_txt));
        }
        if (sceneSetting != null && sceneSetting.valid) {
            on_off_iv.setImageResource(R.mipmap.open_icon);
            onState = true;
        } else {
            on_off_iv.setImageResource(R.mipmap.close_icon);
            onState = false;
        }
        // Tablets get a disabled switch, so the state is view-only there.
        if (MyApplication.instance.isTabletDevice())
            on_off_iv.setEnabled(false);
        back_iv.setOnClickListener(this);
        on_off_iv.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // A found device serializes the application's in-memory list, and otherwise the
        // settingList parsed in onCreate is used.
        ShortcutItem dev = AppUtils.findDevByName(devName);
        String ruleTxt = null;
        try {
            if (dev != null)
                ruleTxt = RuleJsonCodec.sceneListToJson(this, MyApplication.instance.getSceneList(devName));
            else
                ruleTxt = RuleJsonCodec.sceneListToJson(this, settingList);
            DbManager.updateRuleData(devName, ruleTxt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The modify time is stamped only for a device that exists and was toggled here.
        if (settingChanged && dev != null) {
            String updateTime = CommonUtils.getCurrentTimestamp();
            DbManager.updateDevModifyTime(dev.id, updateTime);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.on_off_iv:
                // The Huawei check comes before the toggle, so neither state nor icon changes on
                // those devices.
                if (DeviceUtils.isHuaweiDevice()) {
                    ToastUtils.showToastMessage(this, getString(R.string.scene_hide_app_info));
                    break;
                }
                onState = !onState;
                if (onState)
                    on_off_iv.setImageResource(R.mipmap.open_icon);
                else
                    on_off_iv.setImageResource(R.mipmap.close_icon);
                if (sceneSetting != null) {
                    sceneSetting.valid = onState;
                    settingChanged = true;
                }
                break;
        }
    }
}
