package com.landavel.antiobsession.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.util.ViewUtils;

import com.landavel.antiobsession.R;

public class ResetPwdAcitvity_ViewBinding implements Unbinder {

    public ResetPwdAcitvity_ViewBinding(ResetPwdAcitvity target, View source) {
        target.back_iv = ViewUtils.findViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
        target.comfirm_btn = ViewUtils.findViewAsType(source, R.id.comfirm_btn, "field 'comfirm_btn'", Button.class);

        target.change_pwd_visible = ViewUtils.findViewAsType(source, R.id.change_pwd_visible, "field 'change_pwd_visible'", ImageView.class);
        target.set_pwd_et = ViewUtils.findViewAsType(source, R.id.set_pwd_et, "field 'set_pwd_et'", EditText.class);
        target.set_pwd_again_et = ViewUtils.findViewAsType(source, R.id.set_pwd_again_et, "field 'set_pwd_again_et'", EditText.class);
        target.number_et = ViewUtils.findViewAsType(source, R.id.number_et, "field 'number_et'", EditText.class);
        target.send_ver_code = ViewUtils.findViewAsType(source, R.id.send_ver_code, "field 'send_ver_code'", TextView.class);
        target.change_pwd_again_visible = ViewUtils.findViewAsType(source, R.id.change_pwd_again_visible, "field 'change_pwd_again_visible'", ImageView.class);

        target.company_iv = ViewUtils.findViewAsType(source, R.id.company_iv, "field 'company_iv'", ImageView.class);
    }
}
