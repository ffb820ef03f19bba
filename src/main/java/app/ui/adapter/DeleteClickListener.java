/*
 * Opens a delete confirmation dialog when a shortcut row's option view is tapped, but only if a
 * delete listener is set and isShortcutActive() returns false. The row position is read from the
 * view id and passed, with the activity, to a ShortcutDeleteListener given to the dialog builder.
 */
package app.ui.adapter;

import android.app.Dialog;
import android.view.View;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;

import app.dialog.ConfirmDialog;
import app.scene.listener.ShortcutActivityHolder;
import app.scene.listener.ShortcutDeleteListener;

public class DeleteClickListener implements View.OnClickListener {
    public final  ShortcutSettingAdapter adapter;
    public DeleteClickListener( ShortcutSettingAdapter adapter){
        this.adapter=adapter;
    }
    @Override
    public void onClick(View view) {
        if(adapter.deleteListener !=null){
            // ShortcutSettingAdapter sets this view's id to its row position on each bind.
            int position=view.getId();
            // deleteListener must be a ShortcutActivityHolder or this cast throws.
            ShortcutActivityHolder holder=(ShortcutActivityHolder) adapter.deleteListener;
            if(!MyApplication.instance.isShortcutActive()){
                SceneShotcutKeyActivity activity=holder.activity;
                ConfirmDialog.ConfirmDialogBuilder builder=new ConfirmDialog.ConfirmDialogBuilder(activity,new ShortcutDeleteListener(activity,position));
                Dialog dialog=activity.deleteDialog;
                // A dialog still showing is dismissed before the field is replaced, so only one
                // delete dialog stays on screen.
                if(dialog!=null&&dialog.isShowing()){
                    activity.deleteDialog.dismiss();
                }
                activity.deleteDialog=builder.createFromResId(R.string.confirm_delete_info_lable);
                activity.deleteDialog.show();
            }
        }
    }
}
