/*
 * Background job that sends a JSON-RPC host.update request storing a serial number and network
 * list for a host and marking it as slave. run builds the request with
 * MyApplication.instance.mqttResult as auth and posts it through AppUtils.postJsonRpc. The reply
 * text goes to the handler as message 1004, and any exception is logged and sent as 1005.
 */
package app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.data.AppUtils;
import app.text.StringUtils;
import com.landavel.antiobsession.MyApplication;

import org.json.JSONObject;

public final class HostSlaveUpdateTask implements Runnable {

    public final String hostId;
    public final String serialNo;
    public final String hostNetworks;
    public final Handler handler;
    /**
     * The serial number comes first, then the host id, the networks and the handler.
     */
    public HostSlaveUpdateTask(String serialNo, String hostId, String hostNetworks, Handler handler) {
        this.serialNo = serialNo;
        this.hostId = hostId;
        this.hostNetworks = hostNetworks;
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
            // The log line reuses the updateHostHWCode label that HostHwUpdateTask also prints.
            Log.d("example_network","updateHostHWCode:"+this.serialNo);

            params.put("hostid", this.hostId);
            params.put("inventory_mode",0);
            JSONObject inventory = new JSONObject();
            JSONObject tagJson = new JSONObject();
            inventory.put("serialno_a",this.serialNo);
            inventory.put("host_networks",this.hostNetworks);
            inventory.put("type","slave");
            params.put("inventory",inventory);
            jsonObj.put("params", params);

            jsonObj.put("auth", MyApplication.instance.mqttResult);
            jsonObj.put("id", 2);

            String result = AppUtils.postJsonRpc("http://jsonrpc.example:10351//api_jsonrpc.php", jsonObj.toString());
            msg.obj = result;
            msg.what = 1004;
        } catch (Exception e) {
            StringUtils.logException(e, StringUtils.formatMessage("----------Exception-------"), "-----UserDataTran----");
            msg.what = 1005;
        }

        // With a null handler the result is discarded after the request.
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

}
