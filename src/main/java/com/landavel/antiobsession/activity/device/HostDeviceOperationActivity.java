/*
 * Shows the account's devices in three lists, loaded from the local database by bind type 1, 2 and
 * 3, and lets the user act on a device according to the integer "type" intent extra. The titles
 * chosen in onCreate mark 0 as unbind, 1 as check report and 2 as electronic lock. onCreate must
 * run first, because it creates the handler, the loader and gesture callbacks that the static
 * dialog helpers and list listeners read. In lock mode, one AppUtils.requestDevInfo call per
 * stored device replies to this handler as message 133. Each reply stores lock states, and once
 * the reply count equals the request count the lists reload. Message 999 is the timeout, EventBus
 * events trigger reloads or a delayed re-fetch (998), and onStop drops every pending message.
 */
package com.landavel.antiobsession.activity.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;

import app.data.AppUtils;
import app.ui.adapter.DeviceOperationAdapter;
import app.callback.RefreshCallback;
import app.callback.GestureCallback;
import app.db.DbManager;
import app.dialog.DeviceChangeDialog;
import app.dialog.DeviceUnbindClickListener;

import app.dialog.SelectModeOneClickListener;
import app.dialog.SelectModeTwoClickListener;

import app.dialog.SendCodeClickListener;
import app.dialog.UnbindModeListener;
import app.dialog.OpenLockModeListener;
import app.dialog.SendVerifyCodeListener;
import app.dialog.UnbindDialog;
import app.dialog.UnbindStepListener;
import app.event.MessageEvent;
import app.model.ShortcutItem;
import app.ui.device.listener.CooperationDeviceClickListener;
import app.ui.device.listener.HostDeviceCallback;
import app.ui.device.listener.HostDeviceClickListener;
import app.ui.device.listener.HostDeviceLoader;
import app.ui.device.listener.SlaveDeviceClickListener;
import app.util.Stm32Commands;
import app.util.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备列表页面，按 type 用于解绑设备、查看报告或电子锁
 */
