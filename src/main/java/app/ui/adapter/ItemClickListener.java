/*
 * Opens a ShortcutAddDialog for the tapped shortcut row's record, but only if a menu listener is
 * set and isShortcutActive() returns false.
 */
package app.ui.adapter;

import android.view.View;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;

import app.dialog.ShortcutAddDialog;
import app.model.ShortcutRecord;
import app.scene.listener.ShortcutItemClickHolder;

public class ItemClickListener implements View.OnClickListener {
    public final  ShortcutSettingAdapter adapter;
    public final int position;
    public ItemClickListener( ShortcutSettingAdapter adapter,int position){
        this.adapter=adapter;
        this.position=position;
    }
    @Override
    public void onClick(View view) {
        if(adapter.menuListener !=null){
            // The record is found by the position captured at bind time; the view id, which
            // binding also sets to the position, is passed on separately to buildDialog.
            ShortcutRecord record= adapter.records.get(position);
            int id=view.getId();
            // menuListener must be a ShortcutItemClickHolder or this cast throws.
            ShortcutItemClickHolder handler=(ShortcutItemClickHolder) adapter.menuListener;
            if(!MyApplication.instance.isShortcutActive()){
                SceneShotcutKeyActivity activity=handler.activity;
                activity.addDialog=new ShortcutAddDialog.ShortcutAddBuilder(activity).buildDialog(record,activity.addListener,id);
                // Touches outside the dialog don't close it; the dialog is kept in the activity's
                // addDialog field.
                activity.addDialog.setCanceledOnTouchOutside(false);
                activity.addDialog.show();
            }
        }
    }
}
