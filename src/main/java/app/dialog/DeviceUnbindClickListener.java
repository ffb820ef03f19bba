/*
 * Handles the next button of the device unbind dialog. It reads and writes shared state kept as
 * statics in DeviceChangeDialog and its AckTimeoutHandler: the context, the verification code that
 * was sent, the ack and request counters, the timeout handler, the current dialog, the device
 * being unbound, and a refresh callback. The holder's step and mode fields are set by this
 * listener and by the mode listeners, and they decide what a click does. Results go out as MQTT
 * publishes through MyMqttService, DbManager writes, AppUtils preference updates, Stm32Commands
 * calls, EventBus posts and delayed handler messages.
 */
package app.dialog;

import static app.dialog.DeviceChangeDialog.ackCount;
import static app.dialog.DeviceChangeDialog.context;
import static app.dialog.DeviceChangeDialog.verifyCode;
import static app.dialog.DeviceChangeDialog.requestCount;
import static app.dialog.DeviceChangeDialog.timeoutHandler;
import static app.dialog.DeviceChangeDialog.AckTimeoutHandler.callback;
import static app.dialog.DeviceChangeDialog.AckTimeoutHandler.deviceInfo;
import static app.dialog.DeviceChangeDialog.AckTimeoutHandler.dialog;
import static app.dialog.DeviceChangeDialog.AckTimeoutHandler.dismissLoading;
import static app.dialog.DeviceChangeDialog.AckTimeoutHandler.finishUnbind;

import android.util.Log;
import android.view.View;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.service.MyMqttService;

import app.data.AppUtils;
import app.db.DbManager;
import app.dialog.DeviceChangeDialog.AckTimeoutHandler;
import app.event.MessageEvent;
import app.model.ShortcutItem;
import app.net.HostSlaveResetTask;
import app.util.MessageLogger;
import app.util.RuleJsonCodec;
import app.util.Stm32Commands;
import app.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.text.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Drives the unbind dialog as a three-stage flow keyed on viewHolder.step. Stage 0 picks a
 * verification method, stage 1 checks the code and then either opens the lock or unbinds, and
 * stage 2 confirms with a password.
 */
public class DeviceUnbindClickListener implements View.OnClickListener {

    /**
     * Holds the dialog's views and the step and mode fields. Stages advance by writing step on
     * this object.
     */
    public final AckTimeoutHandler viewHolder;
    /**
     * The device passed in by the caller. The mode-2 lock branch and the immediate DB update read
     * it, while most other steps use the static deviceInfo.
     */
    public final ShortcutItem device;

    public DeviceUnbindClickListener(AckTimeoutHandler holder, ShortcutItem dev) {
        this.viewHolder = holder;
        this.device = dev;
    }

