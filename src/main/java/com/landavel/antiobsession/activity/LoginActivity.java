/*
 * Signs a user in by phone number and password. onClick checks the input, shows the loading dialog
 * and asks AppUtils.queryDevStatus to reply to this activity's handler. handleMessage reads the
 * account from the JSON reply and compares the password. It then stores the account fields in the
 * account preferences and opens MainActivity. The handler is made on the main looper in onCreate,
 * so replies are handled on the main thread.
 */
package com.landavel.antiobsession.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.landavel.antiobsession.R;

import app.data.AppUtils;
import app.util.DeviceUtils;
import app.util.HexUtil;
import app.util.InputValidator;
import app.util.Stm32Commands;
import app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    public EditText number_et, pwd_et;
    public Handler handler;
    public String number, password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        number_et = findViewById(R.id.number_et);
        pwd_et = findViewById(R.id.pwd_et);
        // Prefills the last used number stored under pre_number.
        number_et.setText(AppUtils.getPrefString(this, "account", "pre_number"));
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.regedit_tv).setOnClickListener(this);
        findViewById(R.id.forget_pwd_tv).setOnClickListener(this);
        handler = new Handler(Looper.myLooper(), this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.regedit_tv) {
            startActivity(new Intent(this, RegeditAcitvity.class));
        } else if (id == R.id.forget_pwd_tv) {
            startActivity(new Intent(this, ResetPwdAcitvity.class));
        } else if (id == R.id.login_btn) {
            // The number is trimmed, but the password is taken as typed, spaces included.
            number = number_et.getText().toString().trim();
            password = pwd_et.getText().toString();
            if (!InputValidator.isPhoneNumber(number)) {
                ToastUtils.showToastResId(this, R.string.input_number_error);
            } else if (password.isEmpty()) {
                ToastUtils.showToastResId(this, R.string.regedit_pwd_error);
            } else {
                showLoadingDialog(getString(R.string.login_loading));
                // The number and password fields stay set so that handleMessage can use them when
                // the reply arrives.
                AppUtils.queryDevStatus(number, handler);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes other than 107 and 106 are ignored. Every path returns false, so the Handler's own
        // handleMessage also runs.
        if (msg.what != 107 && msg.what != 106) return false;
        dismissLoadingDialog();
        JSONObject account = null;
        try {
            // Expects the reply shape {"message":{"result":[account,...]}}. A missing level or bad
            // JSON leaves account null.
            JSONObject message = msg.obj == null ? null : new JSONObject(msg.obj.toString()).optJSONObject("message");
            JSONArray result = message == null ? null : message.optJSONArray("result");
            if (result != null && result.length() > 0) account = result.getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (account == null) {
            // The toast depends on which code arrived: 107 shows login_account_not_exist, 106
            // shows send_para_error.
            ToastUtils.showToastResId(this, msg.what == 107 ? R.string.login_account_not_exist : R.string.send_para_error);
            return false;
        }
        JSONObject inventory = account.optJSONObject("inventory");
        // Sign-in goes on only when the typed password equals the inventory's poc_1_screen value;
        // a missing inventory counts as a mismatch.
        if (inventory == null || !password.equals(inventory.optString("poc_1_screen"))) {
            ToastUtils.showToastResId(this, R.string.login_pwd_error);
            return false;
        }
        Context c = getApplicationContext();
        AppUtils.putPrefString(c, "account", "name", inventory.optString("name"));
        // MainActivity and WelcomeActivity read this number, so it must be saved before
        // MainActivity starts.
        AppUtils.putPrefString(c, "account", "number", number);
        AppUtils.putPrefString(c, "account", "password", password);
        AppUtils.putPrefString(c, "account", "emergency", inventory.optString("poc_1_phone_a"));
        AppUtils.putPrefString(c, "account", "email", inventory.optString("poc_1_email"));
        AppUtils.putPrefString(c, "account", "host_id", account.optString("hostid"));
        // A new phone id is made on every sign-in. Its bytes go to Stm32Commands and its hex text
        // to preferences.
        String phoneId = DeviceUtils.generateDeviceId();
        Stm32Commands.savePhoneId(HexUtil.fromHexString(phoneId));
        AppUtils.putPrefString(c, "account", "phone_id", phoneId);
        startActivity(new Intent(this, MainActivity.class));
        // Removes the login screen from the back stack.
        finish();
        return false;
    }
}
