/*
 * Toggles a shortcut's on/off state when its switch icon is tapped, saves it through
 * DbManager.updateShortcutNode, and redraws the icon from the record. The row position comes from
 * the view id that ShortcutSettingAdapter sets. In VERIFY_MODE nothing happens. With no switch
 * listener, or while isShortcutActive() returns true, the icon is redrawn from the unchanged
 * record.
 */
package app.ui.adapter;

import android.util.Log;
import android.view.View;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;

import app.db.DbManager;
import app.model.ShortcutRecord;
import app.scene.listener.ShortcutSwitchHolder;

public class SwitchClickListener implements View.OnClickListener {
    public final ShortcutSettingAdapter adapter;
    public final ShortcutSettingAdapter.ShortcutSettingHolder holder;
    public SwitchClickListener(ShortcutSettingAdapter adapter, ShortcutSettingAdapter.ShortcutSettingHolder holder){
        this.adapter=adapter;
        this.holder=holder;
    }
    @Override
    public void onClick(View view) {
       if(adapter.mode==ShortcutSettingAdapter.VERIFY_MODE){
            return;
        }
        // The record is toggled only after the listener and lock checks pass, so the icon below
        // keeps the stored state when nothing is saved.
        ShortcutRecord item= adapter.records.get(view.getId());
        if (adapter.switchListener != null) {
            int position=view.getId();
            boolean enabled=!item.switchOn;
            // switchListener must be a ShortcutSwitchHolder or this cast throws.
            ShortcutSwitchHolder handler=(ShortcutSwitchHolder) adapter.switchListener;
            if(!MyApplication.instance.isShortcutActive()){
                item.switchOn=enabled;
                // The activity's changed flag marks that an edit happened.
                handler.activity.changed=true;
                Log.i("examplecorp_log","switchItem,getId:"+position);
                Log.i("examplecorp_log","switchItem,flag:"+enabled);
                // The activity's list is indexed with the adapter position, so both lists must
                // share order; that entry gets the same value and is the one saved.
                ShortcutRecord record=handler.activity.shortcutItems.get(position);
                record.switchOn=enabled;
                DbManager.updateShortcutNode(record);
            }
        }

        if (item.switchOn) {
            holder.switchImage.setImageResource(R.mipmap.open_icon);
        } else {
            holder.switchImage.setImageResource(R.mipmap.close_icon);
        }
    }
}
