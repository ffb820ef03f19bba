/*
 * Creates one server host for a new account, storing the name, password, emergency phone, email
 * and contact as inventory fields and putting the host in group GROUP_ID. run makes the HTTP call
 * on whatever thread executes it, so it must be started off the main thread. It reports back
 * through handler: 102 with the wrapped reply whenever the server answers, and 103 on any
 * exception.
 */
package app.core.base.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppUtils;

// 注册账号：以手机号为主机名创建主机
public final class RegisterTask implements Runnable {
    /**
     * Every host created by this task joins this single group.
     */
    public static final String GROUP_ID = "2";
    public final String number, name, password, emergency, email;
    public final Handler handler;

    public RegisterTask(String number, String name, String password, String emergency, String email, Handler handler) {
        this.number = number;
        this.name = name;
        this.password = password;
        this.emergency = emergency;
        this.email = email;
        this.handler = handler;
    }

    public void run() {
        Message msg = new Message();
        try {
            JSONObject inventory = new JSONObject();
            inventory.put("name", name);
            inventory.put("poc_1_screen", password);
            inventory.put("poc_1_phone_a", emergency);
            inventory.put("poc_1_email", email);
            inventory.put("contact", number);
            JSONObject params = new JSONObject();
            params.put("host", number);
            params.put("groups", new JSONArray().put(new JSONObject().put("groupid", GROUP_ID)));
            params.put("inventory_mode", 0);
            params.put("inventory", inventory);
            JSONObject json = new JSONObject();
            json.put("jsonrpc", "2.0");
            json.put("method", "host.create");
            json.put("params", params);
            json.put("auth", MyApplication.instance.mqttResult);
            json.put("id", 2);
            // An error object in the reply still gives 102, so callers must look inside message
            // for an error; auth is read from MyApplication.instance.mqttResult at this moment.
            msg.obj = AppUtils.postJsonRpc("http://jsonrpc.example:10351//api_jsonrpc.php", json.toString());
            msg.what = 102;
        } catch (Exception e) {
            Log.e("-----UserDataTran----", "----------Exception-------" + e.getMessage());
            msg.what = 103;
        }
        // With a null handler the task runs silently and its outcome shows only in the log.
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
