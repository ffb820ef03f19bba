/*
 * Logs the screen-related broadcast it receives, naming the action, and adds a second log line for
 * screen off, user present and screen on.
 */
package com.landavel.antiobsession.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("landavel_log", "收到屏幕广播了 action:" + action);
        // Actions other than these three only get the first log line.
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            Log.d("landavel_log", "息屏了");
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            Log.d("landavel_log", "屏幕解锁了");
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            Log.d("landavel_log", "屏幕亮了");
        }
    }

}
