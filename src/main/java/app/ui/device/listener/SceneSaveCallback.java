package app.ui.device.listener;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.device.AddSceneActivity;

import app.callback.SceneSaveListener;
import app.data.AppUtils;
import app.db.DbManager;
import app.event.MessageEvent;
import app.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.greenrobot.eventbus.EventBus;

/**
 * Saves the chosen scenes and the modify flag to the device record, posts a "refresh_dev" event,
 * then closes the screen.
 */
public class SceneSaveCallback implements SceneSaveListener {
    public final AddSceneActivity activity;

    @Override
    public boolean saveScene(String startTime, String endTime, boolean isChecked) throws JSONException {
        boolean sceneError = false;
        List<String> list = activity.selectedScenes;
        int devType = activity.device.bindType;
        if(devType == 1 || devType == 3){//类型1和3不能包含隐藏程序场景
            sceneError = list.contains(activity.getApplicationContext().getResources().getString(R.string.scene_hide_app_setting_txt));
        }
        if (sceneError) {
            ToastUtils.showToastResId(activity, R.string.select_scene_error);
            return false;
        }
        activity.device.items = activity.selectedScenes;
        activity.device.modify = isChecked;
        // The device record is written before saveScenes runs, so the stored items already hold
        // the new selection.
        DbManager.updateDevNode(activity.device);
        activity.startTime = startTime;
        activity.endTime = endTime;
        EventBus.getDefault().post(new MessageEvent("refresh_dev"));
        AppUtils.putPrefBoolean(activity, "account", "modify_date", true);
        activity.confirmDialog.dismiss();
        // Failures in saveScenes are only printed. The activity still finishes, and the method
        // always returns false; a refused selection returns above with nothing saved.
        try {
            activity.saveScenes();
        } catch (JSONException | InterruptedException | UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        activity.finish();
        return false;
    }

    public SceneSaveCallback(AddSceneActivity activity) {
        this.activity = activity;
    }
}
