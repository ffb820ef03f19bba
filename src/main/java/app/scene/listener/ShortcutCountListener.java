/*
 * Tracks how many shortcut rows are selected. Each onCountChanged call moves the activity's
 * selectedCount up or down by one, then asks the activity to refresh its delete button. On tablet
 * devices it returns before either step.
 */
package app.scene.listener;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;

import app.callback.CountChangeListener;

public class ShortcutCountListener implements CountChangeListener {
    public final SceneShotcutKeyActivity activity;

    public ShortcutCountListener(SceneShotcutKeyActivity activity){
        this.activity=activity;
    }

    @Override
    public void onCountChanged(boolean increase) {
        if(MyApplication.instance.isTabletDevice()){
            return;
        }
        if(increase){
            activity.selectedCount ++;
        }else{
            activity.selectedCount --;
        }
        activity.updateDeleteButton();
    }
}
