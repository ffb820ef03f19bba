/*
 * Wires views from an inflated fragment layout onto the fields of a SmallHomeFragment. Each lookup
 * goes through ButterKnife's Utils.findRequiredViewAsType, which finds the view by id and casts it
 * to the given class. Most results are stored on the fragment. Three are looked up only as a
 * check.
 */
package com.landavel.antiobsession.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

/**
 * Holds no references of its own, so there is nothing for unbind to release.
 */
public class SmallHomeFragment_ViewBinding implements Unbinder {

    /**
     * All lookups run once, in order, when the binding is built, so the layout must already be
     * inflated into view. A missing id or a view of the wrong class fails the whole constructor,
     * and the quoted field name appears in the error.
     */
    public SmallHomeFragment_ViewBinding(SmallHomeFragment fragment, View view) {
        super();
        // Views looked up only to check they exist are kept in locals, not on the fragment.
        ImageButton backBtn = Utils.findRequiredViewAsType(view, R.id.back_btn, "field 'back_btn'", ImageButton.class);
        // The field names here must match the fragment's field names exactly as spelled, including
        // home_titile.
        fragment.home_titile = ((TextView) Utils.findRequiredViewAsType(view, R.id.home_titile, "field 'home_titile'", TextView.class));
        fragment.share_btn = ((ImageView) Utils.findRequiredViewAsType(view, R.id.share_btn, "field 'share_btn'", ImageView.class));
        fragment.other_dev_tv = ((TextView) Utils.findRequiredViewAsType(view, R.id.other_dev_tv, "field 'other_dev_tv'", TextView.class));
        fragment.total_time_tv = ((TextView) Utils.findRequiredViewAsType(view, R.id.total_time_tv, "field 'total_time_tv'", TextView.class));
        fragment.anti_addiction_time_tv = ((TextView) Utils.findRequiredViewAsType(view, R.id.anti_addiction_time_tv, "field 'anti_addiction_time_tv'", TextView.class));
        fragment.max_used_time_tv = ((TextView) Utils.findRequiredViewAsType(view, R.id.max_used_time_tv, "field 'max_used_time_tv'", TextView.class));
        fragment.prevention_of_myopia_time_tv = ((TextView) Utils.findRequiredViewAsType(view, R.id.prevention_of_myopia_time_tv, "field 'prevention_of_myopia_time_tv'", TextView.class));
        fragment.game_time_time_tv = ((TextView) Utils.findRequiredViewAsType(view, R.id.game_time_time_tv, "field 'game_time_time_tv'", TextView.class));
        fragment.payment_wakeup_time_tv = ((TextView) Utils.findRequiredViewAsType(view, R.id.payment_wakeup_time_tv, "field 'payment_wakeup_time_tv'", TextView.class));
        fragment.long_unlock_time_tv = ((TextView) Utils.findRequiredViewAsType(view, R.id.long_unlock_time_tv, "field 'long_unlock_time_tv'", TextView.class));
        fragment.short_unlock_time_tv = ((TextView) Utils.findRequiredViewAsType(view, R.id.short_unlock_time_tv, "field 'short_unlock_time_tv'", TextView.class));
        fragment.lock_status_tv = ((TextView) Utils.findRequiredViewAsType(view, R.id.lock_status_tv, "field 'lock_status_tv'", TextView.class));
        fragment.rootrl = ((RelativeLayout) Utils.findRequiredViewAsType(view, R.id.rootrl, "field 'rootrl'", RelativeLayout.class));
        // These two Buttons and the RecyclerView below only prove the ids exist with these types;
        // the fragment never receives them.
        Button hostTv = Utils.findRequiredViewAsType(view, R.id.host_tv, "field 'host_tv'", Button.class);
        Button slaveTv = Utils.findRequiredViewAsType(view, R.id.slave_tv, "field 'slave_tv'", Button.class);
        RecyclerView appUserList = Utils.findRequiredViewAsType(view, R.id.app_user_list, "field 'app_user_list'", RecyclerView.class);
    }

    /**
     * Left empty because no listeners are attached and no fields are cleared, so fragment fields
     * keep their views after unbinding.
     */
    @Override
    public void unbind() {
    }
}
