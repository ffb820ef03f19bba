/*
 * Starts account unregistration on click. It reads host_id from the "account" preferences, using
 * an empty string if absent, and runs a HostDelete request on a new thread that reports through
 * the activity's messageHandler. The unregister dialog closes without waiting for the result.
 */
package app.setting.listener;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.landavel.antiobsession.activity.setting.AccountSecurityActivity;

import app.net.HostDelete;

public class UnregisterAccountListener implements View.OnClickListener {
    public final AccountSecurityActivity activity;

    public UnregisterAccountListener(AccountSecurityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences loginStatus = activity.getSharedPreferences("account", 0);
        String hostId = loginStatus.getString("host_id", "");
        Log.d("acme_log", "unregeditAccount,hostId:" + hostId);
        new Thread(new HostDelete(hostId, activity.messageHandler)).start();
        activity.unregisterDialog.dismiss();
    }
}
