/*
 * Looks up the host whose name exactly matches number, asking for its hostid and all its tags, and
 * posts the wrapped reply to handler with what 119. The request runs on the calling thread, so it
 * must be started off the main thread.
 */
package app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.AppUtils;

// 按账号查询主机及其标签
public final class DevStatusRequest implements Runnable {
    public final Handler handler;
    public final String number;

    public DevStatusRequest(String number, Handler handler) {
        this.number = number;
        this.handler = handler;
    }

    public void run() {
        try {
            JSONObject params = new JSONObject();
            params.put("output", new JSONArray().put("hostid"));
            params.put("selectTags", "extend");
            params.put("filter", new JSONObject().put("host", new JSONArray().put(number)));
            JSONObject json = new JSONObject();
            json.put("jsonrpc", "2.0");
            json.put("method", "host.get");
            json.put("params", params);
            json.put("auth", MyApplication.instance.mqttResult);
            json.put("id", 2);
            Message msg = new Message();
            msg.obj = AppUtils.postJsonRpc("http://jsonrpc.example:10351//api_jsonrpc.php", json.toString());
            // Any reply, including one that carries an error object, gives 119.
            msg.what = 119;
            // handler must not be null, because it is used here without a check.
            handler.sendMessage(msg);
        } catch (Exception e) {
            // On an exception only a log line is written and no message is sent, so the caller
            // cannot tell a failure from a request that is still pending.
            Log.e("-----UserDataTran----", "----------Exception-------" + e.getMessage());
        }
    }
}