public class HostDeviceOperationActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    @BindView(R.id.back_iv)
    public ImageView back_iv;

    @BindView(R.id.title_tv)
    public TextView title_tv;

    @BindView(R.id.host_title)
    public TextView host_title;

    @BindView(R.id.slave_title)
    public TextView slave_title;

    @BindView(R.id.slave_cooperation_title)
    public TextView slave_cooperation_title;

    @BindView(R.id.refresh_iv)
    public ImageView refresh_iv;

    @BindView(R.id.host_none_tv)
    public TextView host_none_tv;

    @BindView(R.id.slave_none_tv)
    public TextView slave_none_tv;

    @BindView(R.id.slave_cooperation_tv)
    public TextView slave_cooperation_tv;

    /**
     * Page mode from the "type" extra, defaulting to 0; it is passed to every adapter, and only
     * value 2 makes refresh and onCreate fetch network lock info.
     */
    public int type = 0;
    /**
     * Account number from the "account" preferences, "" when absent; only report mode (1) uses it,
     * as the argument of the Excluding queries.
     */
    public String accountNumber = "";
    /**
     * Lists for bind types 1, 2 and 3; every reload assigns new lists here and the same references
     * to the adapters' devices field, so both always point to the same lists.
     */
    public ArrayList<ShortcutItem> hostDevices;
    public ArrayList<ShortcutItem> slaveDevices;
    public ArrayList<ShortcutItem> cooperationDevices;

    @BindView(R.id.local_dev_list)
    public RecyclerView local_dev_list;
    public DeviceOperationAdapter hostAdapter;

    @BindView(R.id.slave_dev_list)
    public RecyclerView slave_dev_list;

    public DeviceOperationAdapter slaveAdapter;

    @BindView(R.id.slave_cooperation_dev_list)
    public RecyclerView slave_cooperation_dev_list;

    public DeviceOperationAdapter cooperationAdapter;

    /**
     * Bound to the looper of the thread that ran onCreate, with this activity as callback, so
     * every message lands in handleMessage; it is also the reply target of each requestDevInfo
     * call.
     */
    public Handler handler;
    /**
     * Handed to the device change dialog; it is null until onCreate runs, so
     * showDeviceChangeDialog must be called after it.
     */
    public RefreshCallback loader;
    /**
     * Shared by the unbind dialog and all three adapters; like loader it is null before onCreate.
     */
    public GestureCallback gestureCallback;

    public UnbindDialog unbindDialog;
    public DeviceChangeDialog deviceChangeDialog;

    /**
     * Requests sent in the current round, compared with responseCount after each 133 reply; e.g. 3
     * devices set it to 3, and the third reply brings responseCount to 3 and triggers the reload.
     */
    public int pendingRequests = 0;
    public int responseCount = 0;

    /**
     * Builds an UnbindDialog around a new UnbindDialogHandler that holds the device, the gesture
     * callback and every view its listeners need, then shows it. The dialog opens with the mode
     * title, unbind and lock panels hidden and the emergency-number and SMS-code panels visible.
     * It needs a thread with a Looper, since the Handler stored in the static UnbindDialog.handler
     * is built from Looper.myLooper().
     */
    public static void showUnbindDialog(HostDeviceOperationActivity activity, Context context, ShortcutItem item) {
        UnbindDialog.UnbindDialogHandler unbindDialogHandler = new UnbindDialog.UnbindDialogHandler(context);
        GestureCallback callback = activity.gestureCallback;
        unbindDialogHandler.dialog = null;
        unbindDialogHandler.device = item;
        unbindDialogHandler.callback = callback;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        unbindDialogHandler.dialog = new UnbindDialog(unbindDialogHandler.context, R.style.Dialog);
        unbindDialogHandler.dialog.setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.unbind_dev_step_dialog, null);
        unbindDialogHandler.unbindRb = (RadioButton) view.findViewById(R.id.unbind_rb);
        unbindDialogHandler.unbindLockRb = (RadioButton) view.findViewById(R.id.unbind_electronic_lock_rb);
        unbindDialogHandler.emergencyNumberLayout = (RelativeLayout) view.findViewById(R.id.input_emergency_number_rl);
        unbindDialogHandler.smsVerificationLayout = (RelativeLayout) view.findViewById(R.id.sms_veriication_rl);
        unbindDialogHandler.unbindLayout = (RelativeLayout) view.findViewById(R.id.unbind_rl);
        unbindDialogHandler.electronicLockLayout = (RelativeLayout) view.findViewById(R.id.electronic_lock_rl);
        unbindDialogHandler.modeTitleLayout = (RelativeLayout) view.findViewById(R.id.mode_title_rl);
        unbindDialogHandler.emergencyNumberEt = (EditText) view.findViewById(R.id.input_emergency_number_et);
        unbindDialogHandler.verifyCodeEt = (EditText) view.findViewById(R.id.verify_code_et);
        unbindDialogHandler.sendCodeTv = (TextView) view.findViewById(R.id.send_ver_code);
        unbindDialogHandler.openPwdEt = (EditText) view.findViewById(R.id.input_open_pwd_et);
        RelativeLayout openLockLayout = (RelativeLayout) view.findViewById(R.id.open_lock_rl);
        TextView modeTitleTv = (TextView) view.findViewById(R.id.mode_title_tv);
        unbindDialogHandler.titleTv = (TextView) view.findViewById(R.id.title_tv);
        unbindDialogHandler.titleTv.setText(R.string.setting_dev_electronic_lock_title);
        unbindDialogHandler.modeTitleLayout.setVisibility(View.GONE);
        unbindDialogHandler.unbindLayout.setVisibility(View.GONE);
        unbindDialogHandler.electronicLockLayout.setVisibility(View.GONE);
        unbindDialogHandler.smsVerificationLayout.setVisibility(View.VISIBLE);
        unbindDialogHandler.emergencyNumberLayout.setVisibility(View.VISIBLE);
        // All three listeners share the one handler object, so they act on the views captured
        // above.
        unbindDialogHandler.unbindRb.setOnClickListener(new UnbindModeListener(unbindDialogHandler));
        unbindDialogHandler.unbindLockRb.setOnClickListener(new OpenLockModeListener(unbindDialogHandler));
        unbindDialogHandler.sendCodeTv.setOnClickListener(new SendVerifyCodeListener(unbindDialogHandler));
        unbindDialogHandler.dialog.setContentView(view);
        WindowManager.LayoutParams attributes = unbindDialogHandler.dialog.getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        unbindDialogHandler.dialog.getWindow().setAttributes(attributes);
        unbindDialogHandler.nextTv = (TextView) view.findViewById(R.id.next_tv);
        // Next gets the device directly as well as through the handler object.
        unbindDialogHandler.nextTv.setOnClickListener(new UnbindStepListener(unbindDialogHandler, item));
        // The static field is replaced on every call, so only the latest unbind dialog's handler
        // receives its messages.
        UnbindDialog.handler = new Handler(Looper.myLooper(), unbindDialogHandler);
        activity.unbindDialog = unbindDialogHandler.dialog;
        activity.unbindDialog.setCanceledOnTouchOutside(false);
        activity.unbindDialog.show();
    }

    /**
     * Inflates the same layout as showUnbindDialog, but the device, callback and dialog live in
     * static fields of DeviceChangeDialog.AckTimeoutHandler. A second call therefore replaces the
     * first dialog's device and callback. It also shows the device's hwCode as a QR image and
     * stores a new Handler for this handler object in the static
     * DeviceChangeDialog.timeoutHandler.
     */
    public static void showDeviceChangeDialog(HostDeviceOperationActivity activity, Context context, ShortcutItem item) {
        DeviceChangeDialog.AckTimeoutHandler ackTimeoutHandler = new DeviceChangeDialog.AckTimeoutHandler(context);
        RefreshCallback callback = activity.loader;
        DeviceChangeDialog.AckTimeoutHandler.dialog = null;
        DeviceChangeDialog.AckTimeoutHandler.deviceInfo = item;
        DeviceChangeDialog.AckTimeoutHandler.callback = callback;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DeviceChangeDialog.AckTimeoutHandler.dialog = new DeviceChangeDialog(ackTimeoutHandler.context, R.style.Dialog);
        DeviceChangeDialog.AckTimeoutHandler.dialog.setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.unbind_dev_step_dialog, null);
        ackTimeoutHandler.unbindRb = (RadioButton) view.findViewById(R.id.unbind_rb);
        ackTimeoutHandler.unbindLockRb = (RadioButton) view.findViewById(R.id.unbind_electronic_lock_rb);
        ackTimeoutHandler.emergencyNumberLayout = (RelativeLayout) view.findViewById(R.id.input_emergency_number_rl);
        ackTimeoutHandler.smsVerificationLayout = (RelativeLayout) view.findViewById(R.id.sms_veriication_rl);
        ackTimeoutHandler.unbindLayout = (RelativeLayout) view.findViewById(R.id.unbind_rl);
        ackTimeoutHandler.electronicLockLayout = (RelativeLayout) view.findViewById(R.id.electronic_lock_rl);
        ackTimeoutHandler.modeTitleLayout = (RelativeLayout) view.findViewById(R.id.mode_title_rl);
        ackTimeoutHandler.emergencyNumberEt = (EditText) view.findViewById(R.id.input_emergency_number_et);
        ackTimeoutHandler.verifyCodeEt = (EditText) view.findViewById(R.id.verify_code_et);
        ackTimeoutHandler.sendCodeTv = (TextView) view.findViewById(R.id.send_ver_code);
        ackTimeoutHandler.openPwdEt = (EditText) view.findViewById(R.id.input_open_pwd_et);
        RelativeLayout openLockLayout = (RelativeLayout) view.findViewById(R.id.open_lock_rl);
        TextView modeTitleTv = (TextView) view.findViewById(R.id.mode_title_tv);
        ackTimeoutHandler.qrCodeIv = (ImageView) view.findViewById(R.id.hard_code_iv);
        ackTimeoutHandler.qrCodeIv.setVisibility(View.VISIBLE);
        ShortcutItem device = DeviceChangeDialog.AckTimeoutHandler.deviceInfo;
        // With a null device or an empty hwCode the image view is hidden and no bitmap is made.
        if (device != null && !device.hwCode.isEmpty()) {
            // 把设备的二维码内容生成 500x500 的黑白二维码图片
            Bitmap bitmap = ackTimeoutHandler.qrCodeBitmap = AppUtils.createQrCode(
                    DeviceChangeDialog.AckTimeoutHandler.deviceInfo.hwCode, 500, 500, "UTF-8", "H", "1",
                    Color.BLACK, Color.WHITE, null, 0.3F, null);
            ackTimeoutHandler.qrCodeIv.setImageBitmap(bitmap);
        } else {
            ackTimeoutHandler.qrCodeIv.setVisibility(View.GONE);
        }
        ackTimeoutHandler.unbindRb.setOnClickListener(new SelectModeOneClickListener(ackTimeoutHandler));
        ackTimeoutHandler.unbindLockRb.setOnClickListener(new SelectModeTwoClickListener(ackTimeoutHandler));
        ackTimeoutHandler.sendCodeTv.setOnClickListener(new SendCodeClickListener(ackTimeoutHandler));
        DeviceChangeDialog.AckTimeoutHandler.dialog.setContentView(view);
        DeviceChangeDialog.timeoutHandler = new Handler(Looper.myLooper(), ackTimeoutHandler);
        WindowManager.LayoutParams attributes = DeviceChangeDialog.AckTimeoutHandler.dialog.getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        DeviceChangeDialog.AckTimeoutHandler.dialog.getWindow().setAttributes(attributes);
        ackTimeoutHandler.nextTv = (TextView) view.findViewById(R.id.next_tv);
        // Next starts disabled, and this method never enables it.
        ackTimeoutHandler.nextTv.setEnabled(false);
        ackTimeoutHandler.nextTv.setOnClickListener(new DeviceUnbindClickListener(ackTimeoutHandler, item));
        activity.deviceChangeDialog = DeviceChangeDialog.AckTimeoutHandler.dialog;
        activity.deviceChangeDialog.setCanceledOnTouchOutside(false);
        activity.deviceChangeDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unbind_device);
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy; RefreshViewEvent receives events only in between.
        EventBus.getDefault().register(this);

        // Created before any request is sent, so requestDevInfo always gets a live reply target.
        handler = new Handler(Looper.myLooper(), this);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);

        type = getIntent().getIntExtra("type",0);
        // Modes 0 and 1 hide the refresh icon, and mode 2 leaves it as the layout set it; other
        // values keep the layout's title.
        switch (type) {
            case 0:
                title_tv.setText(R.string.setting_unbind_dev_title);
                refresh_iv.setVisibility(View.INVISIBLE);
                break;
            case 1:
                title_tv.setText(R.string.setting_dev_check_report_title);
                refresh_iv.setVisibility(View.INVISIBLE);
                break;
            case 2:
                title_tv.setText(R.string.setting_dev_electronic_lock_title);
                break;
        }

        // Copies the current account's lock state from the application object into AppUtils before
        // any list is loaded.
        String curNumber = AppUtils.getPrefString(getApplicationContext(), "account", "number");
        AppUtils.setDevLockState(curNumber, MyApplication.instance.getDevLockState(curNumber));

        SharedPreferences preferences = getSharedPreferences("account", MODE_PRIVATE);
        accountNumber = preferences.getString("number", "");
        // Report mode passes accountNumber to the Excluding queries; every other mode loads each
        // bind type unfiltered.
        if (type == 1) {
            hostDevices = DbManager.queryDevNodesByBindTypeExcluding(1, accountNumber);
            slaveDevices = DbManager.queryDevNodesByBindTypeExcluding(2, accountNumber);
            cooperationDevices = DbManager.queryDevNodesByBindTypeExcluding(3, accountNumber);
        } else {
            hostDevices = DbManager.queryDevNodesByBindType(1);
            slaveDevices = DbManager.queryDevNodesByBindType(2);
            cooperationDevices = DbManager.queryDevNodesByBindType(3);
        }
        // Here the empty hints are only hidden; for an empty or null list they keep the layout's
        // visibility.
        if (hostDevices != null && hostDevices.size() > 0) {
            host_none_tv.setVisibility(View.GONE);
        }
        if (slaveDevices != null && slaveDevices.size() > 0) {
            slave_none_tv.setVisibility(View.GONE);
        }
        if (cooperationDevices != null && cooperationDevices.size() > 0) {
            slave_cooperation_tv.setVisibility(View.GONE);
        }
        // With n stored devices, a loading dialog appears and timeout 999 is scheduled for (n + 1)
        // × 2000 ms, e.g. 3 devices give 8000 ms; with none, nothing is sent and no timeout is
        // set.
        if (type == 2) {
            ArrayList<ShortcutItem> networkDetectionDevices = DbManager.queryAllDevNodes();
            if (networkDetectionDevices.size() > 0) {
                showLoadingDialog(getResources().getString(R.string.get_network_lock_info));
                handler.sendEmptyMessageDelayed(999, (networkDetectionDevices.size() + 1) * 2000);
            }
            for (int i = 0; i < networkDetectionDevices.size(); i++) {
                ShortcutItem device = networkDetectionDevices.get(i);
                // Replies are handled on this same looper, so none can run before onCreate returns
                // and pendingRequests already holds the full count.
                pendingRequests++;
                AppUtils.requestDevInfo(device.number, handler);
            }
        }
        // Adapters are built once; later reloads swap their devices field and notify instead of
        // creating new adapters.
        hostAdapter = new DeviceOperationAdapter(hostDevices, this, type);
        slaveAdapter = new DeviceOperationAdapter(slaveDevices, this, type);
        cooperationAdapter = new DeviceOperationAdapter(cooperationDevices, this, type);

        String format = getResources().getString(R.string.host_dev, hostDevices.size());
        host_title.setText(R.string.dev_host_title);

        // Slave and cooperation titles embed the current list sizes.
        format = getResources().getString(R.string.slave_watch_info, slaveDevices.size());
        slave_title.setText(format);
        format = getResources().getString(R.string.slave_cooperation_info, cooperationDevices.size());
        slave_cooperation_title.setText(format);
        local_dev_list.setLayoutManager(layoutManager1);
        local_dev_list.setHasFixedSize(true);
        local_dev_list.setAdapter(hostAdapter);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        slave_dev_list.setAdapter(slaveAdapter);
        slave_dev_list.setLayoutManager(layoutManager2);
        slave_dev_list.setHasFixedSize(true);

        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        slave_cooperation_dev_list.setLayoutManager(layoutManager3);
        slave_cooperation_dev_list.setHasFixedSize(true);
        slave_cooperation_dev_list.setAdapter(cooperationAdapter);

        hostAdapter.notifyDataSetChanged();
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager4.setOrientation(LinearLayoutManager.VERTICAL);

        back_iv.setOnClickListener(this);
        refresh_iv.setOnClickListener(this);

        loader = new HostDeviceLoader(this);
        gestureCallback = new HostDeviceCallback(this);

        // Each list gets its own touch listener holding this activity, while all three adapters
        // share gestureCallback as listener.
        local_dev_list.addOnItemTouchListener(new HostDeviceClickListener(this, local_dev_list));
        slave_dev_list.addOnItemTouchListener(new SlaveDeviceClickListener(this, slave_dev_list));
        slave_cooperation_dev_list.addOnItemTouchListener(new CooperationDeviceClickListener(this, slave_cooperation_dev_list));
        hostAdapter.listener = slaveAdapter.listener = cooperationAdapter.listener = gestureCallback;

    }

    /**
     * Delivered on the main thread by EventBus; actions other than the two below are only logged.
     * "lock_refresh" reloads the three lists by bind type, swaps them into the adapters and both
     * shows and hides each empty hint. "update_lock_state" only logs and schedules message 998 in
     * 2000 ms, which starts a new lock-info round.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshViewEvent(final MessageEvent msgEvent) {
        Log.d("---RefreshViewEvent----", "type:" + msgEvent.action);
        if ("lock_refresh".equals(msgEvent.action)) {
            hostDevices = DbManager.queryDevNodesByBindType(1);
            slaveDevices = DbManager.queryDevNodesByBindType(2);
            cooperationDevices = DbManager.queryDevNodesByBindType(3);
            hostAdapter.devices = hostDevices;
            slaveAdapter.devices = slaveDevices;
            cooperationAdapter.devices = cooperationDevices;
            hostAdapter.notifyDataSetChanged();
            slaveAdapter.notifyDataSetChanged();
            cooperationAdapter.notifyDataSetChanged();
            if (hostDevices != null && hostDevices.size() > 0) {
                host_none_tv.setVisibility(View.GONE);
            } else {
                host_none_tv.setVisibility(View.VISIBLE);
            }
            if (slaveDevices != null && slaveDevices.size() > 0) {
                slave_none_tv.setVisibility(View.GONE);
            } else {
                slave_none_tv.setVisibility(View.VISIBLE);
            }
            if (cooperationDevices != null && cooperationDevices.size() > 0) {
                slave_cooperation_tv.setVisibility(View.GONE);
            } else {
                slave_cooperation_tv.setVisibility(View.VISIBLE);
            }
        } else if ("update_lock_state".equals(msgEvent.action)) {
            Log.d("---RefreshViewEvent----", "UPDATE_LOCK_STATE,number:" + msgEvent.extra);
            Log.d("---RefreshViewEvent----", "UPDATE_LOCK_STATE,isLockState:" + msgEvent.flag);
            handler.sendEmptyMessageDelayed(998, 2000L);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 133) {
            // 收到一台设备的网络锁信息
            responseCount++;
            // responseCount is raised before parsing, so a reply that fails to parse or has a
            // non-200 code still moves the round toward completion.
            String message = msg.obj.toString();
            try {
                JSONObject jsonObject = new JSONObject(message);

                // Only a reply with code 200 and non-null message and result is read; each result
                // entry is handled on its own.
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    if (!jsonObject.isNull("message")) {
                        JSONObject msgJSON = jsonObject.getJSONObject("message");
                        if (!msgJSON.isNull("result")) {
                            JSONArray resultJSONArray = msgJSON.getJSONArray("result");
                            for (int i = 0; i < resultJSONArray.length(); i++) {
                                JSONObject itemJSON = resultJSONArray.getJSONObject(i);
                                JSONObject inventoryJSON = itemJSON.getJSONObject("inventory");
                                // Only a tag of "0" marks the device as locked, as STM32Service
                                // reports a locked board ("1" when opened); any other value means
                                // unlocked. A missing key throws JSONException, which skips
                                // the rest of this answer.
                                String lockStateStr = inventoryJSON.getString("tag");
                                String serialno = inventoryJSON.getString("serialno_a");
                                String number = inventoryJSON.getString("contact");
                                String hostId = itemJSON.getString("hostid");
                                Log.e("Util.NETWORK_TAG", "contact:" + number);
                                Log.e("Util.NETWORK_TAG", "lockState:" + lockStateStr);
                                if (number != null) {
                                    // The same boolean goes to both MyApplication and AppUtils,
                                    // and the contact number is then linked to the entry's hostid.
                                    MyApplication.instance.setDeviceLockState(number, lockStateStr.equals("0"));
                                    AppUtils.setDevLockState(number, lockStateStr.equals("0"));
                                    AppUtils.matchDevHostId(number, hostId);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error drops the rest of this reply, keeps entries already stored and
                // still falls through to the completion check.
                e.printStackTrace();
            }
            // 所有请求都已返回时刷新列表
            if (responseCount == pendingRequests) {
                // Clearing every message cancels the pending 999 timeout, so no timeout toast
                // follows a finished round.
                handler.removeCallbacksAndMessages(null);
                hostDevices = DbManager.queryDevNodesByBindType(1);
                slaveDevices = DbManager.queryDevNodesByBindType(2);
                cooperationDevices = DbManager.queryDevNodesByBindType(3);
                hostAdapter.devices = hostDevices;
                slaveAdapter.devices = slaveDevices;
                cooperationAdapter.devices = cooperationDevices;
                hostAdapter.notifyDataSetChanged();
                slaveAdapter.notifyDataSetChanged();
                cooperationAdapter.notifyDataSetChanged();
                dismissLoadingDialog();
                // Here the hints are only revealed for empty lists, never hidden.
                if (hostDevices != null && hostDevices.size() == 0) {
                    host_none_tv.setVisibility(View.VISIBLE);
                }
                if (slaveDevices != null && slaveDevices.size() == 0) {
                    slave_none_tv.setVisibility(View.VISIBLE);
                }
                if (cooperationDevices != null && cooperationDevices.size() == 0) {
                    slave_cooperation_tv.setVisibility(View.VISIBLE);
                }
            }
        } else if (msg.what == 141) {
            Log.e("Util.NETWORK_TAG", "REGET_NETWORK_LOCK");
            ArrayList<ShortcutItem> networkDetectionDevices = DbManager.queryAllDevNodes();
            // Message 141 adds to pendingRequests without resetting responseCount, sets no timeout
            // and shows no dialog.
            for (int i = 0; i < networkDetectionDevices.size(); i++) {
                ShortcutItem device = networkDetectionDevices.get(i);
                pendingRequests++;
                AppUtils.requestDevInfo(device.number, handler);
            }
        } else if (msg.what == 999) {
            // 获取网络锁信息超时
            ToastUtils.showToastResId(getApplicationContext(), R.string.refresh_device_info_timeout_txt);
            // Counters keep their values, so late replies can still finish the round and reload
            // the lists.
            dismissLoadingDialog();
        } else if (msg.what == 998) {
            // 重新获取所有设备的网络锁信息
            pendingRequests = 0;
            responseCount = 0;
            // Counters are zeroed first so only this round's replies are counted; with 0 devices
            // nothing is sent or shown, but 999 still fires after 2000 ms.
            ArrayList<ShortcutItem> networkDetectionDevices = DbManager.queryAllDevNodes();
            if (networkDetectionDevices.size() > 0) {
                showLoadingDialog(getResources().getString(R.string.get_network_lock_info));
            }
            for (int i = 0; i < networkDetectionDevices.size(); i++) {
                ShortcutItem device = networkDetectionDevices.get(i);
                pendingRequests++;
                AppUtils.requestDevInfo(device.number, handler);
            }
            handler.sendEmptyMessageDelayed(999, (networkDetectionDevices.size() + 1) * 2000);
        }
        return false;
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        // Refresh zeroes both counters and sends Stm32Commands.getLockState(); in lock mode it
        // then starts a network round with the same (n + 1) × 2000 ms timeout as onCreate.
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.refresh_iv:
                pendingRequests = 0;
                responseCount = 0;
                Stm32Commands.getLockState();
                if (type == 2) {
                    ArrayList<ShortcutItem> networkDetectionDevices = DbManager.queryAllDevNodes();
                    if (networkDetectionDevices.size() > 0) {
                        showLoadingDialog(getResources().getString(R.string.get_network_lock_info));
                    }
                    for (int i = 0; i < networkDetectionDevices.size(); i++) {
                        ShortcutItem device = networkDetectionDevices.get(i);
                        pendingRequests++;
                        AppUtils.requestDevInfo(device.number, handler);
                    }
                    handler.sendEmptyMessageDelayed(999, (networkDetectionDevices.size() + 1) * 2000);
                }
                showLoadingDialog(getResources().getString(R.string.get_network_lock_info));
                break;
        }
    }

    /**
     * Opens the report page for one device and passes its number under the "number" key.
     */
    public final void startCheckReport(ShortcutItem item) {
        // The device name also goes along under "name".
        Intent reportIntent = new Intent(HostDeviceOperationActivity.this, CheckDevReportActivity.class)
                .putExtra("name", item.name)
                .putExtra("number", item.number);
        startActivity(reportIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops EventBus from delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("landavel_log", "HostDeviceOperationActivity,onStop");
        // Drops every pending message, such as a scheduled 999 timeout or 998 re-fetch, so none
        // runs after the page stops.
        handler.removeCallbacksAndMessages(null);
    }
}
