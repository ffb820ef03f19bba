/*
 * Finds each view by id under the given root and assigns it, type-checked, to the matching field
 * of the activity. findRequiredViewAsType throws, naming the quoted field, when a view is missing
 * or has another type, so every id must exist in the layout. unbind does nothing, so the fields
 * keep their views afterwards.
 */
package com.landavel.antiobsession.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

public class ResetPwdAcitvity_ViewBinding implements Unbinder {

    /**
     * ButterKnife.bind in onCreate reaches this constructor with the decor view, right after
     * setContentView and before any listener is set.
     */
    public ResetPwdAcitvity_ViewBinding(ResetPwdAcitvity target, View source) {
        target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
        target.comfirm_btn = Utils.findRequiredViewAsType(source, R.id.comfirm_btn, "field 'comfirm_btn'", Button.class);

        target.change_pwd_visible = Utils.findRequiredViewAsType(source, R.id.change_pwd_visible, "field 'change_pwd_visible'", ImageView.class);
        target.set_pwd_et = Utils.findRequiredViewAsType(source, R.id.set_pwd_et, "field 'set_pwd_et'", EditText.class);
        target.set_pwd_again_et = Utils.findRequiredViewAsType(source, R.id.set_pwd_again_et, "field 'set_pwd_again_et'", EditText.class);
        target.number_et = Utils.findRequiredViewAsType(source, R.id.number_et, "field 'number_et'", EditText.class);
        target.send_ver_code = Utils.findRequiredViewAsType(source, R.id.send_ver_code, "field 'send_ver_code'", TextView.class);
        target.verify_code_et = Utils.findRequiredViewAsType(source, R.id.verify_code_et, "field 'verify_code_et'", EditText.class);
        target.change_pwd_again_visible = Utils.findRequiredViewAsType(source, R.id.change_pwd_again_visible, "field 'change_pwd_again_visible'", ImageView.class);

        target.company_iv = Utils.findRequiredViewAsType(source, R.id.company_iv, "field 'company_iv'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
