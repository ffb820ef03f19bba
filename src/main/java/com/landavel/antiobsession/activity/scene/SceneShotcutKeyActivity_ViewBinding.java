/*
 * Looks up the views of SceneShotcutKeyActivity's layout by id and stores each one in the matching
 * public field of the activity, so the activity can use them after binding. Every lookup is
 * required: a missing id, or a view of a different class, makes the constructor throw with the
 * field named in the message.
 */
package com.landavel.antiobsession.activity.scene;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

public class SceneShotcutKeyActivity_ViewBinding implements Unbinder {
  /**
   * Runs all thirteen lookups inside the given root view. If the constructor returns, each listed
   * field of the target has been assigned and none is left null.
   */
  public SceneShotcutKeyActivity_ViewBinding(SceneShotcutKeyActivity target, View source) {
    target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
    target.add_new_tv = Utils.findRequiredViewAsType(source, R.id.add_new_tv, "field 'add_new_tv'", TextView.class);
    target.limit_time_tv = Utils.findRequiredViewAsType(source, R.id.limit_time_tv, "field 'limit_time_tv'", TextView.class);
    target.count_tv = Utils.findRequiredViewAsType(source, R.id.count_tv, "field 'count_tv'", TextView.class);
    target.second_tv = Utils.findRequiredViewAsType(source, R.id.second_tv, "field 'second_tv'", TextView.class);
    target.short_set_rl = Utils.findRequiredViewAsType(source, R.id.short_set_rl, "field 'short_set_rl'", RelativeLayout.class);
    // operation_rl is requested as a LinearLayout, not a RelativeLayout. The layout must declare
    // that id on a LinearLayout, or the type check in this lookup throws.
    target.operation_rl = Utils.findRequiredViewAsType(source, R.id.operation_rl, "field 'operation_rl'", LinearLayout.class);
    target.long_shotcut_gv = Utils.findRequiredViewAsType(source, R.id.long_shotcut_gv, "field 'long_shotcut_gv'", RecyclerView.class);
    target.root_rl = Utils.findRequiredViewAsType(source, R.id.root_rl, "field 'root_rl'", RelativeLayout.class);
    target.select_all_rl = Utils.findRequiredViewAsType(source, R.id.select_all_rl, "field 'select_all_rl'", RelativeLayout.class);
    target.delete_rl = Utils.findRequiredViewAsType(source, R.id.delete_rl, "field 'delete_rl'", RelativeLayout.class);
    target.delete_iv = Utils.findRequiredViewAsType(source, R.id.delete_iv, "field 'delete_iv'", ImageView.class);
    target.delete_tv = Utils.findRequiredViewAsType(source, R.id.delete_tv, "field 'delete_tv'", TextView.class);
  }

  @CallSuper
  public void unbind() {
  }
}
