/*
 * Fills SaveCheckActivity's view fields from its inflated layout, with one lookup per field, all
 * in the constructor. Each lookup needs the id to exist in source and the view to have the stated
 * type. Otherwise Utils.findRequiredViewAsType throws an exception naming the field with the given
 * description. unbind does nothing, so the fields keep their views afterwards.
 */
package com.landavel.antiobsession.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.view.VerifyCode;

public class SaveCheckActivity_ViewBinding implements Unbinder {
  /**
   * source must already hold the target's layout, because every field is assigned here.
   */
  public SaveCheckActivity_ViewBinding(SaveCheckActivity target, View source) {
    target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
    target.title_tv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'title_tv'", TextView.class);
    // emergency_sp and emergency_sp2 are two separate spinners, each with its own id.
    target.emergency_sp = Utils.findRequiredViewAsType(source, R.id.emergency_sp, "field 'emergency_sp'", Spinner.class);
    target.phone_et = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'phone_et'", EditText.class);
    target.update_email_et = Utils.findRequiredViewAsType(source, R.id.update_email_et, "field 'update_email_et'", EditText.class);
    target.check_number_et = Utils.findRequiredViewAsType(source, R.id.check_number_et, "field 'check_number_et'", EditText.class);
    // The layout must use the app's own VerifyCode class for this id, or the type check fails.
    target.verifyCode = Utils.findRequiredViewAsType(source, R.id.verifyCode, "field 'verifyCode'", VerifyCode.class);
    target.get_ver_code = Utils.findRequiredViewAsType(source, R.id.get_ver_code, "field 'get_ver_code'", TextView.class);
    target.again_pwd_et = Utils.findRequiredViewAsType(source, R.id.again_pwd_et, "field 'again_pwd_et'", EditText.class);
    target.change_pwd_again_visible = Utils.findRequiredViewAsType(source, R.id.change_pwd_again_visible, "field 'change_pwd_again_visible'", ImageView.class);
    target.again_password_rl = Utils.findRequiredViewAsType(source, R.id.again_password_rl, "field 'again_password_rl'", RelativeLayout.class);
    target.check_code_et = Utils.findRequiredViewAsType(source, R.id.check_code_et, "field 'check_code_et'", EditText.class);
    target.emergency_tel_rl = Utils.findRequiredViewAsType(source, R.id.emergency_tel_rl, "field 'emergency_tel_rl'", RelativeLayout.class);
    target.new_password_rl = Utils.findRequiredViewAsType(source, R.id.new_password_rl, "field 'new_password_rl'", RelativeLayout.class);
    target.pwd_et = Utils.findRequiredViewAsType(source, R.id.pwd_et, "field 'pwd_et'", EditText.class);
    target.change_pwd_visible = Utils.findRequiredViewAsType(source, R.id.change_pwd_visible, "field 'change_pwd_visible'", ImageView.class);
    target.comfirm_btn = Utils.findRequiredViewAsType(source, R.id.comfirm_btn, "field 'comfirm_btn'", Button.class);
    target.new_tel_rl = Utils.findRequiredViewAsType(source, R.id.new_tel_rl, "field 'new_tel_rl'", RelativeLayout.class);
    target.select_check_type_rl = Utils.findRequiredViewAsType(source, R.id.select_check_type_rl, "field 'select_check_type_rl'", RelativeLayout.class);
    target.emergency_sp2 = Utils.findRequiredViewAsType(source, R.id.emergency_sp2, "field 'emergency_sp2'", Spinner.class);
    // The last lookup; a new field needs its own line here, with a matching id in the layout.
    target.new_phone_et = Utils.findRequiredViewAsType(source, R.id.new_phone_et, "field 'new_phone_et'", EditText.class);
  }

  @Override
  public void unbind() {
  }
}
