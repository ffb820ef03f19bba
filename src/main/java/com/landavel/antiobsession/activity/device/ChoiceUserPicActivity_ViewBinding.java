/*
 * Binds the avatar picker's back button, confirm text and grid RecyclerView into the target
 * activity's fields; each lookup is required and throws if the view is missing or of the wrong
 * type, and unbind does nothing.
 */
package com.landavel.antiobsession.activity.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

public class ChoiceUserPicActivity_ViewBinding implements Unbinder {
    public ChoiceUserPicActivity_ViewBinding(ChoiceUserPicActivity target, View source) {
        target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
        target.comfirm_tv = Utils.findRequiredViewAsType(source, R.id.comfirm_tv, "field 'comfirm_tv'", TextView.class);
        target.user_pic_rv = Utils.findRequiredViewAsType(source, R.id.user_pic_rv, "field 'user_pic_rv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
