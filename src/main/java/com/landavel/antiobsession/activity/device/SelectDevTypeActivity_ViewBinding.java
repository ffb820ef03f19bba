/*
 * Fills the four public view fields of SelectDevTypeActivity from the given root view by id. Each
 * lookup uses ButterKnife's required form, so a layout without one of these ids fails at bind time
 * instead of leaving a null field.
 */
package com.landavel.antiobsession.activity.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

public class SelectDevTypeActivity_ViewBinding implements Unbinder {
    public SelectDevTypeActivity_ViewBinding(SelectDevTypeActivity target, View source) {
        target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
        target.host_type_tv = Utils.findRequiredViewAsType(source, R.id.host_type_tv, "field 'host_type_tv'", TextView.class);
        target.slave_type_tv = Utils.findRequiredViewAsType(source, R.id.slave_type_tv, "field 'slave_type_tv'", TextView.class);
        target.cooperation_type_tv = Utils.findRequiredViewAsType(source, R.id.cooperation_type_tv, "field 'cooperation_type_tv'", TextView.class);
    }

    /**
     * Empty, so the fields keep their view references after unbind.
     */
    @Override
    public void unbind() {
    }
}
