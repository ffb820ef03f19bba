/*
 * Lets a user reset the account password in two stages. The send button checks a phone number, or
 * the email address saved in the "account" preferences, makes a four-digit code, hands it to
 * AppUtils with the handler for delivery, and queues a message that later clears the code. Confirm
 * checks both password fields, the typed code and the unchanged target. It then either sends the
 * new password for the stored host id or first looks the host up by number. Replies arrive as
 * handler messages on this activity's looper, and their codes drive the lookup result, success,
 * failure and resend timing.
 */
package com.landavel.antiobsession.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.R;

import app.text.StringUtils;
import app.data.AppUtils;
import app.util.CountdownTextTimer;
import app.util.InputValidator;
import app.util.MessageLogger;
import app.util.ToastUtils;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdAcitvity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Views are null until ButterKnife.bind runs in onCreate, so no listener or bitmap can be set
     * before that call.
     */
    @BindView(R.id.back_iv)
    public ImageView back_iv;
    @BindView(R.id.comfirm_btn)
    public Button comfirm_btn;

    @BindView(R.id.change_pwd_visible)
    public ImageView change_pwd_visible;
    /**
     * Shown state of the first password field; each tap on its eye icon flips it and passes it to
     * setPwdVisibility.
     */
    public boolean pwdVisible = false;

    @BindView(R.id.set_pwd_et)
    public EditText set_pwd_et;
    @BindView(R.id.set_pwd_again_et)
    public EditText set_pwd_again_et;

    @BindView(R.id.number_et)
    public EditText number_et;
    @BindView(R.id.send_ver_code)
    public TextView send_ver_code;
    @BindView(R.id.verify_code_et)
    public EditText verify_code_et;

    @BindView(R.id.change_pwd_again_visible)
    public ImageView change_pwd_again_visible;
    /**
     * Same as pwdVisible, but for the repeat field, so the two fields toggle independently.
     */
    public boolean pwdAgainVisible = false;

    @BindView(R.id.company_iv)
    public ImageView company_iv;

    /**
     * Built in onCreate on the current thread's looper with this activity as callback, so every
     * reply passed to AppUtils arrives in handleMessage; onStop drops whatever is still queued.
     */
    public Handler handler;

    /**
     * Target of the password change; confirm reads it from preferences, or the lookup reply in
     * handleMessage fills it.
     */
    public String hostId = null;
    /**
     * Set on confirm and reused when the lookup reply arrives later, so sendLoginCode gets the
     * password typed at confirm time.
     */
    public String password = null;

    /**
     * Last code issued; message 3 empties it, and since confirm rejects an empty typed code,
     * nothing can match after that.
     */
    public String verifyCode = "";
    /**
     * The number or address the code went to; confirm fails if the field no longer equals it.
     */
    public String codeNumber = "";
    /**
     * Picks the channel: the phone branch sets one value and the email branch another, and
     * handleMessage uses it to choose the resend delay.
     */
    public String codeType = "1111";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        ButterKnife.bind(this, getWindow().getDecorView());
        // White pixels are removed from the icon before display; requireNonNull makes a failed
        // decode throw here rather than inside removeColor.
        Bitmap bitmap = AppUtils.decodeResourceBitmap(getApplicationContext(), R.drawable.company_icon);
        bitmap = AppUtils.removeColor(Objects.requireNonNull(bitmap), Color.WHITE);
        company_iv.setImageBitmap(bitmap);

        back_iv.setOnClickListener(this);
        comfirm_btn.setOnClickListener(this);
        change_pwd_visible.setOnClickListener(this);
        change_pwd_again_visible.setOnClickListener(this);
        send_ver_code.setOnClickListener(this);

        handler = new Handler(Looper.myLooper(), this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;

            case R.id.send_ver_code:
                String number = StringUtils.getText(number_et);
                if (number.isEmpty()) {
                    ToastUtils.showToastResId(this, R.string.regedit_number_error);
                    break;
                }

                String smsType;
                // Each accepted branch overwrites this, and smsType has no default, which is why
                // every rejected input leaves through break.
                String bodyId = "34";

                // A phone number must also be exactly 11 characters, so a 12-digit string fails
                // here even if isPhoneNumber accepts it.
                if (InputValidator.isPhoneNumber(number)) {
                    if (number.length() != 11) {
                        ToastUtils.showToastResId(this, R.string.input_emergency_number_error);
                        break;
                    }

                    codeType = "1111";
                    smsType = "7";
                    bodyId = "34";
                } else if (InputValidator.isEmail(number)) {
                    // An address is only accepted when it equals the one saved under "email" in
                    // the account preferences.
                    if (!number.equals(getSharedPreferences("account", MODE_PRIVATE).getString("email", ""))) {
                        ToastUtils.showToastResId(this, R.string.input_emergency_email_error);
                        break;
                    }

                    codeType = "2222";
                    smsType = "8";
                    bodyId = "1";
                } else {
                    ToastUtils.showToastResId(this, R.string.input_emergency_email_error);
                    break;
                }

                // Code and target are stored together so confirm can compare both.
                verifyCode = String.valueOf(AppUtils.randomInRange(1000, 9999));
                codeNumber = number;
                String info;
                if (codeType == "2222") {
                    AppUtils.updateEmailUser(number, handler);
                    AppUtils.updateSmsAction("8", "少年宝", getResources().getString(R.string.email_template_txt, verifyCode), bodyId, handler);
                    // Message 3 clears the code after 30 minutes on the email path and after 5
                    // minutes on the SMS path.
                    handler.sendEmptyMessageDelayed(3, 30 * 60 * 1000);
                    info = getResources().getString(R.string.setting_email_veriy_code_timeout_info, number);
                } else {
                    AppUtils.updateSmsAction("7", number, verifyCode, bodyId, handler);
                    handler.sendEmptyMessageDelayed(3, 5 * 60 * 1000);
                    info = getResources().getString(R.string.setting_veriy_code_timeout_info, number);
                }

                ToastUtils.showToastText(this, info);
                AppUtils.updateSmsAction(smsType, number, verifyCode, bodyId, handler);

                AppUtils.sendSms("10084", codeType, handler);
                MessageLogger.insertMessage(this, getResources().getString(R.string.setting_msg_reset_pwd_txt));

                // The send view counts down for 60 seconds in one-second steps.
                new CountdownTextTimer(send_ver_code, 60 * 1000, 1000).start();

                break;

            case R.id.comfirm_btn:
                password = StringUtils.getText(set_pwd_et);
                String confirm_pwd = StringUtils.getText(set_pwd_again_et);
                // Checks run in order: both fields filled, both 6 to 10 characters, equal, then
                // code present and matching. For example, a five-character password stops at the
                // length test, and each failure shows its own toast.
                if (password.isEmpty() || confirm_pwd.isEmpty()) {
                    ToastUtils.showToastResId(this, R.string.regedit_pwd_error);
                    return;
                }

                if (confirm_pwd.length() < 6 || confirm_pwd.length() > 10 || password.length() < 6 || password.length() > 10) {
                    ToastUtils.showToastResId(this, R.string.input_input_pwd_error_txt);
                    return;
                }

                if (!password.equals(confirm_pwd)) {
                    ToastUtils.showToastResId(this, R.string.input_new_pwd_error);
                    return;
                }

                if (password.isEmpty()) {
                    ToastUtils.showToastResId(this, R.string.regedit_pwd_error);
                    break;
                }

                // The code must be the one sent, to the number or address still in the field.
                String code = StringUtils.getText(verify_code_et);
                if (code.isEmpty()) {
                    ToastUtils.showToastResId(this, R.string.check_number_hit);
                    return;
                }

                if (!code.equals(verifyCode) || !StringUtils.getText(number_et).equals(codeNumber)) {
                    ToastUtils.showToastResId(this, R.string.input_verify_code_error_info);
                    return;
                }

                // The dialog stays up until a handler reply or one of the early failures below
                // dismisses it.
                showLoadingDialog(getString(R.string.send_sence_service_info));
                SharedPreferences preferences = getSharedPreferences(
                        "account",
                        Context.MODE_PRIVATE
                );
                hostId = preferences.getString("host_id", "");

                // With no stored host id, the number goes to queryDevStatus; its reply, message
                // 107, supplies hostId and then calls sendLoginCode.
                if (hostId.isEmpty()) {
                    number = StringUtils.getText(number_et);
                    if (number.isEmpty()) {
                        dismissLoadingDialog();
                        ToastUtils.showToastResId(this, R.string.regedit_number_error);
                        break;
                    }

                    AppUtils.queryDevStatus(number, handler);
                } else {
                    AppUtils.sendLoginCode(this, hostId, password, handler);
                }
                break;

            case R.id.change_pwd_visible:
                pwdVisible = !pwdVisible;
                setPwdVisibility(set_pwd_et, change_pwd_visible, pwdVisible);
                break;

            case R.id.change_pwd_again_visible:
                pwdAgainVisible = !pwdAgainVisible;
                setPwdVisibility(set_pwd_again_et, change_pwd_again_visible, pwdAgainVisible);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        JSONObject jsonObject;

        // 107 is the lookup reply with a host list under message.result. For a phone number the
        // first host is taken; for an email, the first whose inventory.poc_1_email equals the
        // field is taken.
        if (message.what == 107) {
            final String result = message.obj.toString();
            try {
                jsonObject = new JSONObject(result);
                if (!jsonObject.isNull("message")) {
                    jsonObject = jsonObject.getJSONObject("message");
                    if (!jsonObject.isNull("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // An address is searched as a part of the stored one: only the account
                        // with exactly that address counts.
                        String number = StringUtils.getText(number_et);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject host = jsonArray.getJSONObject(i);
                            if (!InputValidator.isEmail(number) || number.equals(host.getJSONObject("inventory").getString("poc_1_email"))) {
                                hostId = host.getString("hostid");
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dismissLoadingDialog();
            }

            if (hostId != null) {
                AppUtils.sendLoginCode(this, hostId, password, handler);
            } else {
                dismissLoadingDialog();
            }
        } else if (message.what == 105) {
            // 105 means success: toast and close. 106 means failure: toast and stay, so the user
            // can try again.
            dismissLoadingDialog();
            ToastUtils.showToastResId(this, R.string.input_modify_pwd_ok_txt);
            finish();
        } else if (message.what == 106) {
            dismissLoadingDialog();
            ToastUtils.showToastResId(this, R.string.reset_pwd_fail_info);
        } else if (message.what == 2000) {
            // 2000 queues message 2 after 6 seconds on the phone channel and after 30 seconds
            // otherwise; message 2 then calls resetSendSms.
            if (codeType == "1111")
                handler.sendEmptyMessageDelayed(2, 6 * 1000);
            else
                handler.sendEmptyMessageDelayed(2, 30 * 1000);
        } else if (message.what == 2) {
            AppUtils.resetSendSms("10084", handler);
        } else if (message.what == 3) {
            // 3 is the code timeout queued by the send button.
            verifyCode = "";
        }

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes pending replies, resend steps and the code timeout, so none of them reach a
        // stopped activity; a code still set stays set if the user returns.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Switches the field between shown and masked text and swaps the eye icon to match.
     */
    public final void setPwdVisibility(EditText editText, ImageView imageView, boolean visible) {
        if (visible) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imageView.setImageResource(R.mipmap.nor_see_icon);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imageView.setImageResource(R.mipmap.display_icon);
        }
        // 切换后将EditText光标置于末尾
        CharSequence charSequence = editText.getText();
        // The cast holds because EditText.getText returns an Editable.
        Selection.setSelection((Editable) charSequence, charSequence.length());
    }
}
