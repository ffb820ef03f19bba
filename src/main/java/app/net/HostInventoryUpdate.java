/*
 * Sends a JSON-RPC 2.0 host.update call that writes the software field of one host's inventory,
 * with inventory_mode 0, authenticated by MyApplication.instance.mqttResult. The reply goes to the
 * handler as what 1008 with the response text, or as 1009 with obj left null on any exception. A
 * null handler means the result is dropped.
 */
package app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;

import app.data.AppUtils;

// 更新主机
public final class HostInventoryUpdate implements Runnable {
    public final Handler handler;
    public final String hostId;
    public final String software;

    public HostInventoryUpdate(String hostId, String software, Handler handler) {
        this.hostId = hostId;
        this.software = software;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = new Message();
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("jsonrpc", "2.0");
            json.put("method", "host.update");

            // The resulting body has the shape {jsonrpc:2.0, method:host.update,
            // params:{hostid:..., inventory_mode:0, inventory:{software:...}}, auth:..., id:2}, so
            // only the software field of the inventory is sent.
            org.json.JSONObject params = new org.json.JSONObject();
            params.put("hostid", hostId);
            params.put("inventory_mode", 0);

            org.json.JSONObject inventory = new org.json.JSONObject();
            org.json.JSONObject contact = new org.json.JSONObject();
            inventory.put("software", software);
            params.put("inventory", inventory);
            json.put("params", params);
            json.put("auth", MyApplication.instance.mqttResult);
            json.put("id", 2);

            String ret = AppUtils.postJsonRpc("http://rpc.example:10351//api_jsonrpc.php", json.toString());
            msg.obj = ret;
            msg.what = 1008;
        } catch (Exception e) {
            Log.e("-----UserDataTran----", "----------Exception-------" + e.getMessage());
            msg.what = 1009;
        }
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
