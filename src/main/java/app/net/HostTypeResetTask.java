/*
 * Background job that sends a JSON-RPC host.update request setting a host's inventory type to the
 * given value. It also sends empty strings for the serial number, networks, notes, tag, vendor,
 * site state and both contact notes. The reply text reaches the handler as message 144; an
 * exception is logged and reported as 145 with no obj.
 */
package app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.data.AppUtils;
import app.text.StringUtils;
import com.landavel.antiobsession.MyApplication;

import org.json.JSONObject;

public final class HostTypeResetTask implements Runnable {

    public final String hostId;
    public final String type;
    public final Handler handler;
    /**
     * Takes the type value before the host id.
     */
    public HostTypeResetTask(String type, String hostId, Handler handler) {
        this.type = type;
        this.hostId = hostId;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message msg = new Message();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("jsonrpc", "2.0");
            jsonObj.put("method", "host.update");
            JSONObject params = new JSONObject();
            Log.d("example_network","updateHostType,type:"+this.type);

            params.put("hostid", this.hostId);
            params.put("inventory_mode",0);
            JSONObject inventory = new JSONObject();
            JSONObject tagJson = new JSONObject();
            // The type is sent as given, unlike HostHwUpdateTask, which maps an int to host or
            // slave.
            inventory.put("type", this.type);
            inventory.put("serialno_a","");
            inventory.put("host_networks","");
            inventory.put("notes","");
            inventory.put("tag","");
            // JSONObject.put replaces an existing key, so repeating tag or vendor still yields a
            // single entry.
            inventory.put("tag","");
            inventory.put("vendor","");
            inventory.put("vendor","");
            inventory.put("site_state","");
            inventory.put("poc_1_notes","");
            inventory.put("poc_2_notes","");
            params.put("inventory",inventory);
            jsonObj.put("params", params);
            jsonObj.put("auth", MyApplication.instance.mqttResult);
            jsonObj.put("id", 2);

            String result = AppUtils.postJsonRpc("http://jsonrpc.example:10351//api_jsonrpc.php", jsonObj.toString());
            msg.obj = result;
            msg.what = 144;
        } catch (Exception e) {
            StringUtils.logException(e, StringUtils.formatMessage("----------Exception-------"), "-----UserDataTran----");
            msg.what = 145;
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

}
