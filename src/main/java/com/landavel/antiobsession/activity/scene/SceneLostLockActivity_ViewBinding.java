/*
 * Looks up the three views SceneLostLockActivity binds and assigns them to its fields.
 * findRequiredViewAsType throws when a view is missing or has the wrong type, and unbind leaves
 * the fields set.
 */
package com.landavel.antiobsession.activity.scene;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

public class SceneLostLockActivity_ViewBinding implements Unbinder {
  public SceneLostLockActivity_ViewBinding(SceneLostLockActivity target, View source) {
    target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
    target.on_off_iv = Utils.findRequiredViewAsType(source, R.id.on_off_iv, "field 'on_off_iv'", ImageView.class);
    target.set_rule_tv = Utils.findRequiredViewAsType(source, R.id.set_rule_tv, "field 'set_rule_tv'", TextView.class);
  }

    @Override
    public void unbind() {
    }
}
