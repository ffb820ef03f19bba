/*
 * Runs an account screen that, depending on the "type" intent extra, does a security check, a
 * password change, a phone unbind or a change of the bound phone number. Each action needs a
 * one-time code sent to the stored emergency phone or email, plus an on-screen picture code.
 * Tapping the send-code view stores the generated code in sentCode and schedules its expiry. The
 * confirm button runs submit, which checks both codes and then starts the network or MQTT steps
 * for the chosen type. Replies come back as Handler messages in handleMessage and device
 * acknowledgements as EventBus events in RefreshViewEvent, all on the main thread, and the
 * phone-change path chains these through acknowledgement counting, a timeout, a host update and
 * updateDevPhoneNumber.
 */
package com.landavel.antiobsession.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.service.MyMqttService;
import com.landavel.antiobsession.view.VerifyCode;

import app.data.AppUtils;
import app.db.DbManager;
import app.event.MessageEvent;
import app.listeners.VerifyCodeRefreshListener;
import app.model.ShortcutItem;
import app.net.AccountVerifyTask;
import app.util.CountdownTextTimer;
import app.util.InputValidator;
import app.util.MessageLogger;
import app.util.RuleJsonCodec;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Acts as both the click listener for its own views and the Handler.Callback for every
 * asynchronous reply, so UI input and reply handling share the fields below.
 */
