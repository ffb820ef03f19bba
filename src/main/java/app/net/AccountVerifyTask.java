/*
 * Updates an existing host's inventory with a new emergency phone and email through host.update,
 * on whatever thread runs it, so it must be started off the main thread. An empty string
 * overwrites the stored value, while org.json drops a key whose value is null, so null leaves that
 * field out of the request.
 */
package app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;

import org.json.JSONObject;

import app.data.AppUtils;

// 更新紧急联系人号码和邮箱
public final class AccountVerifyTask implements Runnable {
    public final String hostId, emergency, email;
    public final Context context;
    public final Handler handler;

    public AccountVerifyTask(String hostId, Context context, String emergency, String email, Handler handler) {
        this.hostId = hostId;
        this.context = context;
        this.emergency = emergency;
        this.email = email;
        this.handler = handler;
    }

    public void run() {
        Message msg = new Message();
        try {
            JSONObject inventory = new JSONObject();
            inventory.put("poc_1_phone_a", emergency);
            inventory.put("poc_1_email", email);
            JSONObject params = new JSONObject();
            params.put("hostid", hostId);
            params.put("inventory_mode", 0);
            params.put("inventory", inventory);
            JSONObject json = new JSONObject();
            json.put("jsonrpc", "2.0");
            json.put("method", "host.update");
            json.put("params", params);
            json.put("auth", MyApplication.instance.mqttResult);
            json.put("id", 2);
            msg.obj = AppUtils.postJsonRpc("http://jsonrpc.example:10351//api_jsonrpc.php", json.toString());
            // 127 is sent for any HTTP reply, including one that carries an error object; 128 is
            // sent only when the call throws.
            msg.what = 127;
        } catch (Exception e) {
            Log.e("-----UserDataTran----", "----------Exception-------" + e.getMessage());
            msg.what = 128;
        }
        // Without a handler, the outcome shows only in the log.
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
