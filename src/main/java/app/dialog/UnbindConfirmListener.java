/*
 * Confirms unbinding. After the inputs pass, and the code equals the holder.code set by
 * SendCodeListener, it updates device info on the server. For every stored node not bound with
 * type 1, it starts a reset task and publishes a setDevice message. It then deletes local device
 * data, resets the device type and hw_code, dismisses the dialog and calls the reset callback.
 */
package app.dialog;

import android.view.View;

import app.data.AppUtils;
import app.db.DbManager;
import app.model.ShortcutItem;
import app.net.HostSlaveResetTask;
import app.text.StringUtils;
import app.util.ToastUtils;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.service.MyMqttService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindConfirmListener implements View.OnClickListener {
    private final UnbindDialog2.UnbindDialogHolder holder;
    public UnbindConfirmListener(UnbindDialog2.UnbindDialogHolder holder) { this.holder = holder; }

    @Override
    public void onClick(View v) {
        final String number = StringUtils.getText(holder.accountInput);
        final String code = StringUtils.getText(holder.codeInput);
        if(code.isEmpty()) {
            ToastUtils.showToastResId(UnbindDialog2.context, R.string.check_number_hit);
        }
        else if(number.isEmpty()) {
            ToastUtils.showToastResId(UnbindDialog2.context, R.string.regedit_emergency_number_email_error);
        }
        else if(!holder.code.equals(code)) {
            ToastUtils.showToastResId(UnbindDialog2.context, R.string.input_verify_code_error_info);
        }
        else if (code.length() > 0 && number.length() > 0) {
            // hw_code is read here before it is cleared further down; reversing the order would
            // send an empty code.
            final String uuid = AppUtils.getPrefString(UnbindDialog2.context, "account", "hw_code");
            final String userId = AppUtils.getPrefString(UnbindDialog2.context, "account", "host_id");
            final MyApplication app = MyApplication.instance;
            AppUtils.updateDevInfo(userId, uuid, "", (app.countEnabled ? "1" : "0"), 0, app.handler);

            //获取设备列表
            ArrayList<ShortcutItem> items = DbManager.queryAllDevNodes();
            for(int i = 0; i < items.size(); i++) {
                ShortcutItem item = items.get(i);
                // Nodes with bindType 1 get neither the reset task nor the MQTT message.
                if(item.bindType != 1) {
                    final String tag = item.number;
                    // Starts one thread per qualifying node, each with the same userId.
                    new Thread(new HostSlaveResetTask(userId, UnbindDialog2.handler)).start();

                    // 通过 MQTT 发送 setDevice 指令
                    try {
                        final MyMqttService app1 = MyMqttService.instance;
                        final String topic = "mqtt" + tag;
                        JSONObject device = new JSONObject();
                        // The payload is {"dev":{},"msgType":"setDevice"}, sent on topic "mqtt"
                        // plus the node number.
                        device.put("dev", new JSONObject());
                        device.put("msgType", "setDevice");
                        app1.publish(topic, device.toString());

                    } catch (JSONException e) { e.printStackTrace(); }
                }
            }

            //清空本地数据
            DbManager.deleteAllDevData();

            //把自己的设备信息清空
            MyApplication.instance.setDevType(0);
            // The in-memory type and the saved preference are both set to 0, so the two stay in
            // step.
            AppUtils.putPrefInt(UnbindDialog2.context, "account", "dev_type", 0);
            AppUtils.putPrefString(UnbindDialog2.context, "account", "hw_code", "");

            //关闭对话框
            ToastUtils.showToastResId(UnbindDialog2.context, R.string.unregedit_dev_ok);
            // The dialog closes before the callback runs.
            holder.dialog.dismiss();

            //回调
            if(holder.callback != null)
                holder.callback.onReset();
        }
    }
}
