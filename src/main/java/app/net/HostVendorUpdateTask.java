/*
 * Background job that sends a JSON-RPC host.update request carrying only the vendor field of a
 * host's inventory, with MyApplication.instance.mqttResult as auth. The reply text reaches the
 * handler as message 139, and any exception, after logging, as 140, the same codes
 * HostSiteStateUpdateTask uses.
 */
package app.net;

import android.os.Handler;
import android.os.Message;

import app.data.AppUtils;
import app.text.StringUtils;
import com.landavel.antiobsession.MyApplication;

import org.json.JSONObject;

public final class HostVendorUpdateTask implements Runnable {

    public final String vendor;
    public final String hostId;
    public final Handler handler;
    /**
     * Takes the host id before the vendor, the same order as HostSiteStateUpdateTask.
     */
    public HostVendorUpdateTask(  String hostId, String vendor,Handler handler) {
        this.hostId = hostId;
        this.vendor = vendor;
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
            params.put("hostid", this.hostId);
            params.put("inventory_mode",0);
            JSONObject inventory = new JSONObject();
            JSONObject tagJson = new JSONObject();
            inventory.put("vendor",this.vendor);
            params.put("inventory",inventory);
            jsonObj.put("params", params);
            jsonObj.put("auth", MyApplication.instance.mqttResult);
            jsonObj.put("id", 2);

            // run blocks until postJsonRpc returns, and the result is delivered only through the
            // handler, never returned.
            String result = AppUtils.postJsonRpc("http://jsonrpc.example:10351//api_jsonrpc.php", jsonObj.toString());
            msg.obj = result;
            msg.what = 139;
        } catch (Exception e) {
            StringUtils.logException(e, StringUtils.formatMessage("----------Exception-------"), "-----UserDataTran----");
            msg.what = 140;
        }

        // No message is sent when the handler is null.
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

}
