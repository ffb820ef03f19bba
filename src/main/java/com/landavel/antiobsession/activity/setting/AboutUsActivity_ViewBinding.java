/*
 * Finds AboutUsActivity's back icon and company name views by id inside the given root and assigns
 * them to its public fields. Either lookup throws if its id is missing or belongs to a view of
 * another class.
 */
package com.landavel.antiobsession.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

public class AboutUsActivity_ViewBinding implements Unbinder {
  public AboutUsActivity_ViewBinding(AboutUsActivity target, View source) {
    target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
    target.company_name = Utils.findRequiredViewAsType(source, R.id.company_name, "field 'company_name'", TextView.class);
  }

  @CallSuper
  public void unbind() {
  }
}
