/*
 * Runs a started Android service that keeps one Paho MQTT connection tied to the account number
 * stored in shared preferences, and reacts to JSON commands exchanged between paired devices.
 * onStartCommand builds the client once through initMqtt, which sets the connect options and a
 * last-will message and then calls reconnect; failures and lost connections go back into
 * reconnect. After each connect the client subscribes to "mqtt" plus its own number, and every
 * message on that topic reaches handleAction, which switches on msgType to update the device
 * database, preferences and application state, publish replies to "mqtt" plus the peer's number,
 * and post EventBus events. Work for the handler's thread, such as toasts, opening the lock and
 * publish timeouts, is sent as numbered Handler messages to handleMessage. The client, ids, topics
 * and running flag are static, so they are shared across service objects until onDestroy resets
 * the client and flag.
 */
package com.landavel.antiobsession.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;

import app.data.AppUtils;
import app.db.DbManager;
import app.event.MessageEvent;
import app.model.Notice;
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.model.TimeSettings;
import app.model.UsageStats;
import app.service.MqttConnectRunnable;
import app.util.DeviceTypeDialogs;
import app.util.DeviceUtils;
import app.util.RuleJsonCodec;
import app.util.ShortcutHelper;
import app.util.Stm32Commands;
import app.util.ToastUtils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : MQTT服务
 */
public class MyMqttService extends Service implements Handler.Callback {
    /**
     * Tag used for all log output written by this service.
     */
    public final String logTag = MyMqttService.class.getSimpleName();

    /**
     * Set to the running service in onStartCommand so other classes can reach publish and the
     * handler; onDestroy does not reset it, so it keeps pointing at the last started service.
     */
    public static MyMqttService instance;

    /**
     * Shared client; it stays null until initMqtt finds a stored account number, and onDestroy
     * sets it back to null after a successful disconnect. publish and reconnect check for null
     * before using it.
     */
    public static MqttAndroidClient mqttClient;
    /**
     * Account number read from the "account"/"number" preference; initMqtt and every successful
     * connect read it again, so it follows the currently stored account.
     */
    public static String mqttId;
    /**
     * Built in initMqtt as "mqtt" + account number + DeviceUtils.generateDeviceId(), so the broker
     * client id carries both the account and the generated device id.
     */
    public static String clientId;
    /**
     * Topic on which messageArrived publishes a fixed receipt payload after each incoming message
     * has been handled.
     */
    public static String messageArrivedTopic = "message_arrived";
    /**
     * This initial value is built while mqttId has not been read yet; initMqtt and the
     * connect-success callback rebuild it as "mqtt" + stored number, for example number 12345
     * gives topic "mqtt12345".
     */
    public static String publishTopic = "mqtt" + mqttId;

    /**
     * Created in initMqtt and reused by every reconnect call, so the will message, credentials,
     * timeout and keep-alive stay the same across retries.
     */
    public MqttConnectOptions connectOptions;
    /**
     * Applied to connectOptions in initMqtt; a user name made only of whitespace makes initMqtt
     * throw before any connect.
     */
    public String userName = "YOUR_MQTT_USERNAME";
    public String password = "YOUR_MQTT_PASSWORD";

    /**
     * Created in onStartCommand on the calling thread's looper with this service as its callback;
     * handleAction and publishWithTimeout post numbered messages to it, so those paths rely on
     * onStartCommand having run first.
     */
    public Handler handler;
    /**
     * Static guard read in onStartCommand so repeated start requests do not build a second client
     * while one exists; onDestroy clears it.
     */
    public static boolean serviceRunning = false;

    /**
     * Binding is not supported: returning null means clients can only start the service, not bind
     * to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Initialises the handler, the static instance and the MQTT client on the first start, or
     * again when the flag is set but no client exists (for example when no account number was
     * stored at the earlier start).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(logTag, "onStartCommand");
        // A start request arriving while the service is running with a client does nothing here;
        // it only reaches the super call below.
        if(serviceRunning && mqttClient != null){
        }else{
            handler = new Handler(Looper.myLooper(), this);
            instance = this;
            try {
                // Any exception from initMqtt, such as the blank-user-name check, is logged and
                // the service is still marked running, so a later start does not retry unless the
                // client is null.
                this.initMqtt();
            } catch (Exception ex) {
                Log.e(logTag, "init error:"+ex);
            }
            serviceRunning = true;
        }
        // Returns the platform default restart mode of Service.onStartCommand, which lets the
        // system recreate the service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e(logTag, "onDestroy");
        // Disconnects before dropping the reference; if disconnect throws, the catch skips the
        // null assignment and the client reference stays set.
        if(mqttClient != null){
            try {
                // 释放客户端并停止MqttService
                mqttClient.disconnect();
                mqttClient = null;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        // The flag is cleared even when disconnect failed, so the next onStartCommand goes through
        // initialisation again and replaces the client.
        serviceRunning = false;

        if (handler != null) {
            // Drops every pending numbered message, including a scheduled 115 publish timeout or a
            // repeating 0 status log, so none of them run after the service is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Reads the account number and, only when it is non-empty, creates the client, sets options
     * and the last will, and starts the first connect through reconnect. With an empty number
     * nothing is created and mqttClient stays as it was.
     */
    public final void initMqtt() {
        // Mode 0 is private mode; the empty default means no account has been stored yet, which
        // the check below treats as "do not connect".
        String id_str = getSharedPreferences("account", 0).getString("number", "");
        mqttId = id_str;
        if (mqttId != null && !mqttId.isEmpty()) {
            Log.e(logTag, "MyMqttService,init:" + mqttId);
            Log.e(logTag, "MyMqttService,mqtt_id.isEmpty:" + mqttId.isEmpty());
            publishTopic = "mqtt" + mqttId;
            clientId = "mqtt" + mqttId + DeviceUtils.generateDeviceId();
            // The broker URI comes from the "mqtt.server.uri" system property when set, otherwise
            // the built-in default; the callback must be set before connecting so losses and
            // arrivals are routed from the first connection.
            mqttClient = new MqttAndroidClient(this, System.getProperty("mqtt.server.uri", "tcp://203.0.113.10:1883"), clientId);
            mqttClient.setCallback(this.mqttCallback);
            // 连接参数
            this.connectOptions = new MqttConnectOptions();
            // A clean session means the broker keeps no subscriptions between connections, which
            // is why the connect-success callback subscribes again after every connect.
            this.connectOptions.setCleanSession(true);
            // Paho takes both values in seconds: give up a connect attempt after 10 seconds, send
            // a keep-alive ping at most every 60 seconds of silence.
            this.connectOptions.setConnectionTimeout(10);
            this.connectOptions.setKeepAliveInterval(60);
            // 设置用户名,空白用户名不合法
            if (userName != null && userName.trim().equals("")) {
                throw new IllegalArgumentException();
            }
            this.connectOptions.setUserName(userName);
            // 设置密码,String转Char[]
            this.connectOptions.setPassword(password.toCharArray());

            boolean doConnect = true;
            // Last-will payload: if the connection drops without a clean disconnect, the broker
            // publishes {"terminal_uid":"<clientId>"} with QoS 2, not retained, on this device's
            // own topic.
            String message = "{\"terminal_uid\":\"" + clientId + "\"}";
            String topic = publishTopic;
            Integer qos = 2;
            Boolean retained = false;
            if ((!message.equals("") || (!topic.equals("")))) {
                try {
                    // If setWill rejects the topic or payload, the error is sent to the same
                    // listener used for connect failures, whose onFailure calls reconnect; so a
                    // connect attempt still follows, only the direct call below is skipped.
                    this.connectOptions.setWill(topic, message.getBytes(), qos.intValue(), retained.booleanValue());
                } catch (Exception e) {
                    Log.i(logTag, "Exception Occured", e);
                    doConnect = false;
                    iMqttActionListener.onFailure(null, e);
                }
            }
            if (doConnect) {
                reconnect();
            }
        }
    }

