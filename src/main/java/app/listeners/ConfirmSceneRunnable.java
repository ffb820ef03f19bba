/*
 * Shows a confirmation dialog for applying a scene. On confirm it saves the scene rules, reloads
 * the current scene by its number, writes that scene to the database and publishes an
 * acknowledgement over MQTT. The dialog is kept in the activity's shared loginDialog field, which
 * both the confirm handler and run() dismiss.
 */
package app.listeners;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.MainActivity;
import com.landavel.antiobsession.service.MyMqttService;

import app.data.AppUtils;
import app.db.DbManager;
import app.dialog.ConfirmDialog;
import app.util.DeviceUtils;
import app.util.RuleJsonCodec;

import org.json.JSONException;

public class ConfirmSceneRunnable implements Runnable{
    public final MainActivity activity;
    public final Activity hostActivity;
    /**
     * Display text for the scene. It must hold an id between "(" and ")", and that id becomes the
     * MQTT topic suffix.
     */
    public final String sceneInfo;
    public ConfirmSceneRunnable(MainActivity mainActivity, Activity hostActivity, String sceneInfo) {
        this.activity = mainActivity;
        this.hostActivity = hostActivity;
        this.sceneInfo = sceneInfo;
    }

    @Override
    public void run() {
        // The click handler runs only when the user confirms. Creating the builder shows nothing
        // yet.
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(hostActivity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    RuleJsonCodec.saveRules(hostActivity, activity.sceneDataList, activity.sceneData);
                    //update sceneData
                    activity.sceneData = activity.sceneData == null ? null : AppUtils.findDevByNumber(activity.sceneData.number);
                    // The lookup by number can return null; the database is updated only when a scene
                    // was found.
                    if(activity.sceneData != null){
                        DbManager.updateDevNode(activity.sceneData);
                    }
                    // For "Night (1234)" this takes "1234". If the parentheses are missing or out
                    // of order, substring throws, and that exception is not caught here.
                    String devIdStr = sceneInfo.substring(sceneInfo.indexOf("(") + 1, sceneInfo.indexOf(")"));
                    activity.getApplicationContext();
                    // In that example the topic is "mqtt1234". A JSONException from saving or from
                    // building the ack skips this publish, but the dialog is still dismissed
                    // below.
                    MyMqttService.instance.publish("mqtt" + devIdStr, RuleJsonCodec.buildSetRuleAck(DeviceUtils.generateDeviceId(), 0, activity.accountNumber).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(activity.loginDialog != null && activity.loginDialog.isShowing()){
                    activity.loginDialog.dismiss();
                }
            }
        });
        try{
            // Any earlier dialog is closed before the field is overwritten. Otherwise it would
            // stay on screen with no reference left.
            if(activity.loginDialog != null && activity.loginDialog.isShowing()){
                activity.loginDialog.dismiss();
            }
        }catch (Exception e){
            Log.e("landavel_log","confirmDialog,error"+e);
        }
        activity.loginDialog = builder.create(activity.getResources().getString(R.string.confirm_set_scene_info_lable, sceneInfo));
        activity.loginDialog.show();
    }
}
