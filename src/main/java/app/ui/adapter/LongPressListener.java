/*
 * On a long press of a shortcut row, shows the activity's operation panel and turns on select mode
 * in its shortcut adapter. The adapter then rebinds every row so each checkbox becomes visible.
 * Nothing changes while isShortcutActive() returns true.
 */
package app.ui.adapter;

import android.view.View;

import com.landavel.antiobsession.MyApplication;

import app.scene.listener.ShortcutLongPressHolder;

public class LongPressListener implements View.OnLongClickListener {
    public final  ShortcutSettingAdapter adapter;
    public LongPressListener(ShortcutSettingAdapter adapter){
        this.adapter=adapter;
    }
    @Override
    public boolean onLongClick(View view) {
        if(adapter.longPressListener !=null){
            ShortcutLongPressHolder handler=(ShortcutLongPressHolder) adapter.longPressListener;
            if(!MyApplication.instance.isShortcutActive()){
                handler.activity.operation_rl.setVisibility(View.VISIBLE);
                ShortcutSettingAdapter shortcutAdapter=handler.activity.shortcutAdapter;
                shortcutAdapter.selectMode=true;
                shortcutAdapter.notifyDataSetChanged();
            }
        }
        // Returning true consumes the long press, so no click fires after it.
        return true;
    }
}
