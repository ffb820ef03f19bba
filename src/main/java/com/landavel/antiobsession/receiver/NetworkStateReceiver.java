/*
 * Responds to any broadcast by asking ConnectivityManager for every current network and reading
 * the info of each one. The results are kept only in local variables and are dropped when the
 * method returns.
 */
package com.landavel.antiobsession.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("网络状态发生变化");
        boolean wifi = false;
        System.out.println("API level higher than 23");
        // The string "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
        Network[] networks = manager.getAllNetworks();
        NetworkInfo networkInfo = null;
        StringBuilder stringBuilder = new StringBuilder();
        // With no networks the loop is skipped, and the flag stays false and the text stays empty.
        if (networks.length > 0) {
            for (int i = 0; i < networks.length; i++) {
                networkInfo = manager.getNetworkInfo(networks[i]);
                // A network that went away after getAllNetworks has no info left.
                if (networkInfo == null) {
                    continue;
                }
                // OR-ing means that once any network has been Wi-Fi, the flag stays true for the
                // rest of the loop.
                wifi |= (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
                stringBuilder.append(networkInfo.getTypeName() + " connect is " + networkInfo);
            }
        }
    }
}
