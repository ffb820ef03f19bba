/*
 * Logs the outcome of a PackageInstaller session from the status extra carried by the broadcast.
 */
package com.landavel.antiobsession.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

public class InstallResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("landavel_log", "收到安装反馈广播了 action:" + intent.getAction());
        // The default of STATUS_FAILURE means a broadcast with no status extra is logged as a
        // failure. Any status other than success, including pending states, goes down the error
        // branch.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_SUCCESS) {
            Log.d("landavel_log", "APP Install Success!");
        } else {
            Log.e("landavel_log", "Install FAILURE status_massage:" + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
        }
    }
}
