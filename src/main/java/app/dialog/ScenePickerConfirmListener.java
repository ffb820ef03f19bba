/*
 * Confirm handler for the scene limit picker. It reads the time, count and interval wheels and
 * writes them as long limit, short limit and warning time into the activity's TimeSettings. It
 * then shows them in three text views and marks the activity as changed. The builder's option must
 * be a SceneShotcutKeyActivity.LimitPickListener, which is the way to the activity.
 */
package app.dialog;

import android.view.View;

import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;

import app.model.ShortcutConfig;
import app.model.TimeSettings;

public class ScenePickerConfirmListener implements View.OnClickListener {

    private final ScenePickerDialog.ScenePickerBuilder scenePickerBuilder;

    public ScenePickerConfirmListener(ScenePickerDialog
                                       .ScenePickerBuilder builder) {
        this.scenePickerBuilder = builder;
    }

    @Override
    public void onClick(View v) {
        // With no option set, or a null setting or TimeSettings, nothing is written, but the
        // dialog still closes below.
        if (this.scenePickerBuilder.option
                != null) {
            int longLimit =
                    this.scenePickerBuilder.timePicker.getCurrentData();
            int shortLimit =
                    this.scenePickerBuilder.countPicker.getCurrentData();

            int warnTime =
                    this.scenePickerBuilder.intervalPicker.getCurrentData();
            SceneShotcutKeyActivity.LimitPickListener optionListener =
                    (SceneShotcutKeyActivity.LimitPickListener) this.scenePickerBuilder.option;
            SceneShotcutKeyActivity activity = optionListener.activity;
            ShortcutConfig setting = activity.setting;
            if (setting != null) {
                TimeSettings timeSettings = setting.timeSettings;
                if (timeSettings != null) {
                    timeSettings.longLimit = longLimit;
                    timeSettings.shortLimit = shortLimit;
                    timeSettings.warnTime = warnTime;
                    // Numbers are turned into strings with "" + because TextView.setText(int)
                    // would treat the number as a string resource id.
                    activity.limit_time_tv.setText("" + longLimit);
                    optionListener.activity.count_tv.setText("" + shortLimit);
                    optionListener.activity.second_tv.setText("" + warnTime);
                    optionListener.activity.changed = true;
                }
            }
        }
        // Closes the static dialog, the last ScenePickerDialog stored on ScenePickerBuilder.
        ScenePickerDialog.ScenePickerBuilder.dialog.dismiss();
    }
}
