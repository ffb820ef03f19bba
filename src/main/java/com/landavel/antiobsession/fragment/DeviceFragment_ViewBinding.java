/*
 * Binds the views of the device screen layout into a DeviceFragment's public fields when
 * ButterKnife binds that fragment to its root view. The constructor does all the work in one pass,
 * and unbind does nothing, so the fields keep their views after unbinding.
 */
package com.landavel.antiobsession.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

public class DeviceFragment_ViewBinding implements Unbinder {

    /**
     * Each lookup must find a view with the given id and type under view. If one is missing or has
     * another type, findRequiredViewAsType throws with the quoted field name in its message, so a
     * layout change must keep all thirteen ids with their current view types.
     */
    public DeviceFragment_ViewBinding(DeviceFragment deviceFragment, View view) {
        deviceFragment.slave_dev_list = Utils.findRequiredViewAsType(view, R.id.slave_dev_list, "field 'slave_dev_list'", RecyclerView.class);
        deviceFragment.slave_cooperation_dev_list = Utils.findRequiredViewAsType(view, R.id.slave_cooperation_dev_list, "field 'slave_cooperation_dev_list'", RecyclerView.class);
        deviceFragment.local_dev_list = Utils.findRequiredViewAsType(view, R.id.local_dev_list, "field 'local_dev_list'", RecyclerView.class);
        deviceFragment.host_title = Utils.findRequiredViewAsType(view, R.id.host_title, "field 'host_title'", TextView.class);
        deviceFragment.slave_title = Utils.findRequiredViewAsType(view, R.id.slave_title, "field 'slave_title'", TextView.class);
        deviceFragment.slave_cooperation_title = Utils.findRequiredViewAsType(view, R.id.slave_cooperation_title, "field 'slave_cooperation_title'", TextView.class);
        deviceFragment.add_local_dev = Utils.findRequiredViewAsType(view, R.id.add_local_dev, "field 'add_local_dev'", Button.class);
        deviceFragment.add_slave_dev = Utils.findRequiredViewAsType(view, R.id.add_slave_dev, "field 'add_slave_dev'", Button.class);
        deviceFragment.add_cooperation_dev = Utils.findRequiredViewAsType(view, R.id.add_cooperation_dev, "field 'add_cooperation_dev'", Button.class);
        deviceFragment.add_dev_tv = Utils.findRequiredViewAsType(view, R.id.add_dev_tv, "field 'add_dev_tv'", TextView.class);
        deviceFragment.hard_code_iv = Utils.findRequiredViewAsType(view, R.id.hard_code_iv, "field 'hard_code_iv'", ImageView.class);
        deviceFragment.hard_code_tv = Utils.findRequiredViewAsType(view, R.id.hard_code_tv, "field 'hard_code_tv'", TextView.class);
        deviceFragment.name_tv = Utils.findRequiredViewAsType(view, R.id.name_tv, "field 'name_tv'", TextView.class);
    }

    /**
     * Leaves every field set; nothing is cleared here, so the fragment holds its view references
     * until it drops them itself.
     */
    @Override
    public void unbind() {
    }
}
