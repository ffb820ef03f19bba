/*
 * Handles the next button of the unbind dialog according to holder.step. Step 0 switches from the
 * choice layout to the number and code layouts. Step 1 checks the typed code against the one
 * SendVerifyCodeListener stored, and step 2 checks the typed password against the stored password.
 * On success, mode 2 opens a lock, locally or over MQTT; any other mode removes or clears the
 * device in the database and calls the reset callback.
 */
package app.dialog;

import android.view.View;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.service.MyMqttService;

import app.data.AppUtils;
import app.db.DbManager;
import app.event.MessageEvent;
import app.model.ShortcutItem;
import app.util.Stm32Commands;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑步骤按钮监听器
 * 按当前步骤处理解绑流程：
 * 0. 选择验证方式后切换显示的布局
 * 1. 验证号码和验证码，完成解绑或开锁
 * 2. 验证密码输入，完成解绑或开锁
 */
public class UnbindStepListener implements View.OnClickListener {
    public final UnbindDialog.UnbindDialogHandler holder;
    /**
     * Used in mode 2 to choose remote or local opening, whereas unbinding works on holder.device.
     */
    public final ShortcutItem device;

    public UnbindStepListener(UnbindDialog.UnbindDialogHandler holder, ShortcutItem device) {
        this.holder = holder;
        this.device = device;
    }

    @Override
    public void onClick(View v) {
        if (holder.step == 0) {
            // Nothing happens until one of the two radio buttons is chosen.
            if (holder.unbindLockRb.isChecked() || holder.unbindRb.isChecked()) {
                // 隐藏结果布局
                holder.modeTitleLayout.setVisibility(View.GONE);
                holder.unbindLayout.setVisibility(View.GONE);
                holder.electronicLockLayout.setVisibility(View.GONE);
                // Moving to step 1 means the next click runs the code check.
                holder.step++;
                holder.emergencyNumberLayout.setVisibility(View.VISIBLE);
                holder.smsVerificationLayout.setVisibility(View.VISIBLE);
            }
        } else if (holder.step == 1) {
            String code, account;
            account = holder.emergencyNumberEt.getText().toString().trim();
            code = holder.verifyCodeEt.getText().toString().trim();
            // The checks run in order: empty code, then empty account, then mismatch. Each shows
            // its own toast and leaves the state unchanged.
            if (code.isEmpty()) {
                ToastUtils.showToastResId(UnbindDialog.context, R.string.check_number_hit);
                return;
            }
            if (account.isEmpty()) {
                ToastUtils.showToastResId(UnbindDialog.context, R.string.regedit_number_error);
                return;
            }
            if (holder.verifyCode.equals(code) == false) {
                ToastUtils.showToastResId(UnbindDialog.context, R.string.input_verify_code_error_info);
                return;
            }
            // Both strings were already checked to be non-empty, so this branch is always taken
            // here.
            if (code.length() > 0 && account.length() > 0) {
                if (holder.mode == 2) {
                    ToastUtils.showToastResId(UnbindDialog.context, R.string.setting_unbind_dev_pwd_ok);
                    holder.dialog.dismiss();
                    String number = AppUtils.getPrefString(UnbindDialog.context, "account", "number");
                    // A device whose number differs from the account's own is opened remotely. A
                    // JSON message {state: true, msgType: "openLock"} is published on topic "mqtt"
                    // plus its number, and "open_network_lock" is posted on EventBus. The
                    // account's own device is opened directly with Stm32Commands.openLock.
                    if (device.number.equals(number) == false) {
                        try {
                            MyMqttService mqtt = MyMqttService.instance;
                            String topic = "mqtt" + device.number;
                            JSONObject json = new JSONObject();
                            json.put("state", true);
                            json.put("msgType", "openLock");
                            mqtt.publish(topic, json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new MessageEvent("open_network_lock"));
                    } else {
                        Stm32Commands.openLock();
                    }
                } else {
                    // bindType 1 keeps the row but clears hwCode and items; other types delete the
                    // row by id.
                    if (holder.device.bindType == 1) {
                        holder.device.hwCode = "";
                        holder.device.items = null;
                        DbManager.updateDevNode(holder.device);
                    } else {
                        DbManager.deleteDevNode(holder.device.id);
                    }
                    ToastUtils.showToastResId(UnbindDialog.context, R.string.unbind_phone_ok);
                    holder.dialog.dismiss();
                    if (holder.callback != null) {
                        // onReset lets the caller refresh after the device has changed.
                        holder.callback.onReset();
                    }
                }
            }
        } else if (holder.step == 2) {
            // Step 2 skips the code and compares the trimmed input with the stored password; empty
            // input is always rejected.
            if (holder.mode == 2) {
                String input = holder.openPwdEt.getText().toString().trim();
                if (input.length() <= 0 || !input.equals(AppUtils.getPrefString(UnbindDialog.context, "account", "password"))) {
                    ToastUtils.showToastResId(UnbindDialog.context, R.string.setting_unbind_dev_pwd_error);
                } else {
                    ToastUtils.showToastResId(UnbindDialog.context, R.string.setting_unbind_dev_pwd_ok);
                    holder.dialog.dismiss();
                    // Here the lock is always opened locally, whatever the device number is.
                    Stm32Commands.openLock();
                }
            } else {
                String input = holder.openPwdEt.getText().toString().trim();
                if (input.length() <= 0 || !input.equals(AppUtils.getPrefString(UnbindDialog.context, "account", "password"))) {
                    ToastUtils.showToastResId(UnbindDialog.context, R.string.unbind_phone_fail);
                } else {
                    // Password unbinding always deletes the row, unlike step 1, which keeps rows
                    // with bindType 1.
                    DbManager.deleteDevNode(holder.device.id);
                    ToastUtils.showToastResId(UnbindDialog.context, R.string.unbind_phone_ok);
                    holder.dialog.dismiss();
                    if (holder.callback != null) {
                        holder.callback.onReset();
                    }
                }
            }
        }
    }
}
