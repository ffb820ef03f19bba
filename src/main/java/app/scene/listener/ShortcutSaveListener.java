/*
 * Validates and saves a shortcut time record for the shortcut-key screen. saveShortcut first
 * compares the record with every other item sharing a week bit, looking for an overlapping time
 * range. It then inserts the record when position is -1, or updates it, and refreshes the list and
 * adapter. It returns the overlap result, or true without doing anything when the activity has no
 * setting.
 */
package app.scene.listener;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;

import app.callback.SaveCallback;
import app.db.DbManager;
import app.model.ShortcutRecord;
import app.ui.adapter.ShortcutSettingAdapter;
import app.util.PreferenceUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class ShortcutSaveListener implements SaveCallback {
    public final SceneShotcutKeyActivity activity;

    public ShortcutSaveListener(SceneShotcutKeyActivity activity){
        this.activity=activity;
    }

    @Override
    public boolean saveShortcut(ShortcutRecord record, int position) throws JSONException {
        if(activity.setting != null){
            boolean isOk = true;
            if(activity.shortcutItems != null && activity.shortcutItems.size() > 0){
                for(int i = 0;i < activity.shortcutItems.size(); i++){
                    ShortcutRecord temp = activity.shortcutItems.get(i);
                    // Items are compared only when their week masks share a bit and they differ by
                    // position and id; e.g. masks 3 and 2 share a bit, 1 and 4 do not.
                    if((temp.week & record.week) > 0 && position != i && record.id != temp.id){
                        // All four Dates start from the current moment, so only the hour and
                        // minute set below differ between them.
                        Date d1 = new Date(System.currentTimeMillis());
                        Date d2 = new Date(System.currentTimeMillis());
                        Date d3 = new Date(System.currentTimeMillis());
                        Date d4 = new Date(System.currentTimeMillis());
                        d1.setHours(record.startHour);
                        d1.setMinutes(record.startMinute);
                        d1.setSeconds(0);
                        d2.setHours(record.endHour);
                        d2.setMinutes(record.endMinute);
                        d2.setSeconds(0);

                        d3.setHours(temp.startHour);
                        d3.setMinutes(temp.startMinute);
                        d3.setSeconds(0);
                        d4.setHours(temp.endHour);
                        d4.setMinutes(temp.endMinute);
                        d4.setSeconds(0);

                        // Ranges clash when the later start is no later than the earlier end, so
                        // touching ends count: 08:00–09:00 against 09:00–10:00 gives 09:00 <=
                        // 09:00 and is rejected.
                        if(Math.max(d1.getTime(), d3.getTime()) <= Math.min(d2.getTime(), d4.getTime())){
                            isOk = false;
                            break;
                        }else{
                            // A clash breaks out with isOk false; otherwise every pass leaves it
                            // true.
                            isOk = true;
                        }
                    }else{
                        isOk = true;
                    }
                }
            }

            // Marks the screen changed before either branch, even when the save is then refused.
            activity.changed = true;
            if (position == -1) {
                if (activity.shortcutItems == null) {
                    activity.shortcutItems = new ArrayList<>();
                }
                // Caps the list at 15; adding a 16th shows a toast and stores nothing, while the
                // return value still reports only the overlap check.
                if (activity.shortcutItems.size() >= 15){
                    ToastUtils.showToastResId(activity, R.string.shotcut_seting_add_error);
                }else if(activity.shortcutItems != null && isOk){
                    // Keeps the id from the insert on the record so later edits and deletes can
                    // target this row.
                    record.id = DbManager.insertShortcutNode(activity.lastDevName, record);
                    activity.shortcutItems.add(record);
                    ShortcutSettingAdapter adapter = activity.shortcutAdapter;
                    adapter.records = activity.shortcutItems;
                    adapter.notifyDataSetChanged();
                    // When this becomes the only item and lastDevName equals accountNumber,
                    // reminderMode is reset to 0 in memory and in preferences.
                    if(activity.shortcutItems.size() == 1 && activity.accountNumber.equals(activity.lastDevName)){
                        MyApplication.instance.reminderMode = 0;
                        PreferenceUtils.saveReminderMode(activity,0);
                    }
                }
            }else{
                if (isOk) {
                    DbManager.updateShortcutNode(record);
                    // An update reloads the whole list from the database rather than replacing the
                    // item at position.
                    activity.shortcutItems = DbManager.queryShortcuts(activity.lastDevName);
                    ShortcutSettingAdapter adapter = activity.shortcutAdapter;
                    adapter.records = activity.shortcutItems;
                    adapter.notifyDataSetChanged();
                    if(position == 0 && activity.accountNumber.equals(activity.lastDevName)){
                        MyApplication.instance.reminderMode = 0;
                        PreferenceUtils.saveReminderMode(activity,0);
                    }
                }
            }
            return isOk;
        }

        return true;
    }
}
