/*
 * Runs as a started service that does no work of its own and only mirrors its lifecycle in the
 * static isRunning flag: true after create or start, false after destroy.
 */
package com.landavel.antiobsession.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SaveShortcutDataService extends Service
{
    public static boolean isRunning;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        Log.i("landavel_call", "PhoneListenService,call onCreate...isRunning:" + isRunning);

        if (!isRunning)
        {
            isRunning = true;
        }
        super.onCreate();
    }


    @Override
    public void onDestroy()
    {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Once onCreate has set the flag, start commands change nothing, and the result is the
        // base class default.
        if (!isRunning)
        {
            isRunning = true;
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
