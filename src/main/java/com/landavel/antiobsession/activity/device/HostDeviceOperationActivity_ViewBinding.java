/*
 * Looks up every @BindView view of HostDeviceOperationActivity in a root view and stores it in the
 * matching public field; ButterKnife.bind in onCreate finds this class by its name and calls the
 * constructor. Each lookup goes through Utils.findRequiredViewAsType, which throws
 * IllegalStateException naming the field when the id is missing or the view has another type, so
 * the layout must contain all twelve ids.
 */
package com.landavel.antiobsession.activity.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

public class HostDeviceOperationActivity_ViewBinding implements Unbinder {
    /**
     * All twelve fields are set here, before onCreate reads any of them, since ButterKnife.bind
     * runs right after setContentView.
     */
    public HostDeviceOperationActivity_ViewBinding(HostDeviceOperationActivity activity, View view) {
        activity.back_iv = Utils.findRequiredViewAsType(view, R.id.back_iv, "field 'back_iv'", ImageView.class);
        activity.slave_dev_list = Utils.findRequiredViewAsType(view, R.id.slave_dev_list, "field 'slave_dev_list'", RecyclerView.class);
        activity.slave_cooperation_dev_list = Utils.findRequiredViewAsType(view, R.id.slave_cooperation_dev_list, "field 'slave_cooperation_dev_list'", RecyclerView.class);
        activity.local_dev_list = Utils.findRequiredViewAsType(view, R.id.local_dev_list, "field 'local_dev_list'", RecyclerView.class);
        activity.host_title = Utils.findRequiredViewAsType(view, R.id.host_title, "field 'host_title'", TextView.class);
        activity.slave_title = Utils.findRequiredViewAsType(view, R.id.slave_title, "field 'slave_title'", TextView.class);
        activity.slave_cooperation_title = Utils.findRequiredViewAsType(view, R.id.slave_cooperation_title, "field 'slave_cooperation_title'", TextView.class);
        activity.title_tv = Utils.findRequiredViewAsType(view, R.id.title_tv, "field 'title_tv'", TextView.class);
        activity.refresh_iv = Utils.findRequiredViewAsType(view, R.id.refresh_iv, "field 'refresh_iv'", ImageView.class);
        activity.host_none_tv = Utils.findRequiredViewAsType(view, R.id.host_none_tv, "field 'host_none_tv'", TextView.class);
        activity.slave_none_tv = Utils.findRequiredViewAsType(view, R.id.slave_none_tv, "field 'slave_none_tv'", TextView.class);
        activity.slave_cooperation_tv = Utils.findRequiredViewAsType(view, R.id.slave_cooperation_tv, "field 'slave_cooperation_tv'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
