/*
 * Opens the editor for a tapped scene of a device rule. A tap is ignored in edit mode. It is
 * refused with a toast when reminderShown is false while the STM32 service has an output endpoint.
 * For bind types 1 and 3, it is also refused when the rule disallows modification and the current
 * time lies inside the scene's window. Otherwise the scene name is matched against the first four
 * settingNames to pick the scene activity, which receives devName as an extra.
 */
package app.ui.device.listener;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.device.DeviceSettingDetalsActivity;
import com.landavel.antiobsession.activity.scene.SceneBackHomeActivity;
import com.landavel.antiobsession.activity.scene.SceneHideAppActivity;
import com.landavel.antiobsession.activity.scene.SceneLostLockActivity;
import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;
import com.landavel.antiobsession.service.STM32Service;

import app.model.ShortcutConfig;
import app.recycler.GestureSelectionHandler;
import app.ui.adapter.SceneAdapter;
import app.util.CommonUtils;
import app.util.ToastUtils;

import java.util.Date;

public class RuleItemClickListener extends GestureSelectionHandler {
    public final DeviceSettingDetalsActivity activity;

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        // In edit mode, a tap never opens a scene screen.
        if (activity.sceneAdapter.editMode) {
            return;
        }
        if(!MyApplication.instance.reminderShown && null != STM32Service.instance && null != STM32Service.instance.outEndpoint) {
            ToastUtils.showToastResId(activity, R.string.account_not_same_cant_not_modify_rule);
            return;
        }
        ShortcutConfig scene = null;
        SceneAdapter.SceneViewHolder itemViewHolder = (SceneAdapter.SceneViewHolder) holder;
        // The holder's own position field indexes sceneNames, so the adapter must list scenes in
        // the same order as sceneNames.
        String ruleItemClicked = activity.sceneNames.get(itemViewHolder.position);
        boolean modify = activity.deviceRule.modify;
        int devType = activity.deviceRule.bindType;
        // Only device types 1 and 3 enforce the time window. getSceneData must return a scene here,
        // or reading description throws.
        if(devType == 1 || devType == 3) {
            scene = MyApplication.instance.getSceneData(activity.devName, ruleItemClicked);
            // The clock used is MyApplication.instance.currentTime, read as milliseconds, not the
            // system time, so the window check follows that stored value.
            Date date = new Date(MyApplication.instance.currentTime);
            // With modify off, editing is refused when the formatted current time falls between
            // subtitle and description, both ends inclusive.
            if (!modify
                    && CommonUtils.isInRangeInclusive(CommonUtils.formatDateTime(date), scene.description)
                    && CommonUtils.isInRangeInclusive(scene.subtitle, CommonUtils.formatDateTime(date))){
                ToastUtils.showToastResId(activity, R.string.can_not_modify_scene_info);
                return;
            }
        }
        Intent intent = null;
        // A name that matches none of the four settingNames starts no activity. settingNames needs
        // an entry at each index that is compared, or get throws.
        if (activity.settingNames.get(0).equals(ruleItemClicked)) {
            intent = new Intent(activity, SceneShotcutKeyActivity.class);
        } else if (activity.settingNames.get(1).equals(ruleItemClicked)) {
            intent = new Intent(activity, SceneLostLockActivity.class);
        } else if (activity.settingNames.get(2).equals(ruleItemClicked)) {
            intent = new Intent(activity, SceneHideAppActivity.class);
        } else if (activity.settingNames.get(3).equals(ruleItemClicked)) {
            intent = new Intent(activity, SceneBackHomeActivity.class);
        }
        if (intent != null) {
            intent.putExtra("devName", activity.devName);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onItemLongPress(RecyclerView.ViewHolder holder) {

    }

    public RuleItemClickListener(DeviceSettingDetalsActivity activity, RecyclerView rv) {
        super(rv);
        this.activity = activity;
    }
}
