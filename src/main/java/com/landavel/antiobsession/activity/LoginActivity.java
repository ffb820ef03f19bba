package com.landavel.antiobsession.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.landavel.antiobsession.R;

import app.data.AppUtils;
import app.util.InputValidator;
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
            number = number_et.getText().toString().trim();
            password = pwd_et.getText().toString().trim();
            if (!InputValidator.isPhoneNumber(number)) {
                ToastUtils.showToastResId(this, R.string.input_number_error);
            } else if (password.isEmpty()) {
                ToastUtils.showToastResId(this, R.string.regedit_pwd_error);
            } else {
                showLoadingDialog("正在登录…");
                AppUtils.queryDevStatus(number, handler);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 107) return false;
        dismissLoadingDialog();
        String hostId = null;
        try {
            JSONObject message = new JSONObject(msg.obj.toString()).optJSONObject("message");
            JSONArray result = message == null ? null : message.optJSONArray("result");
            if (result != null && result.length() > 0) hostId = result.getJSONObject(0).getString("hostid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (hostId == null) {
            ToastUtils.showToastText(this, "账号不存在");
            return false;
        }
        AppUtils.putPrefString(getApplicationContext(), "account", "number", number);
        AppUtils.putPrefString(getApplicationContext(), "account", "password", password);
        AppUtils.putPrefString(getApplicationContext(), "account", "host_id", hostId);
        startActivity(new Intent(this, MainActivity.class));
        finish();
        return false;
    }
}
