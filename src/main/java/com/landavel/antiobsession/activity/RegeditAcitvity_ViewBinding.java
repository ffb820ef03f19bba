/*
 * Fills each @BindView field of RegeditAcitvity by looking up its id under the given root view. It
 * uses ButterKnife's Utils.findRequiredViewAsType, which fails on a missing or wrongly typed view
 * and names the field in the error. Binding must finish before onCreate attaches listeners,
 * because those calls use these fields.
 */
package com.landavel.antiobsession.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

public class RegeditAcitvity_ViewBinding implements Unbinder {
    /**
     * In onCreate the root passed is the window's decor view, so the ids are searched across the
     * whole window.
     */
    public RegeditAcitvity_ViewBinding(RegeditAcitvity regeditAcitvity, View view) {
        regeditAcitvity.comfirm_btn = Utils.findRequiredViewAsType(view, R.id.comfirm_btn, "field 'comfirm_btn'", Button.class);
        regeditAcitvity.set_pwd_et = Utils.findRequiredViewAsType(view, R.id.set_pwd_et, "field 'set_pwd_et'", EditText.class);
        regeditAcitvity.set_pwd_again_et = Utils.findRequiredViewAsType(view, R.id.set_pwd_again_et, "field 'set_pwd_again_et'", EditText.class);
        regeditAcitvity.input_emergency_number_et = Utils.findRequiredViewAsType(view, R.id.input_emergency_number_et, "field 'input_emergency_number_et'", EditText.class);
        regeditAcitvity.number_et = Utils.findRequiredViewAsType(view, R.id.number_et, "field 'number_et'", EditText.class);
        regeditAcitvity.input_email_et = Utils.findRequiredViewAsType(view, R.id.input_email_et, "field 'input_email_et'", EditText.class);
        regeditAcitvity.verify_code_et = Utils.findRequiredViewAsType(view, R.id.verify_code_et, "field 'verify_code_et'", EditText.class);
        regeditAcitvity.name_et = Utils.findRequiredViewAsType(view, R.id.name_et, "field 'name_et'", EditText.class);
        regeditAcitvity.user_service_agreement_cb = Utils.findRequiredViewAsType(view, R.id.user_service_agreement_cb, "field 'user_service_agreement_cb'", CheckBox.class);
        regeditAcitvity.change_pwd_visible = Utils.findRequiredViewAsType(view, R.id.change_pwd_visible, "field 'change_pwd_visible'", ImageView.class);
        regeditAcitvity.change_pwd_again_visible = Utils.findRequiredViewAsType(view, R.id.change_pwd_again_visible, "field 'change_pwd_again_visible'", ImageView.class);
        regeditAcitvity.get_ver_code = Utils.findRequiredViewAsType(view, R.id.get_ver_code, "field 'get_ver_code'", TextView.class);
        regeditAcitvity.user_service_agreement = Utils.findRequiredViewAsType(view, R.id.user_service_agreement, "field 'user_service_agreement'", TextView.class);
        // This row must also exist in the activity layout, although onClick and showPrivacyDialog
        // later replace the field with the row found in each dialog.
        regeditAcitvity.user_service_agreement_rl = Utils.findRequiredViewAsType(view, R.id.user_service_agreement_rl, "field 'user_service_agreement_rl'", RelativeLayout.class);
        regeditAcitvity.user_service_agreement2 = Utils.findRequiredViewAsType(view, R.id.user_service_agreement2, "field 'user_service_agreement2'", TextView.class);
        regeditAcitvity.company_iv = Utils.findRequiredViewAsType(view, R.id.company_iv, "field 'company_iv'", ImageView.class);
    }

    /**
     * Does nothing, so the fields are not cleared and the activity keeps referencing the views.
     */
    @Override
    public void unbind() {
    }
}
