/*
 * Deletes the checked scenes from a device rule when the delete dialog is confirmed. It removes
 * the names of checked items from the activity's sceneNames and sends device commands when the
 * rule belongs to this phone's account. It then refreshes the scene list, stores the rule with a
 * new modify time in the database, and uploads the JSON of all devices under the host_id
 * preference. The dialog is dismissed in every case, even when there are no scene items.
 */
package app.ui.device.listener;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.device.DeviceSettingDetalsActivity;

import app.data.AppUtils;
import app.db.DbManager;
import app.model.ShortcutConfig;
import app.util.CommonUtils;
import app.util.RuleJsonCodec;
import app.util.Stm32Commands;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;

public class DeleteSceneClickListener implements View.OnClickListener {
    public final DeviceSettingDetalsActivity activity;
    public final Context context;

    @Override
    public void onClick(View v) {
        // If sceneItems is null or empty, all the work below is skipped and only the dialog is
        // dismissed.
        if (null != activity.sceneItems && activity.sceneItems.size() > 0) {
            for (Map<String, Object> map : activity.sceneItems) {
                // Each map must hold a non-null Boolean under "checked", because unboxing a
                // missing value throws NullPointerException.
                if ((Boolean) map.get("checked")) {
                    activity.sceneNames.remove(map.get("name"));
                }
            }
            String username = AppUtils.getPrefString(activity.getApplicationContext(), "account", "number");
            // If the shortcut key scene remains after deletion, its stored time window is sent to
            // the device. If it was removed, the shortcut parameters are set to zeros instead.
            if(activity.sceneNames.contains(context.getResources().getString(R.string.scene_shortcut_key_setting_txt))){
                // deviceRule.name is read here before the null check on deviceRule below, so
                // deviceRule must already be set.
                ShortcutConfig shortcutScene =  MyApplication.instance.getSceneData(activity.deviceRule.name, context.getResources().getString(R.string.scene_shortcut_key_setting_txt));
                if (null != activity.deviceRule && null != shortcutScene) {
                    String devData = null;
                    try {
                        devData = RuleJsonCodec.buildAllDevicesJson().toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String userId = AppUtils.getPrefString(context, "account", "host_id");
                    if(null != userId) {
                        AppUtils.updateDevData(userId, devData, null);
                    }
                    // Device commands are sent only when the rule's number equals this phone's
                    // account number.
                    if (username.equals(activity.deviceRule.number)) {
                        // subtitle is parsed as the start time and description as the end time of
                        // the shortcut scene's window.
                        Date startDate = CommonUtils.parseDateTime(shortcutScene.subtitle);
                        Date endDate = CommonUtils.parseDateTime(shortcutScene.description);
                        Stm32Commands.setRuleTime(startDate, endDate);
                    }
                }
            }else{
                if (null != activity.deviceRule && username.equals(activity.deviceRule.number)) {
                    Stm32Commands.setShortcutParams(0, 0, 0,
                            0,  0);
                }
            }

            activity.exitEditMode();
            activity.sceneAdapter.scenes = activity.sceneItems;
            activity.sceneAdapter.notifyDataSetChanged();
            // The rule now holds the same list object as sceneNames, so later changes to
            // sceneNames also change the rule's items.
            activity.deviceRule.items = activity.sceneNames;
            // modifyTime is set to the current timestamp on every delete.
            activity.deviceRule.modifyTime = CommonUtils.getCurrentTimestamp();
            DbManager.updateDevNode(activity.deviceRule);
            String devData = null;
            try {
                devData = RuleJsonCodec.buildAllDevicesJson().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("app_log", "devData:"+devData);
            String userId = AppUtils.getPrefString(activity.getApplicationContext(), "account", "host_id");
            if(null != userId) {
                AppUtils.updateDevData(userId, devData, null);
            }
            DbManager.updateDevModifyTime(activity.deviceRule.id, CommonUtils.getCurrentTimestamp());
        }
        activity.deleteDialog.dismiss();
    }

    public DeleteSceneClickListener(DeviceSettingDetalsActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
}
