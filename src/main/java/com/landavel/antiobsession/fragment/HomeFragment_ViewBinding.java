/*
 * Binds HomeFragment's annotated fields to views in the home layout when ButterKnife.bind runs in
 * onCreateView. The constructor looks up every view in one pass, including two views it does not
 * keep, and unbind leaves all fields in place.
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
import com.landavel.antiobsession.view.RoundRateView;

public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * Each lookup throws if the id is missing or the view has another type, so fragment_home must
     * contain all eighteen ids, back_btn and rrv_view included.
     */
    public HomeFragment_ViewBinding(HomeFragment homeFragment, View view) {
        // Only checks that the view exists; the fragment keeps no field for it
        ImageButton backButton = Utils.findRequiredViewAsType(view, R.id.back_btn, "field 'back_btn'", ImageButton.class);
        homeFragment.home_titile = Utils.findRequiredViewAsType(view, R.id.home_titile, "field 'home_titile'", TextView.class);
        // share_btn, other_dev_tv and the two Buttons below get their click listeners in
        // HomeFragment after binding, and onCreateView then sets these fields again with
        // findViewById.
        homeFragment.share_btn = Utils.findRequiredViewAsType(view, R.id.share_btn, "field 'share_btn'", ImageView.class);
        homeFragment.other_dev_tv = Utils.findRequiredViewAsType(view, R.id.other_dev_tv, "field 'other_dev_tv'", TextView.class);
        homeFragment.total_time_tv = Utils.findRequiredViewAsType(view, R.id.total_time_tv, "field 'total_time_tv'", TextView.class);
        homeFragment.anti_addiction_time_tv = Utils.findRequiredViewAsType(view, R.id.anti_addiction_time_tv, "field 'anti_addiction_time_tv'", TextView.class);
        homeFragment.max_used_time_tv = Utils.findRequiredViewAsType(view, R.id.max_used_time_tv, "field 'max_used_time_tv'", TextView.class);
        homeFragment.prevention_of_myopia_time_tv = Utils.findRequiredViewAsType(view, R.id.prevention_of_myopia_time_tv, "field 'prevention_of_myopia_time_tv'", TextView.class);
        homeFragment.game_time_time_tv = Utils.findRequiredViewAsType(view, R.id.game_time_time_tv, "field 'game_time_time_tv'", TextView.class);
        homeFragment.payment_wakeup_time_tv = Utils.findRequiredViewAsType(view, R.id.payment_wakeup_time_tv, "field 'payment_wakeup_time_tv'", TextView.class);
        homeFragment.long_unlock_time_tv = Utils.findRequiredViewAsType(view, R.id.long_unlock_time_tv, "field 'long_unlock_time_tv'", TextView.class);
        homeFragment.short_unlock_time_tv = Utils.findRequiredViewAsType(view, R.id.short_unlock_time_tv, "field 'short_unlock_time_tv'", TextView.class);
        homeFragment.lock_status_tv = Utils.findRequiredViewAsType(view, R.id.lock_status_tv, "field 'lock_status_tv'", TextView.class);
        // rootrl is the layout the share action hands to the screenshot task.
        homeFragment.rootrl = Utils.findRequiredViewAsType(view, R.id.rootrl, "field 'rootrl'", RelativeLayout.class);
        // Only checks that the view exists; the fragment keeps no field for it
        RoundRateView roundRateView = Utils.findRequiredViewAsType(view, R.id.rrv_view, "field 'rrv_view'", RoundRateView.class);
        // host_tv and slave_tv must be Buttons; their clicks open and close the lock in
        // HomeFragment.onClick.
        homeFragment.host_tv = Utils.findRequiredViewAsType(view, R.id.host_tv, "field 'host_tv'", Button.class);
        homeFragment.slave_tv = Utils.findRequiredViewAsType(view, R.id.slave_tv, "field 'slave_tv'", Button.class);
        homeFragment.app_user_list = Utils.findRequiredViewAsType(view, R.id.app_user_list, "field 'app_user_list'", RecyclerView.class);
    }

    /**
     * Clears nothing, so the fragment's fields keep their views after unbind.
     */
    @Override
    public void unbind() {
    }
}
