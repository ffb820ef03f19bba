/*
 * Finds AccountSecurityActivity's back icon, its bound-number text and its five menu rows by id in
 * the given root, and assigns them to the activity's public fields. Each lookup throws if the id
 * is absent or the view's class differs from the one requested. The constructor therefore either
 * sets all seven fields or fails.
 */
package com.landavel.antiobsession.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

public class AccountSecurityActivity_ViewBinding implements Unbinder {
  /**
   * The fields assigned here are the ones onCreate then uses to set the number text and attach the
   * click listener.
   */
  public AccountSecurityActivity_ViewBinding(AccountSecurityActivity target, View source) {
    target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
    target.bind_number_tv = Utils.findRequiredViewAsType(source, R.id.bind_number_tv, "field 'bind_number_tv'", TextView.class);
    target.account_pwd_rl = Utils.findRequiredViewAsType(source, R.id.account_pwd_rl, "field 'account_pwd_rl'", RelativeLayout.class);
    target.tel_numberl_bind_rl = Utils.findRequiredViewAsType(source, R.id.tel_numberl_bind_rl, "field 'tel_numberl_bind_rl'", RelativeLayout.class);
    target.security_verification_rl = Utils.findRequiredViewAsType(source, R.id.security_verification_rl, "field 'security_verification_rl'", RelativeLayout.class);
    target.pwd_security_question_rl = Utils.findRequiredViewAsType(source, R.id.pwd_security_question_rl, "field 'pwd_security_question_rl'", RelativeLayout.class);
    target.unregedit_account_rl = Utils.findRequiredViewAsType(source, R.id.unregedit_account_rl, "field 'unregedit_account_rl'", RelativeLayout.class);
  }

  @CallSuper
  public void unbind() {
  }
}