    @Override
    public void onClick(View v) {
        if (viewHolder.step == 0) {
            // Nothing happens until one of the two radio buttons is checked, so step stays at 0
            // and the layout is unchanged.
            if (viewHolder.unbindLockRb.isChecked() || viewHolder.unbindRb.isChecked()) {
                viewHolder.modeTitleLayout.setVisibility(View.GONE);
                viewHolder.unbindLayout.setVisibility(View.GONE);
                viewHolder.electronicLockLayout.setVisibility(View.GONE);
                // With step at 1, the next click runs the code check below.
                viewHolder.step += 1;
                // Shows the account and code inputs that the next stage reads, and hides the QR
                // code image.
                viewHolder.emergencyNumberLayout.setVisibility(View.VISIBLE);
                viewHolder.smsVerificationLayout.setVisibility(View.VISIBLE);
                viewHolder.qrCodeIv.setVisibility(View.GONE);
            }
        } else if (viewHolder.step == 1) {
            // SendCodeClickListener reads the account from emergencyNumberEt and focuses verifyCodeEt
            // for the code, which is compared here with verifyCode.
            String account = StringUtils.getTrimmedText(viewHolder.emergencyNumberEt);
            String code = StringUtils.getTrimmedText(viewHolder.verifyCodeEt);
            // The checks run in order: empty code, then empty account, then a mismatch with the
            // last verifyCode from SendCodeClickListener. Each shows its own toast and leaves step
            // at 1 so the user can retry.
            if (code.isEmpty()) {
                ToastUtils.showToastResId(context, R.string.check_number_hit);
                return;
            } else if (account.isEmpty()) {
                ToastUtils.showToastResId(context, R.string.regedit_number_error);
                return;
            } else if (!verifyCode.equals(code)) {
                ToastUtils.showToastResId(context, R.string.input_verify_code_error_info);
                return;
            }

            if (code.length() > 0 && account.length() > 0) {
                // mode is 2 after SelectModeTwoClickListener and 1 after
                // SelectModeOneClickListener. Only 2 opens the lock; any other value unbinds.
                if (viewHolder.mode == 2) {
                    ToastUtils.showToastResId(context, R.string.setting_unbind_dev_pwd_ok);
                    String userNum = AppUtils.getPrefString(context, "account", "number");
                    // The lock is commanded directly when the device number matches the stored
                    // account number. Otherwise an MQTT message goes to topic "mqtt" + number and an
                    // event is posted.
                    if (device.number.equals(userNum)) {
                        Stm32Commands.openLock();
                    } else {
                        try {
                            MyMqttService.instance.publish("mqtt" + device.number,
                                    new JSONObject().put("state", true).put("msgType", "openLock").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new MessageEvent("open_network_lock"));
                    }
                    // The dialog closes after either lock path, without waiting for any reply.
                    dialog.dismiss();
                } else {
                    // Records an unbind message with the device number before any state changes.
                    MessageLogger.insertMessage(context, StringUtils.newBuilder("解绑：").append(deviceInfo.number).toString());
                    int devType = AppUtils.getPrefInt(context, "account", "dev_type");
                    String number = AppUtils.getPrefString(context, "account", "number");
                    // Both shared counters restart at zero for this round. requestCount goes up
                    // once per set-device publish below and decides whether the flow can finish at
                    // once.
                    ackCount = 0;
                    requestCount = 0;
                    // dev_type 1 notifies devices and waits. Any other value clears all local
                    // device data instead.
                    if (devType == 1) {   // 从机处理
                        // A device with bind type 1 keeps its entry and only has its hwCode and
                        // items cleared; other devices are removed from the list.
                        if (deviceInfo.bindType == 1) { // 主机自身带有绑定标识-》切换到从机模式
                            // Clears the in-memory deviceInfo first, then the entry in the
                            // application list with the same number. Only the first match is
                            // changed.
                            deviceInfo.hwCode = "";
                            deviceInfo.items = null;
                            // 在设备列表中清除该设备的绑定信息
                            MyApplication application = MyApplication.instance;
                            String tag = deviceInfo.number;
                            ArrayList<ShortcutItem> deviceList = application.devices;
                            if (deviceList != null) {
                                for (ShortcutItem item : deviceList) {
                                    if (tag.equals(item.number)) {
                                        item.hwCode = "";
                                        item.items = null;
                                        break;
                                    }
                                }
                            }
                            // Every stored device except this one gets a set-device message
                            // carrying the account number. For example, three stored nodes, one of
                            // which is deviceInfo, give requestCount 2.
                            ArrayList<ShortcutItem> devList = DbManager.queryAllDevNodes();
                            for (int i = 0; i < devList.size(); i++) {
                                Log.e("MyMqttService", StringUtils.newBuilder("RefreshViewEvent:getNumber:").append(devList.get(i).number).toString());
                                Log.e("MyMqttService", "RefreshViewEvent:mDev.getNumber:" + deviceInfo.number);
                                if (!devList.get(i).number.equals(deviceInfo.number))//不是主机
                                    try {
                                        requestCount++;
                                        MyMqttService.instance.publish("mqtt" + devList.get(i).number,
                                                RuleJsonCodec.buildSetDevice(number).toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                            }

                            // With no other device to notify, the unbind finishes here: the row is
                            // written, devices are reloaded, the stored hw_code is cleared, the
                            // shortcut params are zeroed and the device info is uploaded. Then
                            // loading is dismissed and the flow ends, so the timeout below is
                            // never queued.
                            if (requestCount == 0) {
                                DbManager.updateDevNode(device);
                                MyApplication.instance.reloadDevices();
                                AppUtils.putPrefString(context, "account", "hw_code", "");
                                Stm32Commands.setShortcutParams(0, 0, 0, 0, 0);
                                try {
                                    String hostId = AppUtils.getPrefString(context, "account", "host_id");
                                    AppUtils.updateDevInfo(hostId, "", RuleJsonCodec.buildDeviceListJson().toString(), MyApplication.instance.countEnabled ? "1" : "0", 1, MyApplication.instance.handler);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                dismissLoading();
                                finishUnbind();
                                return;
                            }
                        } else {
                            // 从设备列表中移除该设备
                            MyApplication application = MyApplication.instance;
                            String tag = deviceInfo.number;
                            ArrayList<ShortcutItem> deviceList = application.devices;
                            if (deviceList != null) {
                                for (ShortcutItem item : deviceList) {
                                    if (tag.equals(item.number)) {
                                        // The break right after remove stops the for-each before
                                        // its iterator advances over the changed list.
                                        application.devices.remove(item);
                                        break;
                                    }
                                }
                            }
                            try {
                                requestCount++;
                                // Only the unbound device itself is told, so requestCount ends at
                                // 1 on this path.
                                MyMqttService.instance.publish("mqtt" + deviceInfo.number,
                                        RuleJsonCodec.buildSetDevice(number).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Both publishing paths reach this point. The loading view appears, next
                        // is disabled to block repeat clicks, and message 8000 is queued on
                        // timeoutHandler after 10000 ms.
                        viewHolder.showLoading(context.getString(R.string.do_syc_slave_data));
                        viewHolder.nextTv.setEnabled(false);
                        timeoutHandler.sendEmptyMessageDelayed(8000, 10000);
                    } else {//主机处理
                        // 删除数据库中所有设备数据
                        DbManager.deleteAllDevData();
                        Log.i("app_db", "deleteAllShortcutData");
                        // The t_shortcut table is also cleared directly, and the device list is
                        // reloaded after both deletions.
                        DbManager.db.delete("t_shortcut", null, null);
                        MyApplication.instance.reloadDevices();
                        String hostId = AppUtils.getPrefString(context, "account", "host_id");
                        // The reset request runs on a new thread and is given the host id and
                        // timeoutHandler.
                        new Thread(new HostSlaveResetTask(hostId, timeoutHandler)).start();
                        ShortcutItem defaultDevice = AppUtils.findDefaultDev();
                        // The unbind notice is published only when a default device exists.
                        // Nothing on this host path changes step, shows loading or closes the
                        // dialog.
                        if (defaultDevice != null) {
                            try {
                                MyMqttService.instance.publish("mqtt" + defaultDevice.number,
                                        new JSONObject().put("number", deviceInfo.number).put("msgType", "unbindDevice").toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else if (viewHolder.step == 2) {
            String pwd = viewHolder.openPwdEt.getText().toString().trim();
            // Stage 2 is skipped entirely when mode is 2.
            if (viewHolder.mode != 2) {
                // Only the account's password is accepted. A bind-type-1 device is cleared and kept;
                // others are deleted by id and removed from the list.
                if (pwd.length() > 0 && pwd.equals(AppUtils.getPrefString(context, "account", "password"))) {
                    //清楚设备数据
                    if (deviceInfo.bindType == 1) {
                        //主机自身带有绑定标识-》切换到从机模式
                        deviceInfo.hwCode = "";
                        deviceInfo.items = null;
                        // The device row is updated rather than deleted, and the in-memory list is
                        // reloaded afterwards.
                        DbManager.updateDevNode(deviceInfo);
                        MyApplication.instance.reloadDevices();
                    } else {    //从机
                        // Deletes the row by id, then removes the in-memory entry found by its
                        // number.
                        DbManager.deleteDevNode(deviceInfo.id);
                        MyApplication.instance.removeDevice(AppUtils.findDevByNumber(deviceInfo.number));
                    }
                    ToastUtils.showToastResId(context, R.string.unbind_phone_ok);
                    dialog.dismiss();
                    // callback is optional. When it is set, it refreshes the caller's data after
                    // the dialog closes.
                    if (callback != null) {
                        callback.refreshData();
                    }
                } else {
                    // A wrong or empty password keeps the dialog open for another try.
                    ToastUtils.showToastResId(context, R.string.unbind_phone_fail);
                }
            }
        }

    }
}
