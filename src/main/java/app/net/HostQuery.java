/*
 * Looks up hosts whose inventory serialno_a matches serialNo through a JSON-RPC 2.0 host.get call,
 * asking for the host output plus the serialno_a, tag and host_networks inventory fields. The
 * reply goes to the handler as what 1010 with the raw response text, or as 1011 with obj left null
 * on any exception. Parsing is left to the handler, and a null handler means the result is
 * dropped.
 */
package app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;

import app.data.AppUtils;

// 查询主机
public final class HostQuery implements Runnable {
    public final Handler handler;
    public final String serialNo;

    public HostQuery(String serialNo, Handler handler) {
        this.serialNo = serialNo;
        this.handler = handler;
    }

    public void run() {
        Message msg = new Message();
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("jsonrpc", "2.0");
            json.put("method", "host.get");

            org.json.JSONObject params = new org.json.JSONObject();
            params.put("output", "host");

            org.json.JSONArray selectInventory = new org.json.JSONArray();
            selectInventory.put("serialno_a");
            selectInventory.put("tag");
            selectInventory.put("host_networks");

            org.json.JSONArray selectHostGroups = new org.json.JSONArray();
            selectHostGroups.put("serialno_a");
            selectHostGroups.put("tag");
            selectHostGroups.put("host_networks");

            org.json.JSONObject searchInventory = new org.json.JSONObject();
            // searchInventory narrows the host.get result to entries whose serialno_a matches the
            // given serial number. The value is sent exactly as passed, with no trimming or
            // checks.
            searchInventory.put("serialno_a", serialNo);

            params.put("selectInventory", selectInventory);
            params.put("searchInventory", searchInventory);

            json.put("params", params);
            json.put("auth", MyApplication.instance.mqttResult);
            json.put("id", 2);

            String ret = AppUtils.postJsonRpc("http://rpc.example:10351//api_jsonrpc.php", json.toString());
            msg.obj = ret;
            msg.what = 1010;
        } catch (Exception e) {
            Log.e("-----UserDataTran----", "----------Exception-------" + e.getMessage());
            msg.what = 1011;
        }
        // The message is created fresh on every run and its what code tells the handler whether
        // obj holds a reply, so handlers must check what before reading obj.
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
