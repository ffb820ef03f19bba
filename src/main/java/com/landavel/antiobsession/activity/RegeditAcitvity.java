/*
 * Drives an account sign-up screen. One click listener validates the form, sends a random
 * four-digit code through AppUtils and starts a RegisterTask thread; its reply is handled in
 * handleMessage on the main looper. The form values and the expected code are kept in fields so
 * the handler can store them once the reply arrives. The handler also runs its own delayed
 * messages: the code expires after five minutes and an SMS reset follows a short delay. A
 * successful reply saves the account, clears device data and opens the next screen. Agreement and
 * privacy texts are read from assets into a sized dialog.
 */
package com.landavel.antiobsession.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;

import app.text.StringUtils;
import app.data.AppUtils;
import app.db.DbManager;
import app.core.base.net.RegisterTask;
import app.net.HostVendorUpdateTask;
import app.util.CountdownTextTimer;
import app.util.DeviceUtils;
import app.util.HexUtil;
import app.util.InputValidator;
import app.util.MessageLogger;
import app.util.Stm32Commands;
import app.util.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so worker threads and delayed self-messages reach handleMessage on
 * the looper captured in onCreate; the message codes handled are 0, 2, 3, 102, 103 and 2000.
 */
public class RegeditAcitvity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    @BindView(R.id.input_email_et)
    public EditText input_email_et;
    @BindView(R.id.change_pwd_again_visible)
    public ImageView change_pwd_again_visible;
    @BindView(R.id.set_pwd_again_et)
    public EditText set_pwd_again_et;
    @BindView(R.id.set_pwd_et)
    public EditText set_pwd_et;
    @BindView(R.id.name_et)
    public EditText name_et;
    @BindView(R.id.number_et)
    public EditText number_et;
    @BindView(R.id.input_emergency_number_et)
    public EditText input_emergency_number_et;
    @BindView(R.id.verify_code_et)
    public EditText verify_code_et;
    @BindView(R.id.comfirm_btn)
    public Button comfirm_btn;
    @BindView(R.id.user_service_agreement_cb)
    public CheckBox user_service_agreement_cb;
    @BindView(R.id.change_pwd_visible)
    public ImageView change_pwd_visible;
    @BindView(R.id.get_ver_code)
    public TextView get_ver_code;
    @BindView(R.id.user_service_agreement)
    public TextView user_service_agreement;
    @BindView(R.id.company_iv)
    public ImageView company_iv;
    /**
     * Visibility state for each password field, flipped on every tap of its eye icon and passed to
     * togglePasswordVisible.
     */
    public boolean pwdVisible = false;
    public boolean pwdAgainVisible = false;
    /**
     * Holds whichever agreement or privacy dialog was shown last, so the agree and disagree
     * buttons dismiss that one.
     */
    public AlertDialog dialog;
    public String verifyCode;
    /**
     * Snapshot of the form taken when confirm passes validation; handleMessage writes these to
     * preferences after the reply, so they must be set before RegisterTask starts.
     */
    public String phoneNumber;
    public String password;
    public String emergencyNumber;
    public String email;
    public String name;
    /**
     * Code the user must type; it stays empty until a code is requested and message 3 sets it back
     * to empty five minutes later.
     */
    public String expectedVerifyCode = "";
    /**
     * Sent as the body through AppUtils.sendSms and compared in message 2000 to choose the SMS
     * reset delay.
     */
    public String codeSent = "1111";
    public Handler handler;
    /**
     * Not reassigned in this class; when true, a successful reply logs in directly and opens
     * MainActivity, otherwise LoginActivity.
     */
    public boolean loginAfterRegister = true;
    @BindView(R.id.user_service_agreement2)
    public TextView user_service_agreement2;
    @BindView(R.id.user_service_agreement_rl)
    public RelativeLayout user_service_agreement_rl;
    /**
     * Buttons of the current dialog; they share this activity's onClick, where disagree also
     * closes the screen.
     */
    public Button disagreeBtn;
    public Button agreeBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regedit);
        ButterKnife.bind(this, getWindow().getDecorView());
        // The logo is drawn with its white pixels removed; requireNonNull throws if the resource
        // cannot be decoded into a bitmap.
        Bitmap bitmap = AppUtils.decodeResourceBitmap(getApplicationContext(), R.drawable.company_icon);
        company_iv.setImageBitmap(AppUtils.removeColor(Objects.requireNonNull(bitmap), Color.WHITE));
        comfirm_btn.setOnClickListener(this);
        change_pwd_visible.setOnClickListener(this);
        change_pwd_again_visible.setOnClickListener(this);
        get_ver_code.setOnClickListener(this);
        user_service_agreement.setOnClickListener(this);
        user_service_agreement2.setOnClickListener(this);
        // Bound to the looper of the thread running onCreate, with this activity as callback, so
        // replies sent from worker threads are handled on that thread.
        handler = new Handler(Looper.myLooper(), this);
    }

    /**
     * Single dispatcher for every clickable view, including dialog buttons attached later; an id
     * that is not listed does nothing.
     */
    @Override
    public void onClick(View view) {
        String number;
        switch (view.getId()) {
            case R.id.user_service_agreement:
                // Same dialog setup as showPrivacyDialog, but with the user protocol text and
                // title; the field user_service_agreement_rl is pointed at the row inside the
                // dialog, and that row is hidden.
                String userAgreementInfo = readAssetText("userProtocol.txt");
                    view = LayoutInflater.from(this).inflate(R.layout.privacy_dialog2, null);
                    TextView titleView = view.findViewById(R.id.tv_title);
                    disagreeBtn = view.findViewById(R.id.disagree_btn);
                    agreeBtn = view.findViewById(R.id.agree_btn);
                    disagreeBtn.setOnClickListener(this);
                    agreeBtn.setOnClickListener(this);
                user_service_agreement_rl = view.findViewById(R.id.user_service_agreement_rl);
                user_service_agreement_rl.setVisibility(View.GONE);
                    titleView.setText(R.string.user_protocol_titile);
                    TextView infoView = view.findViewById(R.id.tv_content);
                    infoView.setText(userAgreementInfo);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    builder.setView(view);
                    dialog = builder.show();
                    Window window = dialog.getWindow();
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // The dialog takes four fifths of the screen width and half its height; for
                    // example, a 1080x2340 screen gives 864x1170.
                    lp.width = dm.widthPixels * 4 / 5;
                    lp.height = dm.heightPixels * 1 / 2;
                    window.setAttributes(lp);
                    // Clears the default window background so only the inflated layout is drawn.
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                break;
            case R.id.change_pwd_visible:
                pwdVisible = !pwdVisible;
                togglePasswordVisible(set_pwd_et, change_pwd_visible, pwdVisible);
                break;
            case R.id.change_pwd_again_visible:
                pwdAgainVisible = !pwdAgainVisible;
                togglePasswordVisible(set_pwd_again_et, change_pwd_again_visible, pwdAgainVisible);
                break;
            case R.id.get_ver_code:
                // The number must be non-empty, pass InputValidator.isPhoneNumber and be exactly
                // 11 characters; a 10-digit entry, for example, gets the input_number_error toast.
                number = StringUtils.getText(number_et);
                if (number.isEmpty()) {
                    ToastUtils.showToastResId(this, R.string.regedit_number_error);
                    break;
                }
                if (!InputValidator.isPhoneNumber(number) || number.length() != 11) {
                    ToastUtils.showToastResId(this, R.string.input_number_error);
                    break;
                }
                // Each request makes a new code from AppUtils.randomInRange(1000, 9999) and
                // replaces any earlier code, so only the latest one is accepted.
                codeSent = "1111";
                expectedVerifyCode = String.valueOf(AppUtils.randomInRange(1000, 9999));
                // Both AppUtils calls receive the handler, so they can report back through
                // handleMessage; the string arguments are passed through unchanged.
                AppUtils.updateSmsAction("7", number, expectedVerifyCode, "34", handler);
                AppUtils.sendSms("10084", codeSent, handler);
                // The button text counts down for 60 s in 1 s ticks, while message 3, after 300000
                // ms (five minutes), clears the expected code.
                new CountdownTextTimer(get_ver_code, 60000, 1000).start();
                handler.sendEmptyMessageDelayed(3, 300000);
                ToastUtils.showToastText(this, getResources().getString(R.string.setting_unbind_electronic_lock_info, number));
                break;
            case R.id.user_service_agreement2:
                showPrivacyDialog();
                break;
            case R.id.comfirm_btn:
                // The checks run in a fixed order and stop at the first rule that fails, showing
                // one toast. The password must be 6 to 10 characters and equal its confirmation,
                // and an emergency number or an email must be given.
                phoneNumber = number_et.getText().toString();
                password = set_pwd_et.getText().toString();
                emergencyNumber = input_emergency_number_et.getText().toString();
                email = input_email_et.getText().toString();
                name = name_et.getText().toString();
                verifyCode = verify_code_et.getText().toString();
                String confirmPassword = StringUtils.getText(set_pwd_again_et);
                if (name.isEmpty()) {
                    ToastUtils.showToastResId(this, R.string.regedit_name_error);
                } else if (phoneNumber.isEmpty()) {
                    ToastUtils.showToastResId(this, R.string.regedit_number_error);
                } else if (password.isEmpty() || confirmPassword.isEmpty()) {
                    ToastUtils.showToastResId(this, R.string.regedit_pwd_error);
                } else if (emergencyNumber != null && phoneNumber.equals(emergencyNumber)) {
                    ToastUtils.showToastResId(this, R.string.regedit_emergency_number_same_error);
                } else if (confirmPassword.length() < 6 || confirmPassword.length() > 10) {
                    ToastUtils.showToastResId(this, R.string.input_input_pwd_error_txt);
                } else if (password.length() < 6 || password.length() > 10) {
                    ToastUtils.showToastResId(this, R.string.input_input_pwd_error_txt);
                } else if (!password.equals(confirmPassword)) {
                    ToastUtils.showToastResId(this, R.string.input_new_pwd_error);
                } else if (verifyCode.isEmpty()) {
                    ToastUtils.showToastResId(this, R.string.check_number_hit);
                } else if (password.length() < 5 || password.length() > 10) {
                    ToastUtils.showToastResId(this, R.string.input_pwd_fail_info);
                } else if (emergencyNumber.isEmpty() && email.isEmpty()) {
                    ToastUtils.showToastResId(this, R.string.regedit_emergency_number_email_error);
                } else if (!verifyCode.equals(expectedVerifyCode)) {
                    ToastUtils.showToastResId(this, R.string.input_verify_code_error_info);
                } else {
                    // Registration starts only when the agreement box is ticked; RegisterTask runs
                    // on its own thread and is given the handler for its reply.
                    if (user_service_agreement_cb.isChecked()) {
                        new Thread(new RegisterTask(phoneNumber, name, password, emergencyNumber, email, handler)).start();
                    } else {
                        ToastUtils.showToastResId(this, R.string.regedit_user_service_agreement_error);
                    }
                }
                break;
            // Declining the shown agreement closes both the dialog and the registration screen.
            case R.id.disagree_btn:
                dialog.dismiss();
                finish();
                break;
            case R.id.agree_btn:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Switches the field between plain and masked input and swaps the eye icon, then moves the
     * cursor back to the end of the text after the type change.
     */
    public final void togglePasswordVisible(EditText textField, ImageView toggleButton, boolean visible) {
        if (visible) {
            textField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            toggleButton.setImageResource(R.mipmap.display_icon);
        } else {
            textField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            toggleButton.setImageResource(R.mipmap.nor_see_icon);
        }
        textField.setSelection(textField.getText().length());
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                showPrivacyDialog();
                break;
            case 2000:
                // Schedules message 2, which resets the SMS sender, 6 s later when codeSent holds
                // its default value and 30 s later otherwise.
                if (codeSent == "1111") {
                    handler.sendEmptyMessageDelayed(2, 6000);
                } else {
                    handler.sendEmptyMessageDelayed(2, 30000);
                }
                break;
            case 2:
                AppUtils.resetSendSms("10084", handler);
                break;
            case 3:
                expectedVerifyCode = "";
                break;
            case 103:
                ToastUtils.showToastResId(this, R.string.regedit_error);
                break;
            case 102:
                // The reply is JSON. An error.data string under message means failure; otherwise
                // result.hostids[0] becomes the host id. For example,
                // {"message":{"result":{"hostids":["42"]}}} gives host id "42".
                String msgStr = msg.obj.toString();
                String registerResultStr = null;
                JSONObject message = null;
                try {
                    JSONObject json = new JSONObject(msgStr);
                    if (!json.isNull("message")) {
                        message = json.getJSONObject("message");
                        if (!message.isNull("error")) {
                            JSONObject error = message.getJSONObject("error");
                            registerResultStr = error.getString("data");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    registerResultStr = null;
                }
                Log.i("----------http---------", "message:" + message);
                // Any error ends handling here; only the duplicate-name error shows a specific
                // toast, and other errors show nothing.
                if (registerResultStr != null) {
                    if (registerResultStr.contains("Host with the same name")) {
                        ToastUtils.showToastResId(this, R.string.regedit_error_exsit);
                    }
                    return false;
                }
                // A reply with no message object counts as a generic failure.
                if (message == null) {
                    ToastUtils.showToastResId(this, R.string.regedit_error);
                    return false;
                }
                // Stays empty if result or hostids is missing; the empty id is still saved and
                // sent on.
                String currentHostId = "";
                try {
                    if (!message.isNull("result")) {
                        JSONObject result = message.getJSONObject("result");
                        JSONArray hostids = result.getJSONArray("hostids");
                        if (hostids != null && hostids.length() > 0) {
                            currentHostId = hostids.getString(0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Stores the values captured on confirm under the account preferences.
                AppUtils.putPrefString(getApplicationContext(), "account", "name", name);
                AppUtils.putPrefString(getApplicationContext(), "account", "number", phoneNumber);
                AppUtils.putPrefString(getApplicationContext(), "account", "password", password);
                AppUtils.putPrefString(getApplicationContext(), "account", "emergency", emergencyNumber);
                AppUtils.putPrefString(getApplicationContext(), "account", "email", email);
                if (loginAfterRegister) {
                    // Stored and in-memory devices are cleared and the device type is reset before
                    // the new host id is saved, so nothing from an earlier account remains.
                    DbManager.deleteAllDevData();
                    MyApplication.instance.clearDevices();
                    MyApplication.instance.setDevType(0);
                    AppUtils.putPrefString(getApplicationContext(), "account", "host_id", currentHostId);
                    // Reports the lower-cased brand joined to the model for the new host on a
                    // worker thread; for example, brand "Brand" and model "M1" give "brand-M1".
                    new Thread(new HostVendorUpdateTask(currentHostId, Build.BRAND.toLowerCase() + "-" + Build.MODEL, handler)).start();
                    // A new hex device id is turned into bytes for Stm32Commands.savePhoneId, and
                    // the same hex string is kept in preferences.
                    String phoneIdHexStr = DeviceUtils.generateDeviceId();
                    byte[] phoneIdData = HexUtil.fromHexString(phoneIdHexStr);
                    Stm32Commands.savePhoneId(phoneIdData);
                    AppUtils.putPrefString(getApplicationContext(), "account", "phone_id", phoneIdHexStr);
                    MessageLogger.insertMessage(getApplicationContext(), getResources().getString(R.string.setting_msg_logo_txt));
                    Intent intent = new Intent(this, MainActivity.class);
                    // MainActivity is left out of the recents list unless the device check in
                    // DeviceUtils matches.
                    if (!DeviceUtils.isHuaweiDevice()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
                break;
        }
        return false;
    }

    /**
     * Returns null when the asset cannot be opened, and the dialog text is then left empty.
     */
    public String readAssetText(String path) {
        String result = null;
        try {
            InputStream in = getAssets().open(path);
            result = readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Description : 从输入流中读取数据
     */
    public static String readStream(InputStream inputStream) {
        //从输入流中读取数据
        InputStreamReader inputStreamReader = null;
        try {
            // Each line is appended with a trailing "\n", so "a\r\nb" comes back as "a\nb\n". A
            // read failure returns the text read up to that point.
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        //为字符输入流添加缓冲
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuffer buffer = new StringBuffer("");
        String str = "";
        try {
            //只读取文字的一行，当readLine返回null,说明文档读取完了
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
                buffer.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * Called from the second agreement link and from message 0. Each call overwrites dialog and
     * both button fields, so only the latest dialog's buttons are tracked.
     */
    public void showPrivacyDialog() {
        String privacyInfo = readAssetText("privacy.txt");

        View view = LayoutInflater.from(this).inflate(R.layout.privacy_dialog2, null);
        TextView titleView = view.findViewById(R.id.tv_title);
        disagreeBtn = view.findViewById(R.id.disagree_btn);
        agreeBtn = view.findViewById(R.id.agree_btn);
        disagreeBtn.setOnClickListener(this);
        agreeBtn.setOnClickListener(this);
        user_service_agreement_rl = view.findViewById(R.id.user_service_agreement_rl);
        user_service_agreement_rl.setVisibility(View.GONE);
        titleView.setText(R.string.privacy_policy);
        TextView infoView = view.findViewById(R.id.tv_content);
        infoView.setText(privacyInfo);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setView(view);
        dialog = builder.show();
        // 获取整个屏幕的尺寸
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 修改成自定义的对话框大小
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dm.widthPixels * 4 / 5;
        lp.height = dm.heightPixels * 1 / 2;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending delayed messages, such as code expiry and the SMS reset, so none reach the
        // activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
