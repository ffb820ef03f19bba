/*
 * Links the bottom RadioGroup to the main pager and runs extra dialog handling whenever the second
 * tab (index 1) is chosen.
 */
package app.listeners;

import android.widget.RadioGroup;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.activity.MainActivity;

import app.util.DeviceTypeDialogs;

public class TabCheckedListener implements RadioGroup.OnCheckedChangeListener{
    public final MainActivity activity;
    public TabCheckedListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    // 当底部栏RadioButton切换后，主界面的ViewPage需要做联动效果
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Child order must match page order, since index i is used as the page number. The loop
        // stops at the first match.
        for (int i = 0; i < activity.table.getChildCount(); i++) {
            if (activity.table.getChildAt(i).getId() == checkedId) {
                activity.vp_container.setCurrentItem(i);
                activity.updateTabIcons(i);
                // Stored in a static field, so it holds across MainActivity instances.
                MainActivity.currentTab = i;
                if (i == 1) {
                    // With devType 0, the device type dialog is shown and any visible loginDialog
                    // is closed. Otherwise any open deviceDialog is dismissed and cleared to null.
                    if (MyApplication.instance.devType == 0) {
                        DeviceTypeDialogs.showDeviceTypeDialog(activity);
                        if (activity.loginDialog != null && activity.loginDialog.isShowing()) {
                            activity.loginDialog.dismiss();
                        }
                    } else {
                        if (activity.deviceDialog != null) {
                            activity.deviceDialog.dismiss();
                            activity.deviceDialog = null;
                        }
                    }
                }
                break;
            }
        }
    }
}
