/*
 * Binds the device report activity's views: the constructor looks each required view up in the
 * given source view by id, casts it to the expected type and stores it in the matching field of
 * the target activity. Three views (share_btn, rootrl and long_unlock_info_tv) are looked up only
 * to be checked and are then dropped. The constructor must run after the activity's layout is
 * inflated, because every lookup is required; unbind does nothing.
 */
package com.landavel.antiobsession.activity.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.view.StatisticsView;

public class CheckDevReportActivity_ViewBinding implements Unbinder {
    /**
     * Lookups run in source order, so the first missing or mistyped view stops the binding there
     * with an IllegalStateException whose message includes the quoted field text, and no later
     * field is set.
     */
    public CheckDevReportActivity_ViewBinding(final CheckDevReportActivity target, View source) {
        target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
        target.title_tv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'title_tv'", TextView.class);
        // Looked up only so that a missing view fails the binding; not kept on the activity
        ImageView shareButton = Utils.findRequiredViewAsType(source, R.id.share_btn, "field 'share_btn'", ImageView.class);
        target.total_time_tv = Utils.findRequiredViewAsType(source, R.id.total_time_tv, "field 'total_time_tv'", TextView.class);
        target.anti_addiction_time_tv = Utils.findRequiredViewAsType(source, R.id.anti_addiction_time_tv, "field 'anti_addiction_time_tv'", TextView.class);
        target.max_used_time_tv = Utils.findRequiredViewAsType(source, R.id.max_used_time_tv, "field 'max_used_time_tv'", TextView.class);
        target.prevention_of_myopia_time_tv = Utils.findRequiredViewAsType(source, R.id.prevention_of_myopia_time_tv, "field 'prevention_of_myopia_time_tv'", TextView.class);
        target.game_time_time_tv = Utils.findRequiredViewAsType(source, R.id.game_time_time_tv, "field 'game_time_time_tv'", TextView.class);
        target.payment_wakeup_time_tv = Utils.findRequiredViewAsType(source, R.id.payment_wakeup_time_tv, "field 'payment_wakeup_time_tv'", TextView.class);
        target.long_unlock_time_tv = Utils.findRequiredViewAsType(source, R.id.long_unlock_time_tv, "field 'long_unlock_time_tv'", TextView.class);
        target.short_unlock_time_tv = Utils.findRequiredViewAsType(source, R.id.short_unlock_time_tv, "field 'short_unlock_time_tv'", TextView.class);
        target.close_time_tv = Utils.findRequiredViewAsType(source, R.id.close_time_tv, "field 'close_time_tv'", TextView.class);
        target.date_tv = Utils.findRequiredViewAsType(source, R.id.date_tv, "field 'date_tv'", TextView.class);
        // Like share_btn, rootrl is only checked for presence and RelativeLayout type; the local
        // is never used.
        RelativeLayout rootLayout = Utils.findRequiredViewAsType(source, R.id.rootrl, "field 'rootrl'", RelativeLayout.class);
        target.lock_state_tv = Utils.findRequiredViewAsType(source, R.id.lock_state_tv, "field 'lock_state_tv'", TextView.class);
        // date_sv and today_sv must be the custom StatisticsView, not a plain View; a layout that
        // puts another class under these ids fails the type check here.
        target.date_sv = Utils.findRequiredViewAsType(source, R.id.date_sv, "field 'date_sv'", StatisticsView.class);
        target.today_sv = Utils.findRequiredViewAsType(source, R.id.today_sv, "field 'today_sv'", StatisticsView.class);
        target.today_tv = Utils.findRequiredViewAsType(source, R.id.today_tv, "field 'today_tv'", TextView.class);
        // The id, the field and the quoted text all use this spelling, so they have to be renamed
        // together.
        target.home_titile = Utils.findRequiredViewAsType(source, R.id.home_titile, "field 'home_titile'", TextView.class);
        target.date_use_rl = Utils.findRequiredViewAsType(source, R.id.date_use_rl, "field 'date_use_rl'", RelativeLayout.class);
        target.today_use_rl = Utils.findRequiredViewAsType(source, R.id.today_use_rl, "field 'today_use_rl'", RelativeLayout.class);
        target.total_count_tv = Utils.findRequiredViewAsType(source, R.id.total_count_tv, "field 'total_count_tv'", TextView.class);
        target.used_count_tv = Utils.findRequiredViewAsType(source, R.id.used_count_tv, "field 'used_count_tv'", TextView.class);
        target.not_used_count_tv = Utils.findRequiredViewAsType(source, R.id.not_used_count_tv, "field 'not_used_count_tv'", TextView.class);
        target.shortcut_total_time_tv = Utils.findRequiredViewAsType(source, R.id.shortcut_total_time_tv, "field 'shortcut_total_time_tv'", TextView.class);
        target.total_use_count_tv = Utils.findRequiredViewAsType(source, R.id.total_use_count_tv, "field 'total_use_count_tv'", TextView.class);
        target.date_total_time_tv = Utils.findRequiredViewAsType(source, R.id.date_total_time_tv, "field 'date_total_time_tv'", TextView.class);
        target.average_time_tv = Utils.findRequiredViewAsType(source, R.id.average_time_tv, "field 'average_time_tv'", TextView.class);
        // long_unlock_info_tv is also discarded, so a layout without it still fails the binding
        // even though nothing here keeps it.
        TextView longUnlockInfoView = Utils.findRequiredViewAsType(source, R.id.long_unlock_info_tv, "field 'long_unlock_info_tv'", TextView.class);
    }

    /**
     * Empty, so the target's fields keep their view references after unbind, and calling it more
     * than once has no further effect.
     */
    @Override
    public void unbind() {
    }
}
