/*
 * Keeps a shortcut record's selected flag in step with taps on its row checkbox. Each change is
 * reported to the adapter's count listener, except while the adapter is in VERIFY_MODE.
 */
package app.ui.adapter;

import android.view.View;

import app.model.ShortcutRecord;
import app.scene.listener.ShortcutCountListener;

public class CheckClickListener implements View.OnClickListener {
    public final  ShortcutSettingAdapter adapter;
    public final ShortcutRecord item;
    public CheckClickListener(ShortcutSettingAdapter adapter,ShortcutRecord item){
        this.adapter=adapter;
        this.item=item;
    }
    @Override
    public void onClick(View view) {
        boolean selected=item.selected;
        // In VERIFY_MODE the record keeps its flag and the count listener is not called.
        if(adapter.mode==ShortcutSettingAdapter.VERIFY_MODE){
            return;
        }
        if(selected){
            item.selected=false;
            // checkListener must be a ShortcutCountListener or the cast throws; false is passed
            // when the record becomes unselected, true when it becomes selected.
            if(adapter.checkListener!=null)
                ((ShortcutCountListener)adapter.checkListener).onCountChanged(false);
        }
        else{
            item.selected=true;
            if(adapter.checkListener!=null)
                ((ShortcutCountListener)adapter.checkListener).onCountChanged(true);
        }
    }
}
