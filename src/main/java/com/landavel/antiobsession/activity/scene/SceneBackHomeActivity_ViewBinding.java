/*
 * Assigns the seven view fields of SceneBackHomeActivity by looking up each id in the given root.
 * Each lookup is the required form, so a layout missing any of these ids fails during binding
 * instead of leaving a null field for onCreate to dereference.
 */
package com.landavel.antiobsession.activity.scene;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

public class SceneBackHomeActivity_ViewBinding implements Unbinder {
    public SceneBackHomeActivity_ViewBinding(SceneBackHomeActivity target, View source) {
        target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
        target.long_switch_iv = Utils.findRequiredViewAsType(source, R.id.long_switch_iv, "field 'long_switch_iv'", ImageView.class);
        target.short_switch_iv = Utils.findRequiredViewAsType(source, R.id.short_switch_iv, "field 'short_switch_iv'", ImageView.class);
        target.set_rule_tv = Utils.findRequiredViewAsType(source, R.id.set_rule_tv, "field 'set_rule_tv'", TextView.class);
        target.start_time_tv = Utils.findRequiredViewAsType(source, R.id.start_time_tv, "field 'start_time_tv'", TextView.class);
        target.end_time_tv = Utils.findRequiredViewAsType(source, R.id.end_time_tv, "field 'end_time_tv'", TextView.class);
        target.to_tv = Utils.findRequiredViewAsType(source, R.id.to_tv, "field 'to_tv'", TextView.class);
    }

    /**
     * Does nothing, so all seven fields keep their views after unbinding.
     */
    @Override
    public void unbind() {
    }
}
