/*
 * Deletes one shortcut row when the confirm button is clicked. The row at the stored position is
 * deleted from the database by id, then removed from the activity's list. The adapter is then
 * given the list and redrawn. The delete dialog is dismissed even when nothing was deleted, except
 * on tablets, which return before it.
 */
package app.scene.listener;

import android.view.View;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;

import app.db.DbManager;
import app.ui.adapter.ShortcutSettingAdapter;

public class ShortcutDeleteListener implements View.OnClickListener {
    public final int position;
    public final SceneShotcutKeyActivity activity;

    public ShortcutDeleteListener(SceneShotcutKeyActivity activity, int position){
        this.activity=activity;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        if(MyApplication.instance.isTabletDevice()){
            return;
        }
        if(activity.setting != null){
            if (activity.shortcutItems != null && activity.shortcutItems.size() > 0) {
                activity.changed = true;
                // The id is read before remove(position) shifts the later rows down.
                DbManager.deleteShortcutNode(activity.shortcutItems.get(position).id);
                activity.shortcutItems.remove(position);
                ShortcutSettingAdapter adapter = activity.shortcutAdapter;
                adapter.records = activity.shortcutItems;
                adapter.notifyDataSetChanged();
            }
        }
        activity.deleteDialog.dismiss();
    }
}
