/*
 * Closes the settings list activity's dialog on click and does nothing else.
 */
package app.setting.listener;

import android.view.View;

import com.landavel.antiobsession.activity.setting.SettingListActivity;

public class SettingDismissListener implements View.OnClickListener {
    public final SettingListActivity activity;

    public SettingDismissListener(SettingListActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
