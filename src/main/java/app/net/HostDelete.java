/*
 * Sends a JSON-RPC 2.0 host.delete call for one host id through AppUtils.postJsonRpc,
 * authenticated with MyApplication.instance.mqttResult. The outcome goes to the handler as what
 * 1002 with the response text in obj, or as 1003 with obj left null on any exception.
 */
package app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppUtils;

// 删除主机
public final class HostDelete implements Runnable {
    public final Handler handler;
    public final String hostId;

    public HostDelete(String hostId, Handler handler) {
        this.hostId = hostId;
        this.handler = handler;
    }

    /**
     * The post blocks inside run. handler is used without a null check here, unlike the other host
     * calls, so it must be non-null.
     */
    public void run() {
        Message msg = new Message();
        try {
            JSONObject json = new JSONObject();
            json.put("jsonrpc", "2.0");
            json.put("method", "host.delete");

            JSONArray params = new JSONArray();
            // params is an array holding the single host id, so one call deletes exactly one host.
            params.put(hostId);

            json.put("params", params);
            json.put("auth", MyApplication.instance.mqttResult);
            json.put("id", 2);

            String ret = AppUtils.postJsonRpc("http://rpc.example:10351//api_jsonrpc.php", json.toString());
            msg.obj = ret;
            msg.what = 1002;
        } catch (Exception e) {
            Log.e("-----UserDataTran----", "----------Exception-------" + e.getMessage());
            msg.what = 1003;
        }
        handler.sendMessage(msg);
    }
}
