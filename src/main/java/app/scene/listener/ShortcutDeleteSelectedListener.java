/*
 * Deletes every selected shortcut row in one click. Each selected item is deleted from the
 * database and lowers selectedCount by one. The list is then reloaded from the database for
 * lastDevName and handed to the adapter. Finally the delete button is refreshed and the dialog
 * closed.
 */
package app.scene.listener;

import android.view.View;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;

import app.db.DbManager;
import app.ui.adapter.ShortcutSettingAdapter;

public class ShortcutDeleteSelectedListener implements View.OnClickListener {
    public final SceneShotcutKeyActivity activity;

    public ShortcutDeleteSelectedListener(SceneShotcutKeyActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        if(MyApplication.instance.isTabletDevice()){
            return;
        }
        for(int i = 0; i < activity.shortcutItems.size(); i++){
            if(activity.shortcutItems.get(i).selected){
                DbManager.deleteShortcutNode(activity.shortcutItems.get(i).id);
                activity.selectedCount --;
            }
        }
        // Only the database changes inside the loop, so its indexes stay stable; the list is then
        // rebuilt from the database.
        activity.shortcutItems = DbManager.queryShortcuts(activity.lastDevName);
        ShortcutSettingAdapter adapter = activity.shortcutAdapter;
        adapter.records = activity.shortcutItems;
        adapter.notifyDataSetChanged();
        activity.updateDeleteButton();
        activity.deleteDialog.dismiss();
    }
}
