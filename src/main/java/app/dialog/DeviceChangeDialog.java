/*
 * Waits for acknowledgements of a device unbind and then completes it. show resets the request and
 * ack counters and registers for EventBus events. Each "device_change" event counts one ack; once
 * acks equal requests, the pending 8000 timeout is cancelled, local device data is cleared and
 * AckTimeoutHandler.finishUnbind closes everything. AckTimeoutHandler handles the timeouts and the
 * loading spinner, and all shared state sits in static fields.
 */
package app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;

import app.callback.RefreshCallback;
import app.data.AppUtils;
import app.db.DbManager;
import app.event.MessageEvent;
import app.model.ShortcutItem;
import app.ui.device.listener.HostDeviceLoader;
import app.util.MessageLogger;
import app.util.RuleJsonCodec;
import app.util.Stm32Commands;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class DeviceChangeDialog extends Dialog implements View.OnClickListener {
    /**
     * Static and overwritten by each new instance. The static helpers in AckTimeoutHandler use it
     * for toasts and the progress dialog.
     */
    public static Context context;
    public static ProgressDialog loadingDialog = null;
    public static String verifyCode = "";

    /**
     * Set from outside this class. Both the event handler and AckTimeoutHandler post messages to
     * it and clear them from it.
     */
    public static Handler timeoutHandler;

    /**
     * Compared with "1111" to choose the 6000 ms delay before message 2; any other value gives
     * 30000 ms.
     */
    public static String verifyType = "1111";
    /**
     * requestCount is set elsewhere to the number of acks expected. ackCount counts
     * "device_change" events since show. show zeroes both.
     */
    public static int requestCount = 0;
    public static int ackCount = 0;
    public DeviceChangeDialog(Context context, int theme) {
        super(context, theme);
        DeviceChangeDialog.context = context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes every pending timeout or reset message so that none fires after the dialog has
        // stopped.
        if(timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        Log.e("MyMqttService","onStop");
        // Pairs with the register call in show. The subscriber must be unregistered here before
        // the next show can register it again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void show() {
        super.show();
        requestCount = 0;
        ackCount = 0;
        // Drops the reference without dismissing it, so later calls to dismissLoading only touch a
        // spinner created after this show.
        loadingDialog = null;
        Log.e("MyMqttService","show");
        // Registration comes after the counters are reset, so no event is counted against old
        // totals.
        EventBus.getDefault().register(this);
    }

    //接收 event 消息的处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshViewEvent(final MessageEvent event){
        // Runs on the main thread because of ThreadMode.MAIN. Events with any other action are
        // ignored.
        String strKey = event.action;
        if("device_change".equals(strKey)) {
            Log.e("MyMqttService",("RefreshViewEvent:ackCount:")+ ackCount);
            Log.e("MyMqttService","RefreshViewEvent:requestCount:" + requestCount);
            ackCount ++;
            // Continues only once every expected ack is in. With requestCount 2, the first event
            // makes ackCount 1 and returns; the second makes it 2 and carries on. Any event after
            // that makes ackCount exceed requestCount, so the unbind steps do not run again.
            if(requestCount != ackCount) {
                return;
            }
            // Cancels the 8000 ack-timeout message so its failure toast does not follow a success.
            timeoutHandler.removeMessages(8000);
            Log.e("MyMqttService","RefreshViewEvent:DEVICE_CHANGE");
            MessageLogger.insertMessage(context, "解绑：" + AckTimeoutHandler.deviceInfo.number);
            int dev_type = AppUtils.getPrefInt(context,"account","dev_type");
            AppUtils.getPrefString(context,"account","hw_code");
            Log.e("MyMqttService","RefreshViewEvent:dev_type:"+dev_type);
            // Only dev_type 1 clears local data. Other types just complete the unbind UI through
            // finishUnbind.
            if(dev_type == 1) {
                // bindType 1 keeps the device row but clears hwCode and items and zeroes the
                // shortcut parameters. Other types delete the row and all of its shortcuts by
                // number. Both branches reload the application's device list.
                if(AckTimeoutHandler.deviceInfo.bindType == 1) {
                    AckTimeoutHandler.deviceInfo.hwCode = "";
                    AckTimeoutHandler.deviceInfo.items = null;
                    DbManager.updateDevNode(AckTimeoutHandler.deviceInfo);
                    MyApplication.instance.reloadDevices();
                    Stm32Commands.setShortcutParams(0, 0, 0, 0, 0);
                }
                else {
                    DbManager.deleteDevNode(AckTimeoutHandler.deviceInfo.id);
                    DbManager.deleteAllShortcutsByNumber(AckTimeoutHandler.deviceInfo.number);
                    MyApplication.instance.reloadDevices();
                }
                // hw_code is cleared in preferences. The device-list JSON is then rebuilt from the
                // updated data and sent with the host id and the count flag as "1" or "0".
                AppUtils.putPrefString(context,"account","hw_code","");
                try {
                    String uid = AppUtils.getPrefString(context,"account","host_id");
                    String shortcutsInfo = RuleJsonCodec.buildDeviceListJson().toString();
                    AppUtils.updateDevInfo(uid, "", shortcutsInfo,MyApplication.instance.countEnabled?"1":"0", 1, MyApplication.instance.handler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs for every dev_type once all acks have arrived.
            AckTimeoutHandler.finishUnbind();
        }
    }

    /**
     * Handler callback and view holder for the unbind flow. Its static dialog, callback and
     * deviceInfo must be set before an ack arrives, because RefreshViewEvent and finishUnbind read
     * them.
     */
    public static class AckTimeoutHandler implements Handler.Callback {
        public TextView sendCodeTv;
        public TextView nextTv;

        public Context context;

        public RelativeLayout unbindLayout;
        public RelativeLayout electronicLockLayout;
        public RelativeLayout emergencyNumberLayout;
        public RelativeLayout smsVerificationLayout;
        public RelativeLayout modeTitleLayout;

        public EditText emergencyNumberEt;
        public EditText verifyCodeEt;
        public RadioButton unbindLockRb;
        public RadioButton unbindRb;
        public EditText openPwdEt;

        public ImageView qrCodeIv;

        public Bitmap qrCodeBitmap = null;

        public int mode = 0;
        public int step = 0;

        public static DeviceChangeDialog dialog;
        public static RefreshCallback callback;

        public static ShortcutItem deviceInfo;

        /**
         * Closes the spinner and the dialog, asks the callback to refresh and shows the success
         * toast. The callback is cast to HostDeviceLoader, so any non-null callback must be one.
         */
        public static void finishUnbind() {
            dismissLoading();
            dialog.dismiss();
            if (callback != null) {
                HostDeviceLoader hostDeviceLoader = (HostDeviceLoader) callback;
                hostDeviceLoader.refreshData();
            }
            ToastUtils.showToastResId(DeviceChangeDialog.context, R.string.unbind_phone_ok);
        }

        public static void dismissLoading() {
            if (loadingDialog != null&&loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        public void showLoading(String message) {
            Log.i("landavel_log","showLoading，message:"+message);
            // Cancels any existing spinner first, so the shared static field only ever tracks one.
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
            loadingDialog = new ProgressDialog(DeviceChangeDialog.context);
            loadingDialog.setMessage(message);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so it stays until dismissLoading or a new showLoading removes it.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        public AckTimeoutHandler(Context context) {
            this.context = context;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Each message code has one job. 2000 schedules message 2 after 6000 or 30000 ms
            // depending on verifyType, and 2 resets sending through AppUtils. 3 clears verifyCode,
            // and 8000 is the ack timeout.
            if (msg.what == 2000) {
                if(verifyType == "1111")
                    timeoutHandler.sendEmptyMessageDelayed(2, 6000);
                else
                    timeoutHandler.sendEmptyMessageDelayed(2, 30000);
            } else if (msg.what == 2) {
                AppUtils.resetSendSms("10084", timeoutHandler);
            }  else if(msg.what == 3){
                verifyCode = "";
            } else if (msg.what == 8000) {
                dismissLoading();
                nextTv.setEnabled(true);
                // A requestCount above 1 selects the message saying that only some recipients
                // failed to acknowledge.
                if(requestCount > 1)
                    ToastUtils.showToastResId(DeviceChangeDialog.context, R.string.some_user_received_data_ack_fail);
                else
                    ToastUtils.showToastResId(DeviceChangeDialog.context, R.string.user_received_data_ack_fail);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    }
}