    /**
     * Connects only when a client exists and is not already connected; it checks the active
     * network first and either connects asynchronously or schedules a retry, and is called from
     * initMqtt, from connect failures and from connection loss.
     */
    public final void reconnect()
    {
        if ((mqttClient != null) && (!mqttClient.isConnected())) {

            //判断网络是否已经连接好
            boolean isConnect = true;
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = connectivityManager.getActiveNetworkInfo();
            // With no active network, or one reported as unavailable, no connect is attempted;
            // instead an MqttConnectRunnable for this service is posted to run after 3000 ms.
            if (net == null || !net.isAvailable()){
                isConnect = false;
                Log.i(logTag, "没有可用网络");
                /*没有可用网络的时候，延迟3秒再尝试重连*/
                Handler handler = new Handler();
                handler.postDelayed(new MqttConnectRunnable(this), 3000);
            }else{
                String name = net.getTypeName();
                Log.i(logTag, "当前网络名称：" + name);
            }
            if(isConnect){
                try {
                    //连接MQTT服务器,成功与失败在iMqttActionListener回调中处理
                    mqttClient.connect(connectOptions, null, iMqttActionListener);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Listener for connect attempts, also called directly by initMqtt with a null token when
     * setWill fails. onFailure retries at once through reconnect, so the only wait between
     * attempts is the 3-second delay used when no network is active.
     */
    public IMqttActionListener iMqttActionListener = new IMqttActionListener()
    {
        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            // 连接失败
            throwable.printStackTrace();
            Log.i(logTag, "连接失败 ");
            reconnect();
        }

        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            Log.i(logTag, "连接成功 ");
            try {
                Log.i(logTag, "PUBLISH_TOPIC：" + MyMqttService.publishTopic);
                // Rereads the number so the subscription follows the account stored now, not the
                // one used at init; an empty number returns without subscribing, leaving the
                // client connected but deaf.
                String mqtt_id = AppUtils.getPrefString(getApplicationContext(), "account", "number");
                MyMqttService.mqttId = mqtt_id;

                if(MyMqttService.mqttId == null || MyMqttService.mqttId.isEmpty()){
                    return;
                }

                Log.e(logTag, "MyMqttService,init:" + mqttId);
                Log.e(logTag, "MyMqttService,mqtt_id.isEmpty:" + mqttId.isEmpty());

                publishTopic = "mqtt" + mqttId;
                if (MyMqttService.mqttClient != null) {
                    // Subscribes with QoS 2 to "mqtt" + own number, the topic peers publish to;
                    // this is needed after every connect because the clean session drops earlier
                    // subscriptions.
                    MyMqttService.mqttClient.subscribe(MyMqttService.publishTopic, 2);
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Parses the payload as one JSON object and dispatches on its "msgType" string; a missing or
     * unknown type does nothing. A payload that is not JSON, or a getString/getBoolean on a
     * missing key, throws JSONException, which messageArrived catches and logs. Replies go through
     * publish to "mqtt" + the peer's number.
     */
    public final void handleAction(MqttMessage message) throws JSONException
    {
        JSONObject json = new JSONObject(message.toString());

        String msgType = null;
        if (!json.isNull("msgType")) {
            msgType = json.getString("msgType");
        }
        // This device's own account number, used as its identity in acknowledgements and to look
        // up its own device record.
        String number = this.getSharedPreferences("account", Activity.MODE_PRIVATE).getString("number", "");
        Log.e(logTag, "doAction:" + msgType);
        // ruleData: a peer pushes scene rules. The peer's number is taken from "sender" as the
        // text between the first "(" and the first ")", so sender "Tab(12345)" gives reply topic
        // "mqtt12345".
        if ((msgType != null) && (msgType.equals("ruleData")))
        {
            ArrayList<ShortcutConfig> rules = RuleJsonCodec.parseSceneList(message.toString());
            String senderName = "";
            if (!json.isNull("sender")) {
                senderName = json.getString("sender");
            }
            // When the STM32 link has no output endpoint, the rules are not applied: a toast is
            // shown and an ack with result code 1 is returned to the sender.
            if(STM32Service.instance.outEndpoint == null){
                ToastUtils.showToastResId(getApplicationContext(), R.string.smt32_connect_error);
                int index1 = senderName.indexOf("(");
                int index2 = senderName.indexOf(")");
                String sender = senderName.substring(index1 + 1, index2);
                String topic = "mqtt" + sender;
                String messageText = RuleJsonCodec.buildSetRuleAck(DeviceUtils.generateDeviceId(), 1, number).toString();
                this.publish(topic, messageText);
            }
            else{
                // Rules are only compared and stored when "modifyTime" is present; without it the
                // branch goes straight to the device-info upload below.
                if(!json.isNull("modifyTime")){
                    ShortcutItem devItem = AppUtils.findDevByNumber(number);
                    if(devItem != null) {
                        // The "bModify" and "bSend" flags from the message are copied onto the
                        // in-memory record of this device when it exists.
                        if(!json.isNull("bModify")){
                            devItem.modify = json.getBoolean("bModify");
                        }
                        if(!json.isNull("bSend")){
                            boolean sendRule = json.getBoolean("bSend");
                            if(sendRule != devItem.sendRule){
                                devItem.sendRule = sendRule;
                            }
                        }
                    }
                    String modifyTime = json.getString("modifyTime");
                    String senderMacAddr;

                    // Becomes true when the rule list is empty or contains a scene whose mode
                    // equals the scene_lose_lock_setting_txt string; with isTabletDevice it
                    // decides between saving the rules now (ack 3) or handing them to the UI
                    // through a set_scene_data event (ack 2).
                    boolean flag_has_main_countdown = false;
                    if(rules == null || rules.size() == 0){
                        flag_has_main_countdown = true;
                    }
                    for(int i =0; i< rules.size();i++){
                        ShortcutConfig item = rules.get(i);

                        if(item.mode.equals(getApplicationContext().getResources().getString(R.string.scene_lose_lock_setting_txt))){
                            flag_has_main_countdown = true;
                            break;
                        }
                    }
                    // modifyTime works as a version stamp: equal to the last stored stamp means
                    // the same rules again, so only ack 3 is sent; a different stamp is stored and
                    // the rules are applied.
                    if(modifyTime != null){
                        String lastModifyTime;
                        // The last stamp comes from this device's record when found, otherwise
                        // from the "scene"/"scene_time" preference.
                        if(devItem != null) {
                            lastModifyTime = devItem.modifyTime;
                        } else {
                            lastModifyTime = AppUtils.getPrefString(this, "scene", "scene_time");
                        }
                        // A null last stamp marks the first rules received as a slave; the new
                        // stamp is stored in the preference and on the device record before the
                        // rules are handled.
                        if (lastModifyTime == null) { // 第一次成从机
                            AppUtils.putPrefString(this, "scene", "scene_time", modifyTime);
                            devItem.modifyTime = modifyTime;

                            senderMacAddr = senderName.substring(senderName.indexOf("(") + 1, senderName.indexOf(")"));
                            // Saves the rules and the stamp at once and acks with code 3 to "mqtt"
                            // + sender number whether or not saving succeeded.
                            if(MyApplication.instance.isTabletDevice() || flag_has_main_countdown) {
                                RuleJsonCodec.saveRules(this, rules, devItem);
                                DbManager.updateDevModifyTime(devItem.getId(), modifyTime);
                                /*无论是否更新成功，都返回已接收到的消息*/
                                senderMacAddr = "mqtt" + senderMacAddr;
                                String messageText = RuleJsonCodec.buildSetRuleAck(DeviceUtils.generateDeviceId(), 3, number).toString();
                                this.publish(senderMacAddr, messageText);
                            }else{
                                // The ack with code 2 and the set_scene_data event are only sent
                                // when the application holds at least one device; otherwise no
                                // reply is published.
                                if(MyApplication.getInstance().getDevices() != null && MyApplication.getInstance().getDevices().size() > 0){
                                    /*无论是否更新成功，都返回已接收到的消息*/
                                    senderMacAddr = "mqtt" + senderMacAddr;
                                    String messageText = RuleJsonCodec.buildSetRuleAck(DeviceUtils.generateDeviceId(), 2, number).toString();
                                    this.publish(senderMacAddr, messageText);
                                    EventBus eventBus = EventBus.getDefault();
                                    MessageEvent event = new MessageEvent(senderName, "set_scene_data", rules, devItem);
                                    eventBus.post(event);
                                }
                            }
                        } else {
                            // Same stamp as last time: nothing is saved and the sender gets ack
                            // code 3 again, so a repeated push is simply confirmed.
                            if (lastModifyTime.equals(modifyTime)) {
                                int index1 = senderName.indexOf("(");
                                int index2 = senderName.indexOf(")");
                                String sender = senderName.substring(index1 + 1, index2);
                                String topic = "mqtt" + sender;
                                String messageText = RuleJsonCodec.buildSetRuleAck(DeviceUtils.generateDeviceId(), 3, number).toString();
                                this.publish(topic, messageText);
                            } else {
                                // The new stamp is stored before the rules are handled, so a later
                                // repeat of this same push only receives an ack.
                                AppUtils.putPrefString(this, "scene", "scene_time", modifyTime);
                                if(devItem != null) {
                                    devItem.setModifyTime(modifyTime);
                                }

                                senderMacAddr = senderName.substring(senderName.indexOf("(") + 1, senderName.indexOf(")"));

                                // Same choice as the first-time path: tablet devices or rule sets
                                // containing the lose-lock scene are saved directly with ack 3;
                                // otherwise ack 2 and a set_scene_data event for the UI.
                                if(MyApplication.getInstance().isTabletDevice() || flag_has_main_countdown) {
                                    RuleJsonCodec.saveRules(this, rules, devItem);
                                    if(devItem != null) {
                                        DbManager.updateDevModifyTime(devItem.getId(), modifyTime);
                                    }

                                    /*无论是否更新成功，都返回已接收到的消息*/
                                    senderMacAddr = "mqtt" + senderMacAddr;
                                    String messageText = RuleJsonCodec.buildSetRuleAck(DeviceUtils.generateDeviceId(), 3, number).toString();
                                    this.publish(senderMacAddr, messageText);
                                }else{
                                    /*Slave尚未配置首次倒计时规则前，返回收到规则数据标志请立即配置规则*/
                                    if(MyApplication.getInstance().getDevices() != null && MyApplication.getInstance().getDevices().size() > 0){
                                        /*无论是否更新成功，都返回已接收到的消息*/
                                        senderMacAddr = "mqtt" + senderMacAddr;
                                        String messageText = RuleJsonCodec.buildSetRuleAck(DeviceUtils.generateDeviceId(), 2, number).toString();
                                        this.publish(senderMacAddr, messageText);
                                        EventBus eventBus = EventBus.getDefault();
                                        MessageEvent event = new MessageEvent(senderName, "set_scene_data", rules, devItem);
                                        eventBus.post(event);
                                    }
                                }
                            }
                        }
                    }
                }
                // After any ruleData handled with a live endpoint, the device list is uploaded via
                // AppUtils.updateDevInfo with the host id, user name, device-list JSON, "1" or "0"
                // for countEnabled and the device type, passing this service's handler.
                try {
                    AppUtils.updateDevInfo(
                            AppUtils.getPrefString(getApplicationContext(), "account", "host_id"),
                            MyApplication.instance.userName,
                            RuleJsonCodec.buildDeviceListJson().toString(),
                            (MyApplication.instance.countEnabled)? "1":"0",
                            MyApplication.getInstance().getDevType(),
                            handler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ((msgType != null ) && msgType.equals("openLock")) {
            // openLock: when "state" is true, message 111 is queued so Stm32Commands.openLock runs
            // on the handler's thread. The openLockAck with result true is sent to the default
            // device's topic regardless of "state", and nothing is sent when no default device
            // exists.
            if ((!json.isNull("state")) && json.getBoolean("state")) {
                Message msg = this.handler.obtainMessage(111);
                msg.obj = message.toString();
                this.handler.sendMessage(msg);
            }
            ShortcutItem devInfo = AppUtils.findDefaultDev();
            if(devInfo == null){
                return;
            }
            String topic = "mqtt" + devInfo.number;
            JSONObject reply = new JSONObject();
            reply.put("msgType", "openLockAck");
            reply.put("result", true);
            String devMsg = reply.toString();
            this.publish(topic, devMsg);
        }else if ((msgType != null) && (msgType.equals("setDevice"))) {
            JSONObject devices = null;
            if (!json.isNull("dev"))
                devices = json.getJSONObject("dev");

            String topic;
            String devMsg;
            String senderNumber = AppUtils.getPrefString(getApplicationContext(), "account", "number");
            if ((devices != null) && (devices.toString() != null))
            {
                // devList is the incoming list, allDevList0 the rows already stored;
                // is_sender_number_exists records whether this device's own number appears in the
                // incoming list.
                ArrayList<ShortcutItem> devList = RuleJsonCodec.parseDeviceList(devices.toString());
                ArrayList<ShortcutItem> allDevList0 = DbManager.queryAllDevNodes();
                boolean is_sender_number_exists = false;

                Log.d(logTag, "praseHostDevJsonData,devList.size:"+devList.size());

                // With stored devices present, only rows whose number also appears in the incoming
                // list are updated field by field; incoming devices that are not stored yet are
                // not inserted in this path.
                if(allDevList0.size() > 0){
                    for(int i =0; i< allDevList0.size(); i++){
                        ShortcutItem oldDev = allDevList0.get(i);
                        for(int j =0; j<devList.size(); j++){
                            ShortcutItem devInfo = devList.get(j);
                            if(devInfo.number.equals(oldDev.number)){
                                // When the matched row is this device's own number, its bind type
                                // becomes the stored dev_type and the application device type, and
                                // the role dialog is dismissed.
                                if((number != null) && (number.equals(oldDev.getNumber()))){
                                    AppUtils.putPrefInt(this, "account", "dev_type", devInfo.getBindType());
                                    MyApplication.getInstance().setDevType(devInfo.getBindType());
                                    DeviceTypeDialogs.dismissDeviceTypeDialog();//加载到主机角色，dismiss对话框
                                    is_sender_number_exists = true;
                                }
                                oldDev.setBindType(devInfo.getBindType());
                                oldDev.setName(devInfo.getName());
                                oldDev.setAvatar(devInfo.getAvatar());
                                oldDev.setHwCode(devInfo.getHwCode());
                                oldDev.setModify(devInfo.isModify());
                                oldDev.setSendRule(devInfo.isSendRule());

                                DbManager.updateDevNode(oldDev);
                            }
                        }
                    }
                    MyApplication.instance.reloadDevices();
                }else{
                    // With no stored devices, entries with bind type 1 or with this device's own
                    // number are inserted, added to the application list, and given default
                    // shortcut rules and scene info.
                    for(int j =0 ; j< devList.size();j++){
                        ShortcutItem devInfo = devList.get(j);
                        Log.d("acme_log", "praseHostDevJsonData,devInfo.getBind_type:"+devInfo.bindType);
                        Log.d("acme_log", "praseHostDevJsonData,devInfo.getNumber:"+devInfo.number);
                        Log.d("acme_log", "praseHostDevJsonData,number:"+number);

                        if((devInfo.bindType == 1 ) || ((number != null) && (number.equals(devInfo.number)))) {
                            DbManager.insertDevNode(devInfo);
                            MyApplication.instance.addDevice(devInfo);

                            ShortcutHelper.initDefaultShortcutRules(getApplicationContext(), devInfo.number);
                            MyApplication.instance.makeDevSceneInfo(devInfo.name);
                        }
                        if((number != null) && (number.equals(devInfo.number))) {
                            is_sender_number_exists = true;
                            // If the application user name is set and differs from the hardware
                            // code of this device's entry, the device was bound by a different
                            // host: all device data is deleted, toast 112 is queued, and the
                            // method returns before the device_change event, reload and
                            // setDeviceAck.
                            if(!(MyApplication.getInstance().getUserName().isEmpty())) {
                                if (!(MyApplication.getInstance().getUserName().equals(devInfo.getHwCode()))) {
                                    /*更换主机,从机删除上份主机所有数据*/
                                    DbManager.deleteAllDevData();

                                    Message msg = this.handler.obtainMessage(112);
                                    msg.obj = message.toString();
                                    this.handler.sendMessage(msg);
                                    return;
                                }
                            }
                            AppUtils.putPrefInt(this, "account", "dev_type", devInfo.getBindType());
                            MyApplication.getInstance().setDevType(devInfo.getBindType());
                            DeviceTypeDialogs.dismissDeviceTypeDialog();//加载到主机角色，dismiss对话框

                            // Bind type 2: default shortcut rows are deleted and reloaded, the
                            // time limits and warn time of the scene_shortcut_key_setting_txt
                            // scene are set to 0, and the default rule data is saved and uploaded
                            // under the host id.
                            if(devInfo.getBindType() == 2) {
                                DbManager.deleteAllShortcutsByNumber("default");

                                DbManager.queryRules("default");
                                ShortcutConfig shortcutItem = RuleJsonCodec.findSceneByName(MyApplication.getInstance().getSceneList("default"), getApplicationContext().getResources().getString(R.string.scene_shortcut_key_setting_txt));
                                if(shortcutItem != null) {
                                    TimeSettings timeSettings = shortcutItem.getTimeSettings();
                                    if(timeSettings != null){
                                        timeSettings.setLongLimit(0);
                                        timeSettings.setShortLimit(0);
                                        timeSettings.setWarnTime(0);
                                    }
                                }
                                try {
                                    DbManager.updateRuleData("default", RuleJsonCodec.sceneListToJson(this, MyApplication.getInstance().getSceneList("default")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String set_mqtt_json_data = null;
                                try {
                                    set_mqtt_json_data = RuleJsonCodec.buildDefaultDeviceJson().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String devId = AppUtils.getPrefString(this, "account", "host_id");

                                if(devId != null) {
                                    AppUtils.updateDefaultDevData(devId, set_mqtt_json_data, null);
                                }
                            }else{
                                // Any other bind type: default rules are created if missing, and
                                // the same shortcut-key scene parsed from the first stored rule
                                // body gets long and short limits of 10 and a warn time of 15
                                // before the default list is saved and uploaded.
                                ArrayList<Notice> all_shortcuts = DbManager.queryRules("default");
                                ShortcutHelper.initDefaultShortcutRules(getApplicationContext(), "default");

                                // When no default rules existed before initDefaultShortcutRules,
                                // they are queried again so the rules it just created are read.
                                if(all_shortcuts.size() == 0){
                                    all_shortcuts = DbManager.queryRules("default");
                                }
                                String scene_rule_json_data = null;
                                if(all_shortcuts.size() > 0) {
                                    scene_rule_json_data = all_shortcuts.get(0).getBody();
                                }

                                try {
                                    ShortcutConfig shortcutItem = RuleJsonCodec.findSceneByName(RuleJsonCodec.parseSceneList(scene_rule_json_data), getApplicationContext().getResources().getString(R.string.scene_shortcut_key_setting_txt));
                                    if(shortcutItem != null) {
                                        TimeSettings timeSettings = shortcutItem.getTimeSettings();
                                        if(timeSettings != null){
                                            timeSettings.setLongLimit(10);
                                            timeSettings.setShortLimit(10);
                                            timeSettings.setWarnTime(15);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    DbManager.updateRuleData("default", RuleJsonCodec.sceneListToJson(this, MyApplication.getInstance().getSceneList("default")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String set_mqtt_json_data = null;
                                try {
                                    set_mqtt_json_data = RuleJsonCodec.buildDefaultDeviceJson().toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String devId = AppUtils.getPrefString(this, "account", "host_id");

                                if(devId != null) {
                                    AppUtils.updateDefaultDevData(devId, set_mqtt_json_data, null);
                                }
                            }
                        }
                    }

                    // Every first-time sync ends with a device_change event so listeners reload
                    // the device list.
                    EventBus eventBus = EventBus.getDefault();
                    MessageEvent event = new MessageEvent("device_change");
                    eventBus.post(event);
                }

                // This device's own number missing from the host's list means it was unbound:
                // device data and its rules are deleted, counting time is cleared, dev_type is
                // reset to 0, user info on the server is cleared, the STM32 broadcast is
                // unregistered and toast 117 is queued.
                if(!is_sender_number_exists){
                    /*被非法解绑,删除所有设备以及从机配置规则*/
                    AppUtils.findDevByNumber(number);
                    DbManager.deleteAllDevData();
                    DbManager.deleteAllShortcutsByNumber(number);
                    MyApplication.instance.clearCountUserTime();
                    AppUtils.putPrefInt(this, "account", "dev_type", 0);
                    MyApplication.instance.setDevType(0);
                    String devId = MyMqttService.this.getSharedPreferences("account", Activity.MODE_PRIVATE).getString("host_id", "");
                    AppUtils.updateUserInfo(devId, "", null);
                    Stm32Commands.unregisterBroadcast();

                    Message msg = this.handler.obtainMessage(117);
                    msg.obj = message.toString();
                    this.handler.sendMessage(msg);
                }

                // After any sync through "dev", the first-run dialog is requested via a
                // show_first_dialog event and the application flag.
                EventBus eventBus = EventBus.getDefault();
                MessageEvent event = new MessageEvent("show_first_dialog");
                eventBus.post(event);
                MyApplication.instance.showFirstDialog = true;
            }
            else
            {
                // No "dev" in the message: the default device row is removed from the database and
                // from the application list, and server-side user info is cleared for the host id.
                Log.e(logTag, "主机解绑");
                ShortcutItem oldDev = AppUtils.findDefaultDev();
                if(oldDev != null){
                    DbManager.deleteDevNode(oldDev.id);

                    ArrayList<ShortcutItem> allDevices = MyApplication.instance.devices;
                    if(allDevices != null) {
                        allDevices.remove(oldDev);
                    }

                    EventBus eventBus = EventBus.getDefault();
                    MessageEvent event = new MessageEvent("show_first_dialog");
                    eventBus.post(event);
                    MyApplication.instance.showFirstDialog = true;
                }

                String devId = this.getSharedPreferences("account", Activity.MODE_PRIVATE).getString("host_id", "");
                AppUtils.updateUserInfo(devId, "", null);
            }
            // Reloads the in-memory device list after either branch so it matches the database.
            MyApplication.instance.reloadDevices();

            // Confirms with setDeviceAck carrying this device's own number to "mqtt" + the number
            // from the message; with no "number" key no ack is sent.
            if (!json.isNull("number")) {
                String devNumber = json.getString("number");
                if(devNumber == null){
                    return;
                }
                topic = "mqtt" + devNumber;
                JSONObject reply = new JSONObject();
                reply.put("msgType", "setDeviceAck");
                reply.put("number", senderNumber);
                devMsg = reply.toString();
                this.publish(topic, devMsg);
            }
        } else if ((msgType != null) && (msgType.equals("getDevice"))) {

            // getDevice: replies with a setDevice message holding the full device list, so the
            // requester runs the setDevice branch above with this device's list.
            String senderNumber = AppUtils.getPrefString(getApplicationContext(), "account", "number");
            JSONObject reply = new JSONObject();
            reply.put("dev", RuleJsonCodec.buildDeviceListJson());
            reply.put("msgType", "setDevice");
            reply.put("number", senderNumber);
            if (!json.isNull("number")) {
                this.publish("mqtt" + json.getString("number"), reply.toString());
            }

        } else if ((msgType != null) && msgType.equals("unbindDevice")) {
            // unbindDevice is only handled when this device's type is 1; other types ignore it and
            // wait for a message from that device.
            if (MyApplication.instance.devType != 1) {
                //非主机，等待主机消息
            } else {
                if (json.isNull("number")) {
                    return;
                }
                String devNumber = json.getString("number");
                if(devNumber == null) return;

                Log.d("acme_db", "deleteOneDevDataByNumber,name:"+devNumber);
                // Removes the row from the "t_dev" table directly, then removes the device from
                // the application list, uploads the shortened list and posts a refresh event.
                DbManager.db.delete("t_dev", "number=?", new String[]{devNumber});
                ShortcutItem devInfo = AppUtils.findDevByNumber(devNumber);
                MyApplication.instance.removeDevice(devInfo);

                String devId = this.getSharedPreferences("account", Activity.MODE_PRIVATE).getString("host_id", "");

                AppUtils.updateDevInfo(devId, MyApplication.instance.userName,
                        RuleJsonCodec.buildDeviceListJson().toString(),
                        (MyApplication.instance.countEnabled)? "1":"0",
                        MyApplication.instance.devType, MyApplication.instance.handler);

                EventBus eventBus = EventBus.getDefault();
                MessageEvent event = new MessageEvent("refresh");
                eventBus.post(event);
            }
        } else if ((msgType != null) && (msgType.equals("getReport"))) {
            // getReport: replies with setReport containing this device's number and usage
            // statistics built from MyApplication.appState.
            if (!json.isNull("number")) {
                String senderNumber = AppUtils.getPrefString(getApplicationContext(), "account", "number");
                String sender = json.getString("number");
                String topic = "mqtt" + sender;
                JSONObject reply = new JSONObject();
                UsageStats count = MyApplication.instance.appState;
                reply.put("number", senderNumber);
                reply.put("report", RuleJsonCodec.buildStatisticsJson(count));
                reply.put("msgType", "setReport");
                String devMsg = reply.toString();
                this.publish(topic, devMsg);
            }
        } else if ((msgType != null) && (msgType.equals("setReport"))) {
            // setReport: the report string is forwarded unchanged to the UI in a set_report event.
            if (!json.isNull("report")) {
                String report_data = json.getString("report");
                if(report_data == null) return;

                EventBus eventBus = EventBus.getDefault();
                MessageEvent event = new MessageEvent("set_report", report_data);
                eventBus.post(event);
            }
        } else if ((msgType != null) && (msgType.equals("setLockStatus"))) {

            // setLockStatus: replies with setLockStatusAck carrying this device's number and its
            // countEnabled flag as "state".
            if (!json.isNull("number")) {
                String sender = json.getString("number");
                String senderNumber = AppUtils.getPrefString(getApplicationContext(), "account", "number");

                if(sender == null) return;
                String topic = "mqtt" + sender;
                JSONObject reply = new JSONObject();
                reply.put("number", senderNumber);
                reply.put("state", MyApplication.instance.countEnabled);
                reply.put("msgType", "setLockStatusAck");
                String devMsg = reply.toString();
                this.publish(topic, devMsg);
            }
        } else if ((msgType != null) && (msgType.equals("setLockStatusAck"))) {
            if (!json.isNull("number")) {
                json.getString("number");

                if (!json.isNull("state")) {
                    json.getBoolean("state");
                }
            }
        } else if ((msgType != null) && (msgType.equals("setRuleDataAck"))) {
            /*设置规则反馈*/
            String locPhoneId = DeviceUtils.generateDeviceId();
            String phoneId = null;
            int result = 0;

            if (!json.isNull("phoneId")) {
                phoneId = json.getString("phoneId");
            }
            if (!json.isNull("result")) {
                result = json.getInt("result");
            }
            String number0 = null;
            if (!json.isNull("number")) {
                number0 = json.getString("number");
            }

            Log.e(logTag, "MQTT_SET_RULE_DATA_ACK,locPhoneId:"+locPhoneId);
            Log.e(logTag, "MQTT_SET_RULE_DATA_ACK,phoneId:"+phoneId);

            if(result != 0){
                ShortcutItem devInfo = AppUtils.findDevByNumber(number0);
                if(devInfo != null) {
                    devInfo.setSendRule(true);
                    DbManager.updateDevNode(devInfo);
                    try {
                        AppUtils.updateDevInfo(
                                AppUtils.getPrefString(getApplicationContext(), "account", "host_id"),
                                MyApplication.getInstance().getUserName(),
                                RuleJsonCodec.buildDeviceListJson().toString(),
                                (MyApplication.getInstance().isCountEnabled())? "1":"0",
                                MyApplication.getInstance().getDevType(),
                                handler);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only acks whose phoneId differs from this phone's id reach case 114 with the result
            // in arg1, which cancels the 15-second timeout and shows the matching toast.
            if((phoneId != null) && (!phoneId.equals(locPhoneId)))
            {
                Message msg = this.handler.obtainMessage(114);
                msg.obj = message.toString();
                msg.arg1 = result;
                this.handler.sendMessage(msg);
            }
        } else if (msgType != null && msgType.equals("setRuleDataSelf")) {
            /*设置规则自己*/
            String locPhoneId = DeviceUtils.generateDeviceId();
            String phoneId = null;
            if(!json.isNull("phoneId")) {
                phoneId = json.getString("phoneId");
            }
            Log.e(logTag, "MQTT_SET_RULE_DATA_SELF,locPhoneId:"+locPhoneId);
            Log.e(logTag, "MQTT_SET_RULE_DATA_SELF,phoneId:"+phoneId);

            if((phoneId != null) && (!phoneId.equals(locPhoneId))) {
                ArrayList<ShortcutConfig> rules = RuleJsonCodec.parseSceneList(message.toString());
                if (!json.isNull("sender")) {
                    json.getString("sender");
                }

                if(!json.isNull("modifyTime")){
                    ShortcutItem devInfo = AppUtils.findDevByNumber(number);
                    if(devInfo != null){
                        if(!json.isNull("bModify")){
                            devInfo.setModify(json.getBoolean("bModify"));
                        }
                    }

                    String modifyTime = json.getString("modifyTime");
                    if(modifyTime != null){
                        String curTimeStamp = AppUtils.getPrefString(getApplicationContext(), "scene", "scene_time");
                        // Rules are saved only when the stored scene_time differs from
                        // "modifyTime" or is missing, so a repeated push is not saved twice.
                        if(curTimeStamp == null || !curTimeStamp.equals(modifyTime)) {
                            AppUtils.putPrefString(this, "scene", "scene_time", modifyTime);
                            RuleJsonCodec.saveRules(this, rules, devInfo);
                        }
                    }
                }
                /*通知设备页面刷新配置规则*/
                EventBus eventBus = EventBus.getDefault();
                MessageEvent event = new MessageEvent("refresh_dev");
                eventBus.post(event);

                // An ack with result code 0 is published on this account's own topic, which every
                // client logged in with the same number subscribes to.
                String sh_number = AppUtils.getPrefString(this, "account", "number");
                String topic = "mqtt" + sh_number;
                String messageText0 = RuleJsonCodec.buildSetRuleAck(DeviceUtils.generateDeviceId(), 0, number).toString();
                this.publish(topic, messageText0);
            }
        } else if ((msgType != null) && msgType.equals("changePhone")) {
            // changePhone: both keys are required, since getString throws when either is missing.
            // The device row and all shortcut rows are renamed from the old number to the new one,
            // the list is reloaded and uploaded, and refresh plus refresh_dev events are posted.
            String orgNumber = json.getString("orgNumber");
            String newNumber = json.getString("newNumber");

            ShortcutItem devInfo = AppUtils.findDevByNumber(orgNumber);

            Log.e(logTag, "devInfo :"+(devInfo == null ? null : devInfo.number));
            DbManager.updateDevNumber(orgNumber, newNumber);
            DbManager.resetAllShortcutNumbers(orgNumber, newNumber);
            MyApplication.instance.reloadDevices();

            String devId = AppUtils.getPrefString(getApplicationContext(), "account", "host_id");
            AppUtils.changePhoneNumberUpdate(devId, RuleJsonCodec.buildDeviceListJson().toString(), RuleJsonCodec.buildAllDevicesJson().toString(), null, handler);

            EventBus eventBus = EventBus.getDefault();
            MessageEvent event = new MessageEvent("refresh");
            eventBus.post(event);

            event = new MessageEvent("refresh_dev");
            eventBus.post(event);
        } else if ((msgType != null) && msgType.equals(116)) {
            Message devMsg = handler.obtainMessage(116);
            devMsg.obj = message.toString();
            handler.sendMessage(devMsg);
        }else if ((msgType != null) && msgType.equals("setDeviceAck")) {
            // setDeviceAck: only posts device_change so listeners reload the device list.
            Log.e(logTag, "received MQTT_SET_DEVICE_ACK");

            EventBus eventBus = EventBus.getDefault();
            MessageEvent event = new MessageEvent("device_change");
            eventBus.post(event);
        } else if ((msgType != null) && msgType.equals("request")) {
            Log.e(logTag, "received MQTT_REQUEST");
            // request: replies to "mqtt" + the sender's number with the message built by
            // RuleJsonCodec.buildRequestAck from this device's number.
            if (!json.isNull("number")) {
                String sender = json.getString("number");
                String topic = "mqtt" + sender;
                String senderNumber = AppUtils.getPrefString(getApplicationContext(), "account", "number");
                JSONObject reply = RuleJsonCodec.buildRequestAck(senderNumber);

                String devMsg = reply.toString();
                this.publish(topic, devMsg);
            }
        }else if ((msgType != null) && msgType.equals("requestAck")) {
            Log.e(logTag, "received MQTT_REQUEST");

            EventBus eventBus = EventBus.getDefault();
            MessageEvent event = new MessageEvent("phone_change");
            eventBus.post(event);
        } else if ((msgType != null) && msgType.equals("openLockAck")) {
            Log.e(logTag, "received MQTT_OPEN_LOCK_ACK");
            boolean state = false;
            // openLockAck: the "result" flag, false when absent, is posted with this device's
            // number in an update_lock_state event.
            if(!json.isNull("result")) {
                state = json.getBoolean("result");
            }
            EventBus eventBus = EventBus.getDefault();
            MessageEvent event = new MessageEvent("update_lock_state", number, state);
            eventBus.post(event);
        }
    }

    /**
     * Paho callbacks: delivery completion is ignored, a lost connection goes straight to
     * reconnect, and each arriving message is handled and then acknowledged on the message_arrived
     * topic.
     */
    public MqttCallback mqttCallback = new MqttCallback()
    {
        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
        }

        // 连接断开后重连
        @Override
        public void connectionLost(Throwable throwable) {
            Log.i(logTag, "连接断开 ");
            reconnect();
        }

        // topic订阅的消息会在这里收到
        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) {
            try {
                // A JSONException from handling is logged and the receipt below is still
                // published, so the receipt only signals arrival, not successful handling.
                handleAction(mqttMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String messageArrived = messageArrivedTopic;
            try {
                // Publishes the fixed text "message arrived" with QoS 2, not retained, on
                // messageArrivedTopic after every incoming message.
                mqttClient.publish(messageArrived, "message arrived".getBytes(), 2, false);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Publishes with QoS 2, not retained; when the client is null the message is dropped without
     * notice, and publish errors are only logged.
     */
    public void publish(String topic, String messageText) {

        try {
            if(mqttClient != null) {
                mqttClient.publish(topic, messageText.getBytes(), 2, false);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same publish as above; with needTimeOut it also schedules message 115 after 15000 ms, which
     * case 114 removes when a matching ack arrives first. Both cases read MyApplication.lastNumber
     * to know which device to mark.
     */
    public void publishWithTimeout(String topic, String messageText, boolean needTimeOut)
    {

        try {
            if(mqttClient != null) {
                mqttClient.publish(topic, messageText.getBytes(), 2, false);
            }
            if(needTimeOut) {
                this.handler.sendEmptyMessageDelayed(115, 15000);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs numbered work on the handler's thread and always returns false, so the Handler also
     * calls its own handleMessage, which does nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.e(logTag, "msg:" + msg.what);
        switch(msg.what) {
            // Once a 0 message is sent, this case logs the connection state and reposts itself
            // every 3000 ms until onDestroy removes pending messages.
            case 0:
                Log.e(logTag, "mqttAndroidClient,isConnected:"+mqttClient.isConnected());
                handler.sendEmptyMessageDelayed(0, 3000);
                break;
            case 3:
                System.out.println(msg.obj.toString());
                Log.e(logTag, "收到消息:" + msg.obj.toString());
                List<Activity> activities = MyApplication.instance.activities;
                // The "rule message received" toast only appears when no activity is open and the
                // device type is 3.
                if(activities != null && activities.size() <= 0 && MyApplication.instance.devType == 3) {
                    Toast.makeText(getApplicationContext(), "收到规则消息！", Toast.LENGTH_SHORT).show();
                }
                break;
            case 111:
                Stm32Commands.openLock();
                break;
            case 112:
                ToastUtils.showToastResId(this, R.string.bind_dev_hw_code_not_same_info);
                break;
            case 113:
                try {
                    // Treats msg.obj as an MqttMessage and runs it through handleAction on the
                    // handler's thread; the callers shown put strings in obj, not MqttMessage
                    // objects.
                    handleAction((MqttMessage) msg.obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 114:
                {
                    // 规则数据反馈,取消发布超时
                    handler.removeMessages(115);
                    // Result codes: 0 shows "received", 3 shows "slave received", 1 shows an
                    // error, 2 shows "not confirmed", and any other value only cancels the
                    // timeout.
                    int result = msg.arg1;
                    if (result == 0) {
                        ToastUtils.showToastResId(getApplicationContext(), R.string.user_received_rule_data_ack);
                        break;
                    }
                    if (result == 3) {
                        ToastUtils.showToastResId(getApplicationContext(), R.string.user_slave_received_rule_data_ack);
                        break;
                    }
                    if (result != 1 && result != 2) {
                        break;
                    }
                    if (result == 1) {
                        ToastUtils.showToastResId(getApplicationContext(), R.string.user_received_rule_data_ack_error);
                    } else {
                        ToastUtils.showToastResId(getApplicationContext(), R.string.user_received_rule_data_not_confirm_ack);
                    }

                    // For results 1 and 2, the device last sent rules (lastNumber) is marked as
                    // having rules sent, saved and uploaded, then lastNumber is cleared so a later
                    // timeout or ack finds nothing to mark.
                    String macAddress = MyApplication.instance.lastNumber;
                    if(macAddress != null) {
                        ShortcutItem devItem = AppUtils.findDevByNumber(macAddress);
                        if (devItem != null) {
                            devItem.sendRule = true;
                            DbManager.updateDevNode(devItem);
                            try {
                                AppUtils.updateDevInfo(
                                        AppUtils.getPrefString(getApplicationContext(), "account", "host_id"),
                                        MyApplication.instance.userName,
                                        RuleJsonCodec.buildDeviceListJson().toString(),
                                        (MyApplication.instance.countEnabled)? "1":"0",
                                        MyApplication.instance.devType,
                                        handler);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        MyApplication.instance.lastNumber = null;
                    }
                }
                break;
            case 115:
                {
                    // 发布消息超时
                    String macAddress = MyApplication.instance.lastNumber;
                    if(macAddress != null) {
                        ShortcutItem devItem = AppUtils.findDevByNumber(macAddress);
                        if (devItem != null) {
                            devItem.sendRule = true;
                            DbManager.updateDevNode(devItem);
                            try {
                                AppUtils.updateDevInfo(
                                        AppUtils.getPrefString(getApplicationContext(), "account", "host_id"),
                                        MyApplication.instance.userName,
                                        RuleJsonCodec.buildDeviceListJson().toString(),
                                        (MyApplication.instance.countEnabled)? "1":"0",
                                        MyApplication.instance.devType,
                                        handler);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        MyApplication.instance.lastNumber = null;
                    }

                    ToastUtils.showToastResId(getApplicationContext(), R.string.user_received_rule_data_ack_fail);
                }
                break;
            case 117:
                ToastUtils.showToastResId(this, R.string.unbind_device_and_unrededit_dev_info);
                break;
            case 1012:
                {
                    // Result of a phone-number change: a "message" object containing "result"
                    // means success, a "message" object without it means failure, no "message" key
                    // shows nothing, and non-JSON text is only logged.
                    String messageText = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(messageText);
                        if (!json.isNull("message")) {
                            if(!json.getJSONObject("message").isNull("result")){
                                ToastUtils.showToastResId(this, R.string.input_update_new_number_ok_txt);
                            } else {
                                ToastUtils.showToastResId(this, R.string.input_update_new_number_error_txt);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1013:
                // Shows the number-change error toast without inspecting the message.
                ToastUtils.showToastResId(this, R.string.input_update_new_number_error_txt);
                break;
            default:
                break;
        }

        return false;
    }
}