public class SaveCheckActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    @BindView(R.id.back_iv)
    public ImageView back_iv;
    @BindView(R.id.title_tv)
    public TextView title_tv;

    @BindView(R.id.emergency_sp)
    public Spinner emergency_sp;
    @BindView(R.id.phone_et)
    public EditText phone_et;
    @BindView(R.id.update_email_et)
    public EditText update_email_et;
    @BindView(R.id.check_number_et)
    public EditText check_number_et;
    @BindView(R.id.verifyCode)
    public VerifyCode verifyCode;
    @BindView(R.id.get_ver_code)
    public TextView get_ver_code;
    @BindView(R.id.again_pwd_et)
    public EditText again_pwd_et;
    @BindView(R.id.change_pwd_again_visible)
    public ImageView change_pwd_again_visible;
    @BindView(R.id.again_password_rl)
    public RelativeLayout again_password_rl;

    @BindView(R.id.check_code_et)
    public EditText check_code_et;
    @BindView(R.id.emergency_tel_rl)
    public RelativeLayout emergency_tel_rl;

    @BindView(R.id.new_password_rl)
    public RelativeLayout new_password_rl;
    @BindView(R.id.pwd_et)
    public EditText pwd_et;
    @BindView(R.id.change_pwd_visible)
    public ImageView change_pwd_visible;
    @BindView(R.id.comfirm_btn)
    public Button comfirm_btn;

    @BindView(R.id.new_tel_rl)
    public RelativeLayout new_tel_rl;
    @BindView(R.id.select_check_type_rl)
    public RelativeLayout select_check_type_rl;
    @BindView(R.id.emergency_sp2)
    public Spinner emergency_sp2;
    @BindView(R.id.new_phone_et)
    public EditText new_phone_et;

    /**
     * Contact read in submit: the spinner item for types 0, 1 and 3, otherwise the phone_et text.
     */
    public String selectedContact;
    /**
     * Stored emergency phone from the "account" preferences; it is empty when none is saved, which
     * decides the spinner contents.
     */
    public String emergencyNumber;
    /**
     * Starts as the stored email, but submit overwrites it with the update_email_et text, and that
     * later value is what AccountVerifyTask receives for type 0.
     */
    public String email;
    /**
     * Host id, either read from the "host_id" preference in submit or parsed from a reply in
     * handleMessage; if it is still null after a reply, that reply ends with an error toast.
     */
    public String hostId = null;
    /**
     * Last code sent to the user; empty means no code is valid, either because none was sent or
     * because message 3 expired it, and submit rejects every entry while it is empty.
     */
    public String sentCode = "";
    /**
     * Only ever assigned these two literals in this class, which is why the reference comparisons
     * with == elsewhere match them.
     */
    public String codeChannel = "1111";//1111手机，2222邮箱
    /**
     * New phone from new_phone_et, reset on every submit and used by the host update, the 125
     * reply and updateDevPhoneNumber.
     */
    public String newNumber = null;

    /**
     * Static, so shared by every instance: the number of devices asked to confirm a phone change
     * and the number of "phone_change" acknowledgements received, both zeroed before each
     * broadcast and compared in RefreshViewEvent.
     */
    public static int requestCount = 0;
    public static int ackCount = 0;

    /**
     * Read once from the "type" extra, defaulting to 0; any other value keeps the default layout,
     * and submit does nothing after the code checks.
     */
    public int checkType = 0;//0安全验证，1修改密码，2解绑手机号,3修改绑定的手机号
    /**
     * Built on the thread running onCreate, so replies and delayed messages are handled on that
     * looper, with this Activity as the callback.
     */
    public Handler handler;

    /**
     * Current visibility of each password field, flipped on each eye-icon tap.
     */
    public boolean pwdVisible = false;
    public boolean againPwdVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_check);
        ButterKnife.bind(this, getWindow().getDecorView());
        EventBus.getDefault().register(this);
        checkType = getIntent().getIntExtra("type", 0);
        emergencyNumber = getSharedPreferences("account", Context.MODE_PRIVATE).getString("emergency", "");
        email = getSharedPreferences("account", Context.MODE_PRIVATE).getString("email", "");
        // Placeholder adapter holding one empty item, so when neither a phone nor an email is
        // stored, getSelectedItem returns "" and the empty checks in onClick and submit show the
        // missing-contact toast.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_select, new String[]{""});
        // Each case sets the title and shows only the rows its type needs; type 0 hides
        // emergency_tel_rl, and types 1 to 3 hide select_check_type_rl.
        switch (checkType) {
            case 0:
                title_tv.setText(R.string.setting_security_verification_title);
                if (emergencyNumber == null || emergencyNumber.isEmpty()) {//如果没有紧急联系方式
                    String mail = getSharedPreferences("account", Context.MODE_PRIVATE).getString("email", "");
                }
                emergency_tel_rl.setVisibility(View.GONE);
                break;
            case 1:
                if (emergencyNumber == null || emergencyNumber.isEmpty()) {//如果没有紧急联系方式
                    String mail = getSharedPreferences("account", Context.MODE_PRIVATE).getString("email", "");
                }
                title_tv.setText(R.string.setting_modify_pwd_title);
                new_password_rl.setVisibility(View.VISIBLE);
                again_password_rl.setVisibility(View.VISIBLE);
                select_check_type_rl.setVisibility(View.GONE);
                break;
            case 2:
                title_tv.setText(R.string.setting_unbind_phone_title);
                select_check_type_rl.setVisibility(View.GONE);
                break;
            case 3:
                title_tv.setText(R.string.setting_change_phone_title);
                String emergency = getSharedPreferences("account", Context.MODE_PRIVATE).getString("emergency", "");
                if (emergency == null || emergency.isEmpty()) {//如果没有紧急联系方式
                    String mail = getSharedPreferences("account", Context.MODE_PRIVATE).getString("email", "");
                }
                new_tel_rl.setVisibility(View.VISIBLE);
                select_check_type_rl.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Builds the choices from stored data: with both a phone and an email the phone comes
        // first, so position 0 selected below defaults to the phone; with only one, that one is
        // the only item.
        if ((emergencyNumber != null && !emergencyNumber.isEmpty()) && (email != null && !email.isEmpty())) {
            String[] spinnerItems = {emergencyNumber, email};
            adapter = new ArrayAdapter<>(this, R.layout.item_select, spinnerItems);
        } else if (emergencyNumber != null && !emergencyNumber.isEmpty()) {
            String[] spinnerItems = {emergencyNumber};
            adapter = new ArrayAdapter<>(this, R.layout.item_select, spinnerItems);
        } else if (email != null && !email.isEmpty()) {
            String[] spinnerItems = {email};
            adapter = new ArrayAdapter<>(this, R.layout.item_select, spinnerItems);
        }
        adapter.setDropDownViewResource(R.layout.item_dropdown);
        emergency_sp.setPrompt("请选择紧急联系方式");
        emergency_sp.setAdapter(adapter);
        emergency_sp.setSelection(0);
        emergency_sp.setOnItemSelectedListener(new NoOpItemSelectedListener());

        emergency_sp2.setPrompt("请选择紧急联系方式");
        // Both spinners share one adapter; type 0 reads emergency_sp and the other types read
        // emergency_sp2.
        emergency_sp2.setAdapter(adapter);
        emergency_sp2.setSelection(0);
        emergency_sp2.setOnItemSelectedListener(new NoOpItemSelectedListener());

        //设置背景验证码，点击刷新
        verifyCode.setOnClickListener(new VerifyCodeRefreshListener(this));
        change_pwd_visible.setOnClickListener(this);
        change_pwd_again_visible.setOnClickListener(this);
        back_iv.setOnClickListener(this);
        comfirm_btn.setOnClickListener(this);
        get_ver_code.setOnClickListener(this);
        // Created last; clicks cannot arrive before onCreate returns, so the click paths that post
        // to handler always find it set.
        handler = new Handler(Looper.myLooper(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.get_ver_code:
                // Defaults to emergency_sp2, and type 0 replaces it with emergency_sp; send type
                // "34" and template "7" are used on the phone channel, and the email branches
                // switch them to "1" and "8".
                String emergencyText = String.valueOf(emergency_sp2.getSelectedItem());
                String clickSendType = "34";
                String clickTemplateId = "7";
                if (checkType == 0) {
                    String checkEmergencyText = String.valueOf(emergency_sp.getSelectedItem());
                    emergencyText = checkEmergencyText;
                    if (checkEmergencyText.isEmpty()) {
                        ToastUtils.showToastResId(SaveCheckActivity.this, R.string.regedit_emergency_number_email_error);
                        return;
                    }
                    // A phone is accepted only if it has 11 characters and equals the stored
                    // emergency number, and an email only if it equals the stored email; anything
                    // else gets an error toast and no code is sent.
                    if (InputValidator.isPhoneNumber(emergencyText)) {
                        if (emergencyText.length() != 11 || !emergencyText.equals(getSharedPreferences("account", Context.MODE_PRIVATE).getString("emergency", ""))) {
                            ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_emergency_number_error);
                            return;
                        }
                        codeChannel = "1111";

                    } else if (InputValidator.isEmail(emergencyText)) {
                        if (emergencyText.equals(getSharedPreferences("account", Context.MODE_PRIVATE).getString("email", ""))) {
                            codeChannel = "2222";
                            clickSendType = "1";
                            clickTemplateId = "8";
                        } else {
                            ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_emergency_email_error);
                            return;
                        }
                    } else {
                        ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_emergency_email_error);
                        return;
                    }
                } else if (emergencyText.isEmpty()) {
                    ToastUtils.showToastResId(SaveCheckActivity.this, R.string.regedit_emergency_number_email_error);
                    return;
                } else if (InputValidator.isPhoneNumber(
                        emergencyText)) {//比较，如果相同，则发送验证码
                    if (emergencyText.length() != 11 || !emergencyText.equals(getSharedPreferences("account", Context.MODE_PRIVATE).getString("emergency", ""))) {
                        ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_emergency_number_error);
                        return;
                    }
                    codeChannel = "1111";

                } else if (InputValidator.isEmail(emergencyText)) {
                    if (emergencyText.equals(getSharedPreferences("account", Context.MODE_PRIVATE).getString("email", ""))) {
                        codeChannel = "2222";
                        clickSendType = "1";
                        clickTemplateId = "8";
                    } else {
                        ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_emergency_email_error);
                        return;
                    }
                } else {
                    ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_emergency_email_error);
                    return;
                }
                // Draws a fresh code with randomInRange(1000, 9999); it replaces any earlier one,
                // so only the latest code sent passes submit.
                sentCode = String.valueOf(AppUtils.randomInRange(1000, 9999));
                // Email channel: the code is embedded in the email template text, and message 3
                // clears it after 1,800,000 ms, which is 30 minutes.
                if (codeChannel == "2222") {//邮箱
                    AppUtils.updateEmailUser(emergencyText, handler);
                    AppUtils.updateSmsAction(clickTemplateId, "示例应用", this.getResources().getString(R.string.email_template_txt,
                            sentCode), clickSendType, handler);
                    handler.sendEmptyMessageDelayed(3, 1800000);
                    ToastUtils.showToastText(SaveCheckActivity.this,
                            this.getResources().getString(R.string.setting_email_veriy_code_timeout_info, emergencyText));
                } else {
                    // Phone channel: the code is passed directly, and message 3 clears it after 5
                    // * 60 * 1000 = 300,000 ms, which is 5 minutes.
                    AppUtils.updateSmsAction(clickTemplateId, emergencyText, sentCode, clickSendType, handler);
                    handler.sendEmptyMessageDelayed(3, 5 * 60 * 1000);
                    ToastUtils.showToastText(SaveCheckActivity.this,
                            this.getResources().getString(R.string.setting_veriy_code_timeout_info, emergencyText));
                }
                // Sends with the chosen channel value; the same "10084" value is passed to
                // resetSendSms when message 2 is handled.
                AppUtils.sendSms("10084", codeChannel, handler);
                MessageLogger.insertMessage(this,
                        getResources().getString(R.string.setting_msg_save_check_txt));
                // Runs a 60-second countdown on the send view, ticking once per second.
                new CountdownTextTimer(get_ver_code, 60 * 1000L, 1000L).start();
                break;
            case R.id.comfirm_btn:
                try {
                    // A JSONException from submit is only logged, and the screen stays as it is.
                    submit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.change_pwd_visible:
                // Flips the flag first so setPasswordVisible receives the new state.
                pwdVisible = !pwdVisible;
                setPasswordVisible(pwd_et, change_pwd_visible, pwdVisible);
                break;
            case R.id.change_pwd_again_visible:
                againPwdVisible = !againPwdVisible;
                setPasswordVisible(again_pwd_et, change_pwd_again_visible, againPwdVisible);
                break;
            default:
                break;
        }
    }

    /**
     * Selections are read on demand with getSelectedItem, so these callbacks do nothing.
     */
    public class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        String json;
        switch (msg.what) {
            case 2000:
                // Waits 6000 ms on the phone channel or 30000 ms on email, then message 2 calls
                // resetSendSms.
                handler.sendEmptyMessageDelayed(2, codeChannel == "1111" ? 6000 : 30000);
                return false;
            case 2:
                AppUtils.resetSendSms("10084", handler);
                return false;
            case 3:
                // Expiry: clearing the code makes submit reject every entry until a new code is
                // sent.
                sentCode = "";
                return false;
            case 125:
                // When "message" holds "result", device and phone JSON are built from the stored
                // and new numbers and passed to changePhoneNumberUpdate. When it holds "error",
                // data containing "already exists" gets the duplicate-number toast and anything
                // else the generic one.
                json = msg.obj.toString();
                try {
                    JSONObject obj = new JSONObject(json);
                    if (!obj.isNull("message")) {
                        JSONObject object = obj.getJSONObject("message");
                        if (!object.isNull("result")) {
                            String phoneNumber = AppUtils.getPrefString(getApplicationContext(), "account", "number");
                            String hostname = AppUtils.getPrefString(getApplicationContext(), "account", "host_id");
                            JSONObject deviceObj = RuleJsonCodec.buildModifiedDeviceJson(phoneNumber, newNumber);
                            JSONObject phoneObj = RuleJsonCodec.buildModifiedPhoneJson(phoneNumber, newNumber);
                            AppUtils.changePhoneNumberUpdate(hostname, deviceObj.toString(), phoneObj.toString(), newNumber, handler);
                        } else if (!object.isNull("error")) {
                            JSONObject errorObj = object.getJSONObject("error");
                            if (errorObj != null) {
                                String data = errorObj.getString("data");
                                if (data != null && data.contains("already exists")) {
                                    ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_update_new_number_exists_txt);
                                } else {
                                    ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_update_new_number_error_txt);
                                }
                                dismissLoadingDialog();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissLoadingDialog();
                }
                return false;
            case 104:
                dismissLoadingDialog();
                return false;
            case 106:
            // These three replies share one failure path: an error toast and the loading dialog
            // closed.
            case 126:
            case 128:
                ToastUtils.showToastResId(SaveCheckActivity.this, R.string.send_para_error);
                dismissLoadingDialog();
                return false;
            case 127:
                ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_emergency_info_update_ok_hint);
                dismissLoadingDialog();
                finish();
                return false;
            case 105:
                dismissLoadingDialog();
                // Stores the new password from pwd_et, read again here, so the saved credentials
                // match what the server accepted.
                AppUtils.putPrefString(getApplicationContext(), "account", "password", pwd_et.getText().toString().trim());
                ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_modify_pwd_ok_txt);
                finish();
                return false;
            case 1012:
                // When "message" holds "result", updateDevPhoneNumber commits the change locally
                // and the screen closes; otherwise an error toast is shown and the screen stays
                // open.
                json = msg.obj.toString();
                Log.d("app_log", "UPDATE_USER_DEV_DATA:" + json);
                try {
                    JSONObject obj = new JSONObject(json);
                    if (!obj.isNull("message")) {
                        JSONObject object = obj.getJSONObject("message");
                        if (!object.isNull("result")) {
                            updateDevPhoneNumber();
                            ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_update_new_number_ok_txt);
                            dismissLoadingDialog();
                            finish();
                        } else {
                            dismissLoadingDialog();
                            ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_update_new_number_error_txt);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissLoadingDialog();
                }
                return false;
            case 1013:
                dismissLoadingDialog();
                ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_update_new_number_error_txt);
                return false;
            case 8001:
                // The 10-second timeout armed after the device broadcast; it fires only if
                // RefreshViewEvent has not removed it, meaning some device did not acknowledge in
                // time.
                dismissLoadingDialog();
                ToastUtils.showToastResId(SaveCheckActivity.this,
                        R.string.input_update_new_number_salve_error_txt);
                return false;
            case 107:
                json = msg.obj.toString();
                try {
                    JSONObject obj = new JSONObject(json);
                    if (!obj.isNull("message")) {
                        JSONObject object = obj.getJSONObject("message");
                        if (!object.isNull("result")) {
                            // Takes hostid from the first element of the "result" array; an empty
                            // array throws, which is caught, and the type branch below then uses
                            // whatever hostId held before.
                            JSONObject resultObj = object.getJSONArray("result").getJSONObject(0);
                            hostId = resultObj.getString("hostid");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissLoadingDialog();
                }
                // Type 3 repeats the broadcast from submit: every stored device whose number
                // differs from the account number gets a "request" on topic "mqtt" + its number.
                // With three devices, one of them carrying the account number, requestCount ends
                // at 2 and the timeout is armed; with no other device, the host update runs at
                // once.
                if (checkType == 3) {
                    if (hostId != null) {
                        String phoneNumber = AppUtils.getPrefString(getApplicationContext(), "account", "number");
                        ArrayList<ShortcutItem> devList = DbManager.queryAllDevNodes();
                        int i = 0;
                        ackCount = 0;
                        requestCount = 0;
                        while (i < devList.size()) {
                            ShortcutItem item = devList.get(i);
                            if (!phoneNumber.equals(item.number)) {
                                try {
                                    requestCount++;
                                    JSONObject changePhone = new JSONObject();
                                    changePhone.put("msgType", "request");
                                    changePhone.put("number", phoneNumber);
                                    MyMqttService.instance.publish("mqtt" + item.number, changePhone.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            i++;
                        }
                        if (requestCount == 0) {
                            AppUtils.updateHostNameRequest(hostId, newNumber, handler);
                        } else {
                            handler.sendEmptyMessageDelayed(8001, 10000);
                        }
                        return false;
                    }
                } else if (checkType == 1) {
                    if (hostId != null) {
                        // Type 1 sends the new password, read again from pwd_et, with the resolved
                        // host id.
                        AppUtils.sendLoginCode(this, hostId, pwd_et.getText().toString().trim(), handler);
                        return false;
                    }
                } else if (checkType == 0) {
                    if (hostId != null) {
                        // Type 0 runs AccountVerifyTask on a new thread, giving it the submit-time
                        // email and the handler for its reply.
                        new Thread(new AccountVerifyTask(hostId, this, null, email, handler)).start();
                        return false;
                    }
                } else {
                    return false;
                }

                // Reached when hostId is still null for types 0, 1 and 3.
                ToastUtils.showToastResId(SaveCheckActivity.this, R.string.send_para_error2);
                dismissLoadingDialog();
                return false;
            default:
                return false;
        }
    }

    public final void submit() throws JSONException {
        // Reads every field up front, even those hidden for the current type; newNumber is
        // overwritten on each call.
        String verCode = check_code_et.getText().toString().trim();
        selectedContact = phone_et.getText().toString().trim();
        email = update_email_et.getText().toString().trim();
        String checkNumber = check_number_et.getText().toString().trim();
        String newpwd = pwd_et.getText().toString().trim();
        String againPwd = again_pwd_et.getText().toString().trim();
        String newPhone = new_phone_et.getText().toString().trim();
        newNumber = newPhone;
        if (checkType == 0) {
            selectedContact = String.valueOf(emergency_sp.getSelectedItem());
            if (selectedContact.isEmpty()) {
                ToastUtils.showToastResId(SaveCheckActivity.this, R.string.regedit_emergency_number_email_error);
                return;
            }
        } else if (checkType == 3) {
            selectedContact = String.valueOf(emergency_sp2.getSelectedItem());
            if (selectedContact.isEmpty()) {
                ToastUtils.showToastResId(SaveCheckActivity.this, R.string.regedit_emergency_number_email_error);
                return;
            }
        } else if (checkType == 1) {
            selectedContact = String.valueOf(emergency_sp2.getSelectedItem());
            if (selectedContact.isEmpty()) {
                ToastUtils.showToastResId(SaveCheckActivity.this, R.string.regedit_emergency_number_email_error);
                return;
            }
        }
        // The sent code must exist and match exactly; it is checked before the picture code, so a
        // wrong sent code leaves the picture code unchanged.
        if (sentCode.isEmpty() || !sentCode.equals(checkNumber)) {
            ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_verify_code_error_info);
            return;
        }
        // Compared case-insensitively; on a mismatch a new picture code is generated and drawn and
        // the entry is cleared, so each wrong guess uses up the current picture.
        if (!verifyCode.code.equalsIgnoreCase(verCode)) {
            ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_verify_code_error_info);
            verifyCode.code = verifyCode
                    .generateCode(verifyCode.codeLength, verifyCode.mixedChars);
            verifyCode.bitmap = verifyCode.createCodeBitmap();
            verifyCode.invalidate();
            check_code_et.setText("");
            return;
        }
        if (checkType == 1) {//修改密码
            // Accepts lengths 6 to 10 inclusive: "abcde" (5) and "abcdefghijk" (11) are rejected
            // and "abcdef" passes; then both entries must match.
            if (newpwd.length() < 6 || newpwd.length() > 10) {
                ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_input_pwd_error_txt);
                return;
            } else if (!newpwd.equals(againPwd)) {
                ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_new_pwd_error);
                return;
            } else {
                showLoadingDialog(getString(R.string.sending_parm_service_info));
                // With a stored host id the login-code call goes out at once; with an empty one
                // the method falls through to queryDevStatus at the end, and message 107 carrying
                // a hostid resumes this type.
                hostId = getSharedPreferences("account", Context.MODE_PRIVATE)
                        .getString("host_id", "");
                if (!hostId.isEmpty()) {
                    AppUtils.sendLoginCode(this, hostId, newpwd, handler);
                    return;
                }
            }
        } else if (checkType == 3) {//修改安全手机号
            if (newPhone.isEmpty()) {
                ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_new_number_hint);
                return;
            } else if (newPhone.length() != 11) {
                ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_new_number_error_txt);
                return;
            } else {
                showLoadingDialog(getString(R.string.sending_parm_service_info));
                hostId = getSharedPreferences("account", Context.MODE_PRIVATE)
                        .getString("host_id", "");
                if (!hostId.isEmpty()) {
                    // Zeroed before counting because RefreshViewEvent compares them, and values
                    // left from an earlier attempt would spoil that match.
                    ackCount = 0;
                    requestCount = 0;
                    String phoneNumber = AppUtils.getPrefString(getApplicationContext(), "account", "number");
                    ArrayList<ShortcutItem> devList = DbManager.queryAllDevNodes();
                    for (int i = 0; i < devList.size(); i++) {
                        ShortcutItem item = devList.get(i);
                        if (!phoneNumber.equals(item.number)) {
                            try {
                                requestCount++;
                                JSONObject changePhone = new JSONObject();
                                changePhone.put("msgType", "request");
                                changePhone.put("number", phoneNumber);
                                MyMqttService.instance
                                        .publish("mqtt" + item.number, changePhone.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // With no other device the host update is sent at once; otherwise the
                    // 10-second 8001 timeout is armed, and RefreshViewEvent cancels it once every
                    // device has acknowledged.
                    if (requestCount == 0) {
                        AppUtils.updateHostNameRequest(hostId, newPhone, handler);
                    } else {
                        handler.sendEmptyMessageDelayed(8001, 10000);
                    }
                    return;
                }
            }
        } else if (checkType == 0) {
            // Type 0 ends here with a success toast once both codes match.
            ToastUtils.showToastText(SaveCheckActivity.this, "验证成功！");
            return;
        } else {
            // Type 2 and any other value stop after the code checks.
            return;
        }

        // Reached only by types 1 and 3 when no host id is stored; the handler receives the reply.
        AppUtils.queryDevStatus(getSharedPreferences("account", Context.MODE_PRIVATE)
                .getString("number", ""), handler);
    }

    public final void updateDevPhoneNumber() throws JSONException {
        Log.d("app_log", "updateDevPhoneNumber");
        // Read before the preference is overwritten, because the database renaming and the device
        // messages need both numbers.
        String oldNumber = AppUtils.getPrefString(getApplicationContext(), "account", "number");
        AppUtils.putPrefString(getApplicationContext(), "account", "number", newNumber);
        DbManager.updateDevNumber(oldNumber, newNumber);
        DbManager.resetAllShortcutNumbers(oldNumber, newNumber);
        MyApplication.instance.reloadDevices();
        // Queried after the renaming, so devices now carrying the new number are skipped; every
        // other device gets a "changePhone" message holding the old and new numbers.
        ArrayList<ShortcutItem> devList = DbManager.queryAllDevNodes();
        for (int i = 0; i < devList.size(); i++) {
            ShortcutItem item = devList.get(i);
            if (!newNumber.equals(item.number)) {
                JSONObject deviceChange = new JSONObject();
                deviceChange.put("msgType", "changePhone");
                deviceChange.put("orgNumber", oldNumber);
                deviceChange.put("newNumber", newNumber);
                MyMqttService.instance.publish("mqtt" + item.number, deviceChange.toString());
            }
        }
        // Posts a refresh event, then queues application handler messages 6005 after 3 s and 6004
        // after 5 s.
        EventBus.getDefault().post(new MessageEvent("refresh"));
        MyApplication.instance.handler.sendEmptyMessageDelayed(6005, 3000);
        MyApplication.instance.handler.sendEmptyMessageDelayed(6004, 5000);
        ToastUtils.showToastResId(SaveCheckActivity.this, R.string.input_update_new_number_ok_txt);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshViewEvent(MessageEvent messageEvent) {
        if ("phone_change".equals(messageEvent.action)) {
            Log.e("MyMqttService", "RefreshViewEvent:ackCount:" + ackCount);
            Log.e("MyMqttService", "RefreshViewEvent:requestCount:" + requestCount);
            ackCount++;
            if (requestCount == ackCount) {
                handler.removeMessages(8001);
                AppUtils.updateHostNameRequest(hostId, newNumber, handler);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps device acks from reaching a finished screen, and clearing the
        // handler drops pending expiry, reset and timeout messages so they cannot run after
        // destroy.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Switches a password field between shown and masked text and swaps its eye icon to match.
     */
    public final void setPasswordVisible(EditText editText, ImageView imageView, boolean visible) {
        if (visible) {
            // Shown text uses the visible-password variation alone, while masked text combines the
            // text class with the password variation.
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imageView.setImageResource(R.mipmap.display_icon);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imageView.setImageResource(R.mipmap.nor_see_icon);
        }

        // Puts the cursor back at the end of the text after the input type change.
        editText.setSelection(editText.getText().length());
    }
}
