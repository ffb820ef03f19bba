/*
 * Finds MsgListActivity's back icon and message RecyclerView by id in the given root and assigns
 * them to its public fields. Each lookup throws if the id is missing or the view has a different
 * class.
 */
package com.landavel.antiobsession.activity.setting;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

public class MsgListActivity_ViewBinding implements Unbinder {
  public MsgListActivity_ViewBinding(MsgListActivity target, View source) {
    target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
    target.msg_list = Utils.findRequiredViewAsType(source, R.id.msg_list, "field 'msg_list'", RecyclerView.class);
  }

  @CallSuper
  public void unbind() {
  }
}
