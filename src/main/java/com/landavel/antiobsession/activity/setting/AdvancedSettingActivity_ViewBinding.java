/*
 * Finds the back icon, the six setting rows and the six check icons of AdvancedSettingActivity by
 * id in the given root, and assigns them to the activity's public fields. Every lookup is required
 * and type-checked. A missing id or a view of another class throws with the field named, so the
 * activity never works with a partly bound screen.
 */
package com.landavel.antiobsession.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

public class AdvancedSettingActivity_ViewBinding implements Unbinder {
  /**
   * Rows are requested as RelativeLayout and icons as ImageView. Changing a view's class in the
   * layout means changing the class passed here as well.
   */
  public AdvancedSettingActivity_ViewBinding(AdvancedSettingActivity target, View source) {
    target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
    target.accessibility_rl = Utils.findRequiredViewAsType(source, R.id.accessibility_rl, "field 'accessibility_rl'", RelativeLayout.class);
    target.usage_rl = Utils.findRequiredViewAsType(source, R.id.usage_rl, "field 'usage_rl'", RelativeLayout.class);
    target.prevent_close_rl = Utils.findRequiredViewAsType(source, R.id.prevent_close_rl, "field 'prevent_close_rl'", RelativeLayout.class);
    target.background_run_rl = Utils.findRequiredViewAsType(source, R.id.background_run_rl, "field 'background_run_rl'", RelativeLayout.class);
    target.dev_rl = Utils.findRequiredViewAsType(source, R.id.dev_rl, "field 'dev_rl'", RelativeLayout.class);
    target.hide_rl = Utils.findRequiredViewAsType(source, R.id.hide_rl, "field 'hide_rl'", RelativeLayout.class);
    // These icon fields are the ones refreshSwitchStates and onClick show or hide to mark each
    // setting's state.
    target.accessibility_iv = Utils.findRequiredViewAsType(source, R.id.accessibility_iv, "field 'accessibility_iv'", ImageView.class);
    target.usage_iv = Utils.findRequiredViewAsType(source, R.id.usage_iv, "field 'usage_iv'", ImageView.class);
    target.prevent_close_iv = Utils.findRequiredViewAsType(source, R.id.prevent_close_iv, "field 'prevent_close_iv'", ImageView.class);
    target.background_run_iv = Utils.findRequiredViewAsType(source, R.id.background_run_iv, "field 'background_run_iv'", ImageView.class);
    target.dev_iv = Utils.findRequiredViewAsType(source, R.id.dev_iv, "field 'dev_iv'", ImageView.class);
    target.hide_iv = Utils.findRequiredViewAsType(source, R.id.hide_iv, "field 'hide_iv'", ImageView.class);
  }

  @CallSuper
  public void unbind() {
  }
}
