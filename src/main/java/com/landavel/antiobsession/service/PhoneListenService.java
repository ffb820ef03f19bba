/*
 * Follows the phone's call state through a PhoneStateListener and logs dialed numbers through an
 * ACTION_NEW_OUTGOING_CALL receiver, all inside a started service. Both are attached by whichever
 * of onCreate or onStartCommand first runs with the static isRunning flag false, and detached
 * again in onDestroy. Each call-state change sets MyApplication.instance.inCall and passes the
 * same boolean to Stm32Commands.setCallState. Ringing and an active call both count as being in a
 * call, and only idle clears it.
 */
package com.landavel.antiobsession.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;

import app.util.Stm32Commands;

public class PhoneListenService extends Service
{
    /**
     * Static guard shared by onCreate and onStartCommand; because onCreate runs first for a
     * started service, onStartCommand normally finds it true and registers nothing more.
     */
    public static boolean isRunning;

    public TelephonyManager telephonyManager;
    public CallStateListener callStateListener;
    public OutgoingCallReceiver outgoingCallReceiver;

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

            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            callStateListener = new CallStateListener();
            // LISTEN_CALL_STATE limits the callbacks to onCallStateChanged.
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            outgoingCallReceiver = new OutgoingCallReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
            registerReceiver(outgoingCallReceiver, intentFilter);
        }
        super.onCreate();
    }


    @Override
    public void onDestroy()
    {
        // 先取消监听，释放资源
        if (telephonyManager != null && callStateListener != null)
        {
            // LISTEN_NONE must be passed with the same listener object to stop its callbacks; a
            // new listener would not detach this one.
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (outgoingCallReceiver != null)
            unregisterReceiver(outgoingCallReceiver);


        // Cleared after unregistering so a later start registers fresh listeners.
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("landavel_call", "PhoneListenService,call onStartCommand...isRunning:" + isRunning);

        // Repeats the onCreate registration only if the flag is false here; otherwise a repeated
        // start command registers nothing.
        if (!isRunning)
        {
            isRunning = true;

            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            callStateListener = new CallStateListener();
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            outgoingCallReceiver = new OutgoingCallReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
            registerReceiver(outgoingCallReceiver, intentFilter);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /***重写方法分别监听*/
    public class CallStateListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            super.onCallStateChanged(state, incomingNumber);
            // Any other state value falls through the switch with no change.
            switch (state)
            {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i("landavel_call", "挂断");
                    MyApplication.instance.inCall = false;
                    Stm32Commands.setCallState(false);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("landavel_call", "接听");
                    MyApplication.instance.inCall = true;
                    Stm32Commands.setCallState(true);
                    break;
                // Ringing is treated like an answered call, so inCall is already true before the
                // call is picked up.
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("landavel_call", "响铃:" + incomingNumber);
                    MyApplication.instance.inCall = true;
                    Stm32Commands.setCallState(true);
                    break;

            }
        }
    }

    /**
     * Outgoing Call Receiver
     */
    public class OutgoingCallReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // For this broadcast the result data holds the number about to be dialed; it is only
            // logged and never changed, so the call goes ahead as dialed.
            String outPhone = getResultData();
            Log.i("landavel_call", "outPhone:" + outPhone);

        }
    }


}
