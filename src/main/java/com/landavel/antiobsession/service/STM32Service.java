/*
 * Runs a started Android service that talks to a USB board over two bulk endpoints and turns the
 * board's reports into app state, events and dialogs. onStartCommand builds the main-thread
 * Handler and then searches for the device. Once USB permission is held, initUsb opens the device
 * and starts UsbMessageThread, which posts each 28-byte frame to that Handler. The Handler
 * switches on the frame's first byte, updates MyApplication, posts EventBus events and sends
 * follow-up commands through Stm32Commands. Outgoing bytes go through sendDataToDevice, which pads
 * them to 64 bytes and schedules resends on failure. Firmware images are sent in rounds, each
 * confirmed by an MD5 reply, with a 30-second heartbeat running beside this.
 */
package com.landavel.antiobsession.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;

import app.data.AppUtils;
import app.db.DbManager;
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.model.ShortcutRecord;
import app.event.IntPair;
import app.event.MessageEvent;
import app.callback.Request;
import app.service.OtaUpdateRunnable;
import app.util.CommonUtils;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.HexUtil;
import app.util.MessageLogger;
import app.util.ShortcutHelper;
import app.util.Stm32Commands;
import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Holds the USB handles, retry flags and firmware-update progress as public fields. The static
 * helpers below, Stm32Commands and OtaUpdateRunnable read and change them directly, so the Handler
 * thread, the reader thread and the update thread all share this state.
 */
public class STM32Service extends Service {

    /**
     * Assigned on the first onStartCommand, before searchUsbDevice runs. initUsb passes it to
     * Stm32Commands.sendData, so it must already be set when the first connection opens.
     */
    public static STM32Service instance;
    /**
     * Goes up by one on every heartbeat run, including runs that skip sending. Nothing in this
     * class resets it.
     */
    public static int heartbeatTicks;
    /**
     * Set true by a frame of type 2 and reset to false by initUsb on a new connection. While it is
     * true, the hardware-code reply (type 1) and the time reply (type 20) skip their follow-up
     * queries.
     */
    public static boolean otaMode;

    /**
     * Fetched in searchUsbDevice on every search. searchUsbDevice returns early if the lookup
     * yields null.
     */
    public UsbManager usbManager;
    /**
     * Chosen by searchUsbDevice or by the permission receiver. The receiver only fills it while it
     * is still null, so a second grant broadcast does not reopen the device.
     */
    public UsbDevice usbDevice;
    public UsbInterface usbInterface;
    public UsbDeviceConnection usbConnection;
    /**
     * Last bulk OUT endpoint found by initUsb. While it is null, the heartbeat sends nothing,
     * later onStartCommand calls search again, and sendDataToDevice rejects most commands.
     */
    public UsbEndpoint outEndpoint;
    /**
     * Last bulk IN endpoint found by initUsb. It is handed to the reader thread when that thread
     * is created.
     */
    public UsbEndpoint inEndpoint;

    /**
     * Created at most once by initUsb while it is null, and interrupted in onDestroy.
     */
    public UsbMessageThread msgThread;
    /**
     * Built in onStartCommand on the first start, with the looper of the thread running
     * onStartCommand, which for a Service is the main thread. It must exist before initUsb starts
     * the reader thread, because every frame is posted to it.
     */
    public Handler handler;
    /**
     * Whole firmware image read from AppUtils.readOtaFile when the board reports it is ready.
     * sendOtaRound slices it into rounds.
     */
    public byte[] otaData;

    /**
     * Guards the one-time setup in onStartCommand. onDestroy clears it, so a later start repeats
     * the setup.
     */
    public boolean running = false;

    /**
     * 0 until initUsb starts the reader thread, then 1. onDestroy only releases the interface and
     * interrupts the thread when it is above 0, so a service that never connected does not touch
     * the null connection.
     */
    public byte msgThreadState = 0;
    /**
     * Index of the USB interface to claim. It starts at 2 and drops to 1 when the device reports
     * exactly two interfaces. For example, a count of 2 gives getInterface(1) and a count of 3
     * gives getInterface(2). The decrement is stored in the field, so it stays 1 for later
     * connections.
     */
    public int interfaceIndex = 2;

    //发送OTA升级数据到STM32
    private static final int OTA_PACKET_LEN = 10240;
    public int otaWriteCount = 0;              //每轮升级要发送的数据包数量
    public int otaWriteRound = 0;              //第几轮发送
    public String otaMd5 = null;               //data文件的校验
    /**
     * Set when a frame of type 1 arrives. The delayed WHAT_GET_BOOTLOADER_VERSION message asks for
     * the version again only while this is still false.
     */
    public boolean versionReceived = false;
    /**
     * Byte length of the round being sent. sendOtaRound sets it before slicing and uses it for the
     * slice, the MD5 and the write count.
     */
    public int otaPacketLen = 0;
    /**
     * Number of rounds in one update. The board tags round replies 1 to 4 while otaWriteRound
     * counts 0 to 3, and sendOtaRound stops once otaWriteRound reaches this value.
     */
    public int otaRoundCount = 4;

    /**
     * Makes sure only one heartbeat chain is started. Frames of type 20 and type 19 (state 1)
     * start the chain only while this is false, then set it.
     */
    public boolean sendingHeart = false;

    /**
     * Read when an interference reply (type 9) arrives. While it is false, each such reply also
     * sends the open-heart command.
     */
    public boolean interferenceReady = false;
    /**
     * Set by activation replies (type 19) with state 3 or 4. Once it is true, the delayed
     * WHAT_GET_ACTIVE_STATE message no longer queries the registration state.
     */
    public boolean shortcutReady = false;
    /**
     * Set when the board reports it is ready for data (type 15, bytes 1 and 5). The single delayed
     * WHAT_OTA_UPDATE retry only resends the start command while this is false.
     */
    public boolean otaStarted = false;

    /**
     * False until a frame of type 10 arrives. Until then, the WHAT_LOCK_TIMEOUT loop sends
     * setHeartFrequency every 3 seconds.
     */
    public boolean lockFlagTimeout = false;

    /**
     * Thread running OtaUpdateRunnable for the current round. sendOtaRound interrupts and replaces
     * any live one, and a failed MD5 reply interrupts and clears it.
     */
    public Thread otaThread = null;

    /**
     * Copy of the last 64-byte buffer that failed to send. resendFailData compares against it to
     * resend an identical command only once, and a successful write zeroes it.
     */
    public byte[] lastSentData = new byte[64];

    /**
     * Receives the reply to usbManager.requestPermission from searchUsbDevice. It opens the device
     * only when permission was granted, the extra device is present and no device is held yet. The
     * synchronized block locks this receiver object, not the service.
     */
    public BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.e("acme_SMT32","onReceive,action:"+action);
            if ("com.android.example.USB_PERMISSION".equals(action))                //用户已允许获取USB 权限
            {
                synchronized (this)
                {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    Log.e("acme_SMT32","onReceive,device:"+device);
                    Log.e("acme_SMT32","onReceive,permission:"+ intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                    {
                        if (device != null && usbDevice == null)
                        {
                            usbDevice = device;
                            initUsb();
                        }
                    }
                }
            }
        }
    };

    /**
     * No-arg Handler bound to the looper of the thread that constructs the service. It carries
     * only the heartbeat runnable here, and onDestroy and the heartbeat start both clear it with
     * removeCallbacksAndMessages(null).
     */
    public Handler heartHandler = new Handler();

    /**
     * Reposts itself 30000 ms after each run whether or not it sent anything, so once started it
     * runs until onDestroy clears heartHandler. It skips the send while there is no OUT endpoint,
     * while firmware data is being written, or while the heartbeat is paused in MyApplication.
     */
    public Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            heartbeatTicks++;
            if(outEndpoint!=null&&!MyApplication.instance.otaWriting&&!MyApplication.instance.heartPaused){
                Stm32Commands.sendHeart();
            }
            heartHandler.postDelayed(this,30000);
        }
    };

    /**
     * 128 hex characters, which is the hex text of a 64-byte buffer whose first byte is 0x02 and
     * whose other bytes are zero. resendFailData lets this exact buffer be rescheduled even when
     * it matches the previous failure.
     */
    public String emptyCommand = "02000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";

    /**
     * Failed writes since the last success. sendDataToDevice resets it to 0 on any successful
     * transfer.
     */
    public int resendCount = 0;

    /**
     * Message codes for handler. The 1000-range codes are delayed retries or queued commands, 2000
     * is a resend, 6000 is a dialog, and 0x1234 carries a frame read by UsbMessageThread.
     */
    private static final int WHAT_GET_LOCK_STATE = 1000;
    private static final int WHAT_SYNC_TIME = 1001;
    private static final int WHAT_SEND_BUFFER_DATA = 1002;
    private static final int WHAT_GET_LOST_STATE = 1003;
    private static final int WHAT_UPDATE_EXTRA = 1004;
    private static final int WHAT_READ_PHONE_ID = 1005;
    private static final int WHAT_GET_ACTIVE_STATE = 1006;
    private static final int WHAT_OTA_UPDATE = 1007;
    private static final int WHAT_LOCK_TIMEOUT = 1008;
    private static final int WHAT_RESEND_DATA = 2000;
    private static final int WHAT_SHOW_MESSAGE = 6000;
    private static final int WHAT_IS_TESTING_BOARD = 0xFE;
    private static final int WHAT_GET_BOOTLOADER_VERSION = 0xFF;
    private static final int WHAT_HANDLE_RECIEVED_MESSAGE = 0x1234;

    /**
     * Sends the round numbered otaWriteRound. If every round is done, it clears otaWriting, which
     * lets the heartbeat send again, and returns. Otherwise it copies that round's bytes, keeps
     * their MD5 hex for the later round-complete reply, and counts the 60-byte writes the round
     * needs. It then starts a new OtaUpdateRunnable thread on the copied slice. The frame handler
     * calls it again after each MD5 reply with a fourth byte of 0.
     */
    public static void sendOtaRound(STM32Service service){

        Log.e("acme_SMT32", "第 "+service.otaWriteRound+" 轮数据传输");
        // With otaRoundCount of 4, this is reached after the reply to round index 3 bumps
        // otaWriteRound to 4.
        if(service.otaWriteRound>=service.otaRoundCount){
            if(MyApplication.instance.otaWriting){
                MyApplication.instance.otaWriting = false;
            }
            return;
        }

        // Each round carries at most OTA_PACKET_LEN bytes. A file shorter than one packet is sent
        // whole in every round: 5000 bytes gives otaPacketLen 5000 and 84 writes. In the final round (index
        // otaRoundCount-1) the length is whatever remains after the earlier rounds. For example, a
        // 35000-byte file leaves 35000 - 3*10240 = 4280 bytes. A round that would start at or past
        // the file's end sends it whole too, and one that reaches its end carries what remains.
        int offset = service.otaWriteRound*OTA_PACKET_LEN;
        service.otaPacketLen = OTA_PACKET_LEN;
        if(OTA_PACKET_LEN>(service.otaData.length)||offset>=service.otaData.length){
            offset = 0;
            service.otaPacketLen = service.otaData.length;
        }else if(service.otaWriteRound==service.otaRoundCount-1||offset+OTA_PACKET_LEN>service.otaData.length){
            int lastLen = service.otaData.length - offset;
            service.otaPacketLen = lastLen;
        }
        // The slice is a separate copy, so the writer thread and the MD5 both see exactly
        // otaPacketLen bytes starting at offset.
        byte[] roundData = new byte[service.otaPacketLen];
        System.arraycopy(service.otaData,offset,roundData,0,service.otaPacketLen);
        // Stored in the shared field because the MD5 is sent back later, from the Handler thread,
        // once the board reports the round has been received.
        service.otaMd5 = AppUtils.md5Hex(roundData);
        // Ceiling of otaPacketLen / 60. A full 10240-byte round gives 170 whole writes plus 40
        // bytes left over, so 171 writes.
        service.otaWriteCount = (service.otaPacketLen)/60+(((service.otaPacketLen)%60)>0?1:0);
        Log.e("acme_SMT32","升级writeOtaCount,"+service.otaWriteCount+",len:"+service.otaPacketLen);
        Log.e("acme_SMT32","data,md5:" + service.otaMd5);
        Log.e("acme_SMT32","data,md5:" + HexUtil.fromHexString(service.otaMd5).length);
        Log.e("acme_SMT32","data,md5:" + HexUtil.fromHexString(service.otaMd5).toString());
        Log.e("acme_SMT32","data,writeOtaTime:" + service.otaWriteRound);
        //开启写数据线程
        if(service.otaThread!=null&&service.otaThread.isAlive()){
            service.otaThread.interrupt();
            service.otaThread = null;
        }
        service.otaThread = new Thread(new OtaUpdateRunnable(service,roundData));
        service.otaThread.start();
    }

    /**
     * Queues a WHAT_SHOW_MESSAGE message so the dialog is shown by the Handler thread. It can be
     * called from any thread that holds the service. The extra argument is not put into the
     * bundle, and msg3 is stored as null.
     */
    public static void postShowMessage(STM32Service service, String title, String content, String extra){
        Message message = service.handler.obtainMessage(WHAT_SHOW_MESSAGE);
        Bundle bundle = new Bundle();
        bundle.putCharSequence("msg1", title);
        bundle.putCharSequence("msg2", content);
        bundle.putCharSequence("msg3", null);
        message.setData(bundle);
        service.handler.sendMessage(message);
    }

    /**
     * Opens usbDevice, claims the chosen interface and records the last bulk OUT and last bulk IN
     * endpoints. On the first successful open it starts the reader thread, resets the app's
     * board-check flags and sends the first command. It returns early without a connection or
     * interface, and does nothing when usbDevice is null. Both searchUsbDevice and the permission
     * receiver call it.
     */
    public void initUsb()
    {
        Log.e("acme_SMT32","get_usb_info,mydevice:"+usbDevice);
        if (usbDevice != null)
        {
            usbConnection = usbManager.openDevice(usbDevice);
            if (usbConnection == null)
            {
                System.out.println("mydevice.getInterfaceCount()");
                return;
            } else
                System.out.println("mydevice.getInterfaceCount() = " + usbDevice.getInterfaceCount());

            // Keeps the index inside the interface range for two-interface devices. With a count
            // of 2, index 2 would be past the end.
            if (usbDevice.getInterfaceCount() == interfaceIndex)
            {
                interfaceIndex--;
            }

            usbInterface = usbDevice.getInterface(interfaceIndex);
            System.out.println("mydevice.getInterface = " + usbInterface);
            if (usbInterface == null)
            {
                return;
            }
            // The force flag asks Android to detach any kernel driver bound to the interface so
            // this app can use its endpoints.
            usbConnection.claimInterface(usbInterface, true);
            int count = usbInterface.getEndpointCount();
            UsbEndpoint ep;
            if (count >= 1)
            {
                System.out.println("interface count : " + count);
                // Every endpoint is checked against both directions. When a direction has several
                // bulk endpoints, the one with the highest index wins.
                for (int i = 0; i < count; i++)
                {
                    ep = usbInterface.getEndpoint(i);
                    //看属于哪一个点 Bulk端点
                    Log.e("acme_SMT32","get_usb_info,ep.getType():"+ep.getType());
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
                    {
                        if (ep.getDirection() == UsbConstants.USB_DIR_OUT)
                        {
                            outEndpoint = ep;
                        }
                    }
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK)
                    {
                        if (ep.getDirection() == UsbConstants.USB_DIR_IN)
                        {
                            inEndpoint = ep;
                        }
                    }
                }

                //将出入事件在子线程中进行监听
                Log.e("acme_SMT32","usb_Msg_Thread:"+msgThread);
                    // The reader thread is created once. A later initUsb call while a thread
                    // exists skips the flag resets and the first command.
                    if (msgThread == null)
                    {
                        msgThread = new UsbMessageThread(usbConnection,inEndpoint,handler);
                        msgThread.start();
                        msgThreadState = 1;

                        // These flags are cleared so the board checks driven by later replies run
                        // again for this connection.
                        MyApplication.instance.usbAttached = true;
                        MyApplication.instance.boardChecked = false;
                        MyApplication.instance.interfereChecked = false;
                        MyApplication.instance.lockChecked = false;
                        MyApplication.instance.lostChecked = false;
                        otaMode = false;
                        versionReceived = false;

                        Log.d("acme_SMT32","checkOtaUpdrateState");
                        // The first byte 15 lets this command pass sendDataToDevice even without
                        // an OUT endpoint. A frame of type 15 with bytes 0x02 and 0x07 is handled
                        // below: a fourth byte of 1 starts the update path, and 0 asks for the
                        // version.
                        Stm32Commands.sendData(instance,new byte[]{15, 1, 7});
                    }

            }
        }
    }

    /**
     * Returns null. Its one call in the frame handler ignores the result.
     */
    public static Request getDeviceInfo(STM32Service service){
        return null;
    }

    /**
     * The static accessors below read or write the fields of the given service (or the static
     * otaMode), and each setter returns the value it stored. The frame handler goes through them
     * instead of touching the fields directly.
     */
    public static boolean isOtaModeEnabled(){
        return otaMode;
    }

    public static byte[] getOtaData(STM32Service service){ return service.otaData; }

    public static byte[] setOtaData(STM32Service service, byte[] data){ return service.otaData = data;}

    public static boolean setOtaModeEnabled(boolean on){ return otaMode = on; }

    public static Thread getOtaUpdateThread(STM32Service service){ return service.otaThread; }

    /**
     * Clears otaThread no matter which thread is passed and returns null.
     */
    public static Thread clearOtaUpdateThread(STM32Service service, Thread thread){
        service.otaThread = null;
        return null;
    }

    public static boolean isInterferenceReady(STM32Service service){ return service.interferenceReady; }

    public static boolean setInterferenceReady(STM32Service service, boolean bool){ return service.interferenceReady = bool; }

    public static boolean isShortcutReady(STM32Service service){ return service.shortcutReady; }

    public static boolean setShortcutReady(STM32Service service, boolean bool){ return service.shortcutReady = bool; }

    public static boolean isVersionReceived(STM32Service service){ return service.versionReceived; }

    public static boolean setVersionReceived(STM32Service service, boolean bool){ return service.versionReceived = bool; }

    public static boolean isSendingHeart(STM32Service service){ return service.sendingHeart; }

    public static boolean setSendingHeart(STM32Service service, boolean bool){ return service.sendingHeart = bool; }

    public static Handler getHeartHandler(STM32Service service){ return service.heartHandler; }

    public static Runnable getHeartbeatRunnable(STM32Service service){ return service.heartbeatRunnable; }

    public static boolean isLockFlagTimeout(STM32Service service){ return service.lockFlagTimeout; }

    public static boolean setLockFlagTimeout(STM32Service service, boolean bool){ return service.lockFlagTimeout = bool; }

    public static int setOtaWriteRound(STM32Service service, int round){ return service.otaWriteRound = round; }

    /**
     * Post-increment, so it returns the round before the bump. For example, with round 2 it
     * returns 2 and leaves 3.
     */
    public static int increaseOtaWriteRound(STM32Service service){ return service.otaWriteRound++; }

    public static boolean isOtaStarted(STM32Service service){ return service.otaStarted; }

    public static boolean setOtaStarted(STM32Service service, boolean bool){ return service.otaStarted = bool; }

    /**
     * Schedules one delayed retry of a failed 64-byte write. The counter is bumped first, so
     * failures 1 to 4 since the last success can schedule a retry and the fifth and later ones do
     * not. A buffer equal to the previous failed one is not rescheduled, unless it is
     * emptyCommand. The retry arrives 500 ms later as WHAT_RESEND_DATA and goes back through
     * sendDataToDevice, which may call this again.
     */
    public final void resendFailData(byte[] buffer){
        Log.e("acme_SMT32","resendFailData,buffer:"+HexUtil.toHexString(buffer));
        Log.e("acme_SMT32","resendFailData,resendBuffer:"+HexUtil.toHexString(lastSentData));

        resendCount++;
        if(resendCount>=5){
           return;
        }
        // Both sides are compared as hex text. An identical command that already failed once is
        // dropped here, so each distinct command gets one delayed resend.
        if(HexUtil.toHexString(buffer).equals(HexUtil.toHexString(lastSentData))&&!emptyCommand.equals(HexUtil.toHexString(buffer))){
            Log.e("acme_SMT32","resendFailData,相同指令只重发一次");
            return;
        }
        // Copies exactly 64 bytes, matching the padded buffer that sendDataToDevice passes in.
        System.arraycopy(buffer,0,lastSentData,0,64);
        Message message = handler.obtainMessage(WHAT_RESEND_DATA);
        message.obj = buffer;
        handler.sendMessageDelayed(message,500);
    }

    /**
     * Writes up to 64 bytes to the OUT endpoint. The method is synchronized, so heartbeats,
     * Handler commands and the update thread cannot interleave transfers. It returns false,
     * without writing, if the data is longer than 64 bytes or there is no connection. If the OUT
     * endpoint is missing and the first byte is neither 2 nor 15, it posts board_error and returns
     * false. A negative transfer result logs, schedules a resend and returns false. Any
     * non-negative result counts as success and clears the retry state.
     */
    public synchronized boolean sendDataToDevice(byte[] data){

        Log.e("acme_SMT32", "sendDataToSMT32,数据:" + HexUtil.toHexString(data));
        try {
            // Each outgoing command is appended to the app log file first. A failure to write the
            // log is only reported and does not stop the send.
            AppUtils.saveLog(getApplicationContext(),"sendDataToSMT32,发送数据:"+HexUtil.toHexString(data));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("acme_log","save log error");
        }
        if(outEndpoint == null&&data[0]!=2&&data[0]!=15){
            EventBus.getDefault().post(new MessageEvent("board_error"));
            return false;
        }
        int dataLen = data.length;
        if (dataLen > 64)
        {
            Log.e("acme_SMT32", "数据长度超出！");
            return false;
        }

        if(usbConnection == null) {
            Log.e("acme_SMT32","发送数据失败：connection = null");
            return false;
        }

        // Every transfer is a full 64-byte packet. For example, the 3 bytes {15, 1, 7} go out
        // followed by 61 zero bytes.
        byte[] buffer = new byte[64];
        Arrays.fill(buffer, (byte) 0);
        System.arraycopy(data, 0, buffer, 0, dataLen);
        // Uses a 300 ms timeout, and the call blocks the current thread until the transfer ends or
        // the timeout passes.
        int wLen = usbConnection.bulkTransfer(outEndpoint, buffer, buffer.length, 300);
        if(wLen<0){
            Log.e("acme_SMT32","sendDataToSMT32,发送数据失败："+wLen);
            try {
                AppUtils.saveLog(getApplicationContext(),"sendDataToSMT32,发送失败数据:"+HexUtil.toHexString(data));
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("acme_log","save log error");
            }
            resendFailData(buffer);

            return false;
        }else{
            // A success ends the retry sequence. Zeroing lastSentData lets the same command be
            // resent again after a future failure.
            resendCount = 0;
            Arrays.fill(lastSentData,(byte)0);
        }

        return true;
    }

    /**
     * Looks for the board among attached USB devices, then opens it if permission is already held,
     * or asks for permission with pi. The reply goes to usbPermissionReceiver, which calls
     * initUsb. The first device matching both IDs is taken. If usbDevice was already set and
     * nothing matches, the old device stays set, so the restart path in onStartCommand clears it
     * before calling this.
     */
    public final void searchUsbDevice(PendingIntent pi){
        Log.d("acme_SMT32", "start search USB device.");
        String searchResult = new String();
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (usbManager == null)
            return;
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values())
        {
            Log.d("acme_SMT32","device.getVendorId():"+device.getVendorId());
            Log.d("acme_SMT32","device.getProductId():"+device.getProductId());
            if (device.getVendorId() == 0 && device.getProductId() == 0)
            {
                usbDevice = device;
                searchResult = String.format(" STM32 OTG设备成功连接", device.getVendorId(), device.getProductId());
                break;
            }
        }

        // No matching device leaves the service running with no connection. A later onStartCommand
        // call searches again because outEndpoint is still null.
        if (usbDevice == null) {
            Log.e("acme_SMT32","get_usb_info,未找到STM32设备");
            return;
        }

        Log.e("acme_SMT32","get_usb_info,usbManager.hasPermission(mydevice):"+usbManager.hasPermission(usbDevice));
        Log.e("acme_SMT32","get_usb_info,mydevice:"+usbDevice.toString());
        if (usbManager.hasPermission(usbDevice))
        {
            initUsb();
        } else
        {
            Log.e("acme_SMT32","requestPermission");
            usbManager.requestPermission(usbDevice, pi);
        }
    }

    /**
     * Binding is not supported, and the service is used only through startService.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Marks the service stopped, releases the claimed interface and interrupts the reader thread.
     * It then unregisters the permission receiver and drops pending heartbeats. The reader loop
     * checks its interrupt flag between 200 ms reads, so it ends shortly after this.
     */
    @Override
    public void onDestroy() {
        Log.e("acme_log", "STM32Service call onDestroy...");

        running = false;
        // Only after initUsb has started the reader thread are usbConnection, usbInterface and
        // msgThread known to be set.
        if(msgThreadState>0){
            usbConnection.releaseInterface(usbInterface);
            msgThread.interrupt();
        }
        try {
            if (usbPermissionReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, hence the catch. Nulling the field makes a repeated call skip it.
                unregisterReceiver(usbPermissionReceiver);
                usbPermissionReceiver = null;
            }
        }catch(Exception e){
            Log.e("acme_log","onDestroy,e:"+e);
        }
        heartHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * On the first start it records instance, registers the permission receiver, builds the frame
     * Handler and searches for the board. On later starts it only searches again if no OUT
     * endpoint was found, so a board plugged in later can still be picked up. Each start command
     * runs on the main thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("acme_SMT32", "STM32Service,call onStartCommand...isRunning:"+running);
        if (running == false) {
            instance = this;
            running = true;

            Intent intent2 = new Intent("com.android.example.USB_PERMISSION");
            // The same action string is used for the PendingIntent and the receiver filter, so the
            // permission result is delivered to usbPermissionReceiver.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent2, 0);
            IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
            registerReceiver(usbPermissionReceiver, filter);

            // Dispatches every message by its what code and returns after handling it. Codes 1000
            // to 1008 and 2000 re-issue commands or retries, 6000 shows a dialog, and 0x1234
            // decodes a board frame. Running on the main thread lets it show dialogs and touch
            // MyApplication state without locks against itself.
            handler = new Handler(){
                @Override
                @SuppressLint("HandlerLeak")
                public void handleMessage(Message msg) {
                    Log.d("acme_SMT32","msg.what:"+msg.what);
                    if(msg.what==WHAT_IS_TESTING_BOARD){
                        DeviceUtils.setBoardInterference(true);
                        return;
                    }

                    // Scheduled 3 seconds after the type 15 reply asks for the version. It asks
                    // again only if no type 1 frame has arrived in between, and it does not
                    // schedule itself again.
                    if(msg.what==WHAT_GET_BOOTLOADER_VERSION){
                        Log.d("acme_SMT32","bGetVersion："+STM32Service.isVersionReceived(STM32Service.this));
                        if(!STM32Service.isVersionReceived(STM32Service.this))
                            Stm32Commands.getVersion();
                        return;
                    }

                    if(msg.what==WHAT_GET_LOCK_STATE){
                        Stm32Commands.getLockState();
                        return;
                    }

                    if(msg.what==WHAT_SYNC_TIME){
                        Stm32Commands.syncTime();
                        return;
                    }

                    // Writes queued bytes from the Handler thread, so their transfer is ordered
                    // with the other Handler work.
                    if(msg.what==WHAT_SEND_BUFFER_DATA){
                        sendDataToDevice((byte[])msg.obj);
                        return;
                    }

                    if(msg.what==WHAT_GET_LOST_STATE){
                        Stm32Commands.getLostLockState();
                        return;
                    }

                    if(msg.what==WHAT_READ_PHONE_ID){
                        Stm32Commands.readPhoneId();
                        return;
                    }

                    if(msg.what==WHAT_SHOW_MESSAGE){
                        Bundle data = msg.getData();
                        String title = data.getString("msg1");
                        String content = data.getString("msg2");
                        String extra = data.getString("msg3");
                        DialogUtils.showDialogWithButtons(getApplicationContext(),title,content,extra);
                        return;
                    }

                    // Scheduled 3 seconds after a hardware-code reply. It queries the registration
                    // state once more only while shortcutReady has not been set by an activation
                    // reply.
                    if(msg.what==WHAT_GET_ACTIVE_STATE){
                        if(!STM32Service.isShortcutReady(STM32Service.this))
                            Stm32Commands.getBroadRegisterState();
                        return;
                    }

                    // The single retry of the update start, sent 3 seconds after the first start
                    // command. It is skipped if the board has already reported ready, and it does
                    // not reschedule itself.
                    if(msg.what==WHAT_OTA_UPDATE){
                        if(!STM32Service.isOtaStarted(STM32Service.this))
                            Stm32Commands.startOtaUpdate();
                        return;
                    }

                    // Repeats setHeartFrequency every 3 seconds until a type 10 frame sets
                    // lockFlagTimeout and removes the pending message. It is first scheduled 4
                    // seconds after a lock-state frame (type 7).
                    if(msg.what==WHAT_LOCK_TIMEOUT){
                        if(!STM32Service.isLockFlagTimeout(STM32Service.this)){
                            Stm32Commands.setHeartFrequency();
                            handler.sendEmptyMessageDelayed(WHAT_LOCK_TIMEOUT,3000);
                        }
                        return;
                    }

                    // Delayed retry from resendFailData. If it fails again with the same bytes,
                    // resendFailData will not schedule another one.
                    if(msg.what==WHAT_RESEND_DATA){
                        sendDataToDevice((byte[])msg.obj);
                        return;
                    }

                    // Scheduled 1 second after a registered activation reply. It looks up the
                    // shortcut item for the stored account number. If that item's list contains
                    // the key-setting entry, it parses the subtitle and description of its scene
                    // config as date-times and sends them as the rule time. Any missing piece ends
                    // it quietly.
                    if(msg.what==WHAT_UPDATE_EXTRA){
                        String account = AppUtils.getPrefString(getApplicationContext(),"account","number");
                        ShortcutItem shortcutItem = AppUtils.findDevByNumber(account);
                        if(shortcutItem!=null&&shortcutItem.getItems()!=null){
                            if(shortcutItem.getItems().contains(getApplicationContext().getResources().getString(R.string.scene_shortcut_key_setting_txt))){
                                ShortcutConfig shortcutBoardConfig = MyApplication.getInstance().getSceneData(shortcutItem.getName(),getApplicationContext().getResources().getString(R.string.scene_shortcut_key_setting_txt));
                                if(shortcutBoardConfig!=null){
                                    Stm32Commands.setRuleTime(CommonUtils.parseDateTime(shortcutBoardConfig.getSubtitle()),CommonUtils.parseDateTime(shortcutBoardConfig.getDescription()));
                                }
                            }
                        }
                        return;
                    }

                    // 收到STM32上报的数据帧
                    if(msg.what==WHAT_HANDLE_RECIEVED_MESSAGE){
                        // Only a placeholder. It is replaced by the array carried in msg.obj,
                        // which the reader thread cloned for this message.
                        byte[] dataFrame = new byte[28];
                        STM32Service.getDeviceInfo(STM32Service.this);
                        try {
                            dataFrame = (byte[])msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Every received frame is appended to the app log before it is
                            // interpreted.
                            AppUtils.saveLog(getApplicationContext(),"sendDataToSMT32,收到数据:"+HexUtil.toHexString(dataFrame));
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("acme_log","save log error");
                        }
                        switch (dataFrame[0])
                        {
                            // Type 1: sets versionReceived. A length byte of 2 means a version:
                            // bytes 1, 2, 1, 3 become "1.3", and the hardware code is requested
                            // next. Any other length is a hardware code taken from the bytes after
                            // the length. Its hex text is stored as the user name and posted as
                            // get_hdcode, and outside update mode the registration state is
                            // queried now and again 3 seconds later.
                            case 1: {
                                STM32Service.setVersionReceived(STM32Service.this,true);
                                int otaVersionLen = dataFrame[1];
                                if(otaVersionLen==0x02){
                                    int major = dataFrame[2];
                                    int minor = dataFrame[3];
                                    String versionStr = ""+major+"."+minor;
                                    MyApplication.getInstance().setFirmwareVersion(versionStr);
                                    Stm32Commands.getHwCode();
                                }else{
                                    // The length byte must fit in the 26 bytes after the first
                                    // two. A byte of 0x80 or above is negative, and anything over
                                    // 26 would read past the frame, so both are rejected.
                                    if(otaVersionLen<0||otaVersionLen>dataFrame.length-2){
                                        Log.e("acme_SMT32","hardware code length error:"+otaVersionLen);
                                        break;
                                    }
                                    byte[] hwData = new byte[otaVersionLen];
                                    System.arraycopy(dataFrame,2,hwData,0,otaVersionLen);
                                    String hardCodeStr = HexUtil.toHexString(hwData);
                                    try {
                                        String hardCodeAsicStr = new String(hwData,"ascii");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    MyApplication.getInstance().setUserName(hardCodeStr);
                                    EventBus.getDefault().post(new MessageEvent("get_hdcode",hardCodeStr));
                                    if(STM32Service.isOtaModeEnabled())return;
                                    Stm32Commands.getBroadRegisterState();
                                    handler.removeMessages(WHAT_GET_ACTIVE_STATE);
                                    handler.sendEmptyMessageDelayed(WHAT_GET_ACTIVE_STATE,3000);
                                }
                                break;
                            }
                            case 2:
                                // Type 2 puts the service in update mode, which stops the type 1
                                // and type 20 follow-up queries.
                                STM32Service.setOtaModeEnabled(true);
                                break;
                            case 3:
                                // Type 2 sets update mode. Type 3 posts IntPair 26, with -1 when
                                // the second byte is 0x80 or above and 0 otherwise.
                                EventBus.getDefault().post(new IntPair(26,dataFrame[1]<0?-1:0));
                                break;
                            case 57:
                                // Type 57 is ignored while a short press, a long press or
                                // lost-lock mode is active, so a press that is already running is
                                // not started twice. A third byte of 1 runs shortcut action 1 and
                                // posts IntPair 6; any other value runs action 0 and posts IntPair
                                // 5. Both start a 180000 ms (three-minute) timer, and the IntPair
                                // value is 0 when the second byte is 1 and -1 otherwise.
                                if(!MyApplication.getInstance().isShortPressActive()&&!MyApplication.getInstance().isLongPressActive()&&!MyApplication.getInstance().isLostLocked()){
                                    if(dataFrame[2]==0x01){
                                        MyApplication.getInstance().startShortcutTimer(180000L);
                                        ShortcutHelper.doShortcutAction(getApplicationContext(),1);
                                        EventBus.getDefault().post(new IntPair(6,dataFrame[1]==0x01?0:-1));
                                        MessageLogger.insertMessage(getApplicationContext(),"长按快捷键");
                                    }else{
                                        MyApplication.getInstance().startShortcutTimer(180000L);
                                        ShortcutHelper.doShortcutAction(getApplicationContext(),0);
                                        EventBus.getDefault().post(new IntPair(5,dataFrame[1]==0x01?0:-1));
                                        MessageLogger.insertMessage(getApplicationContext(),"短按快捷键");
                                    }
                                }
                                break;
                            // From here to type 5, each result type maps to a fixed IntPair id,
                            // -96 to 7 through -74 to 23, with value 0 when the second byte is 1
                            // and -1 otherwise. Signed type codes in this range that have no case
                            // are dropped.
                            case -96:
                                EventBus.getDefault().post(new IntPair(7,dataFrame[1]==0x01?0:-1));
                                break;
                            case -95:
                                EventBus.getDefault().post(new IntPair(8,dataFrame[1]==0x01?0:-1));
                                break;
                            case -94:
                                EventBus.getDefault().post(new IntPair(9,dataFrame[1]==0x01?0:-1));
                                break;
                            case -93:
                                EventBus.getDefault().post(new IntPair(10,dataFrame[1]==0x01?0:-1));
                                break;
                            case -91:
                                EventBus.getDefault().post(new IntPair(11,dataFrame[1]==0x01?0:-1));
                                break;
                            case -90:
                                EventBus.getDefault().post(new IntPair(12,dataFrame[1]==0x01?0:-1));
                                break;
                            case -89:
                                EventBus.getDefault().post(new IntPair(13,dataFrame[1]==0x01?0:-1));
                                break;
                            case -88:
                                EventBus.getDefault().post(new IntPair(14,dataFrame[1]==0x01?0:-1));
                                break;
                            case -87:
                                EventBus.getDefault().post(new IntPair(15,dataFrame[1]==0x01?0:-1));
                                break;
                            case -86:
                                EventBus.getDefault().post(new IntPair(16,dataFrame[1]==0x01?0:-1));
                                break;
                            case -80:
                                EventBus.getDefault().post(new IntPair(17,dataFrame[1]==0x01?0:-1));
                                break;
                            case -79:
                                EventBus.getDefault().post(new IntPair(18,dataFrame[1]==0x01?0:-1));
                                break;
                            case -78:
                                EventBus.getDefault().post(new IntPair(19,dataFrame[1]==0x01?0:-1));
                                break;
                            case -77:
                                EventBus.getDefault().post(new IntPair(20,dataFrame[1]==0x01?0:-1));
                                break;
                            case -76:
                                EventBus.getDefault().post(new IntPair(21,dataFrame[1]==0x01?0:-1));
                                break;
                            case -75:
                                EventBus.getDefault().post(new IntPair(22,dataFrame[1]==0x01?0:-1));
                                break;
                            case -74:
                                EventBus.getDefault().post(new IntPair(23,dataFrame[1]==0x01?0:-1));
                                break;
                            case 5:
                                EventBus.getDefault().post(new IntPair(4,dataFrame[1]==0x01?0:-1));
                                break;
                            // Type 20: a second byte of 8 means bytes 3 to 9 hold a time, which is
                            // logged and posted as board_time. IntPair 3 is posted either way.
                            // Outside update mode it then queries the lock state and reads the
                            // phone ID 1.5 seconds later. The first such frame also starts the
                            // heartbeat chain 3 seconds later.
                            case 20:
                                Log.e("acme_SMT32","SYNC_TIME_HEADER,数据:"+HexUtil.toHexString(dataFrame));
                                if(dataFrame[1]==0x08){
                                    Log.e("acme_SMT32","SYNC_TIME_HEADER,时间:"+dataFrame[3]+"年"+dataFrame[4]+"月"+dataFrame[5]+"日星期"+dataFrame[6]+"-"+dataFrame[7]+"时"+dataFrame[8]+"分"+dataFrame[9]+"秒");
                                    EventBus.getDefault().post(new MessageEvent("board_time", "时间:"+dataFrame[3]+"年"+dataFrame[4]+"月"+dataFrame[5]+"日星期"+dataFrame[6]+"-"+dataFrame[7]+"时"+dataFrame[8]+"分"+dataFrame[9]+"秒"));
                                }
                                EventBus.getDefault().post(new IntPair(3,dataFrame[1]==0x01?0:-1));

                                if(!STM32Service.isOtaModeEnabled()){
                                    Stm32Commands.getLockState();
                                    handler.removeMessages(WHAT_READ_PHONE_ID);
                                    handler.sendEmptyMessageDelayed(WHAT_READ_PHONE_ID,1500);
                                }

                                Log.d("acme_SMT32","bSendHeart:"+STM32Service.isSendingHeart(STM32Service.this));
                                if(!STM32Service.isSendingHeart(STM32Service.this)){
                                    // Clearing heartHandler first means only one heartbeatRunnable
                                    // chain is pending when it starts.
                                    STM32Service.getHeartHandler(STM32Service.this).removeCallbacksAndMessages(null);
                                    STM32Service.getHeartHandler(STM32Service.this).postDelayed(STM32Service.getHeartbeatRunnable(STM32Service.this),3000);
                                    STM32Service.setSendingHeart(STM32Service.this,true);
                                }
                                break;
                            case 6:
                                // Type 6 posts lock_time with bytes 3 to 8 only when the second
                                // and third bytes are 0x07 and 0x02.
                                Log.d("acme_SMT32","开锁响应："+dataFrame[2]);
                                if(dataFrame[1]==0x07&&dataFrame[2]==0x02){
                                    EventBus.getDefault().post(new MessageEvent("lock_time","时间:"+dataFrame[3]+"/"+dataFrame[4]+"/"+dataFrame[5]+"-"+dataFrame[6]+"/"+dataFrame[7]+"/"+dataFrame[8]));
                                }
                                break;
                            case 7: {
                                // Type 7: a nonzero third byte means locked, and counting is
                                // enabled only when it is unlocked. Both facts are stored for the
                                // saved account number. When a host_id is saved, the state is
                                // reported as "1" for unlocked and "0" for locked. Until a type 10
                                // frame has arrived, it also starts the setHeartFrequency loop
                                // with a 4-second first delay.
                                Log.d("acme_SMT32","电子锁状态："+dataFrame[2]);
                                MyApplication.getInstance().setDeviceLockState(AppUtils.getPrefString(getApplicationContext(),"account","number"),dataFrame[2]!=0);
                                MyApplication.getInstance().setCountEnabled(dataFrame[2]==0);
                                AppUtils.setDevLockState(AppUtils.getPrefString(getApplicationContext(),"account","number"),dataFrame[2]!=0);
                                String accountUUID = AppUtils.getPrefString(getApplicationContext(), "account", "host_id");
                                if (accountUUID != null) {
                                    //上报锁状态及设备类型
                                    String lockState = dataFrame[2]==0?"1":"0";
                                    AppUtils.getPrefInt(getApplicationContext(), "account", "dev_type");
                                    AppUtils.reportLockState(accountUUID,lockState,MyApplication.getInstance().getDevType());
                                }
                                EventBus.getDefault().post(new MessageEvent("lock_refresh"));

                                if(!STM32Service.isLockFlagTimeout(STM32Service.this)){
                                    Stm32Commands.setHeartFrequency();
                                    // Removing the pending message first keeps only one
                                    // WHAT_LOCK_TIMEOUT loop alive when several lock frames
                                    // arrive.
                                    handler.removeMessages(WHAT_LOCK_TIMEOUT);
                                    handler.sendEmptyMessageDelayed(WHAT_LOCK_TIMEOUT,4000);
                                }
                                break;
                            }
                            case 8:
                                // Type 8 is accepted only with bytes 17 and 0x04. The alias is
                                // characters 6 to 21 of the whole frame's hex text. The lost-lock
                                // state is then queried 3 seconds later, which continues the
                                // start-up query chain.
                                if(dataFrame[1]==17&&dataFrame[2]==0x04){
                                    byte[] phoneId = new byte[16];
                                    AppUtils.getPrefString(getApplicationContext(), "account", "phone_id");
                                    System.arraycopy(dataFrame,3,phoneId,0,16);
                                    String deviceId = HexUtil.toHexString(dataFrame);
                                    MyApplication.getInstance().setDeviceAlias(deviceId.substring(6,22));
                                    handler.removeMessages(WHAT_GET_LOST_STATE);
                                    handler.sendEmptyMessageDelayed(WHAT_GET_LOST_STATE,3000);
                                    break;
                                }
                                // Any other type 8 frame asks for the phone ID again right away,
                                // so the read repeats until the expected reply arrives.
                                Stm32Commands.readPhoneId();
                                break;
                            case 10:
                                Log.d("acme_SMT32","控制心跳："+dataFrame[2]);
                                // Type 10 syncs time only for bytes 1 and 1. Every type 10 frame
                                // ends the setHeartFrequency loop by setting lockFlagTimeout and
                                // removing the pending message.
                                if(dataFrame[1]==0x01&&dataFrame[2]==0x01){
                                    Stm32Commands.syncTime();
                                }
                                STM32Service.setLockFlagTimeout(STM32Service.this,true);
                                handler.removeMessages(WHAT_LOCK_TIMEOUT);
                                break;
                            case 18:
                                // A third byte of 1 restarts the rule upload at shortcut index 0.
                                // Each type 11 reply of 0 then moves to the next index.
                                if(dataFrame[2]==0x01){
                                    MyApplication.getInstance().setReminderMode(0);
                                    try {
                                        ShortcutHelper.setShortcutData(getApplicationContext(),MyApplication.getInstance().getReminderMode());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    EventBus.getDefault().post(new MessageEvent("rule_time","时间:"+dataFrame[3]+"/"+dataFrame[4]+"/"+dataFrame[5]+"-"+dataFrame[6]+"/"+dataFrame[7]+"/"+dataFrame[8]));
                                }
                                break;
                            case 19:
                                // Type 19 carries the registration state in the third byte when
                                // the second byte is 1. With 1 it marks registered, syncs time,
                                // schedules WHAT_UPDATE_EXTRA in 1 second and starts the heartbeat
                                // once. With 0 it marks unregistered. With 4 it marks registered
                                // and ready and asks for the interference state. With 3 it marks
                                // ready but unregistered and sends the open-heart command.
                                Log.d("acme_SMT32","激活状态："+dataFrame[2]);
                                if(dataFrame[1]==0x01&&dataFrame[2]==0x01){
                                    getApplicationContext();
                                    DeviceUtils.onRegistered();
                                    Stm32Commands.syncTime();
                                    handler.sendEmptyMessageDelayed(WHAT_UPDATE_EXTRA,1000);
                                    MyApplication.getInstance().setTimeLimitReached(true);
                                    EventBus.getDefault().post(new MessageEvent("regedit_refresh","已注册"));
                                    if(!STM32Service.isSendingHeart(STM32Service.this)){
                                        STM32Service.getHeartHandler(STM32Service.this).removeCallbacksAndMessages(null);
                                        STM32Service.getHeartHandler(STM32Service.this).postDelayed(STM32Service.getHeartbeatRunnable(STM32Service.this),3000);
                                        STM32Service.getHeartHandler(STM32Service.this).sendEmptyMessageDelayed(WHAT_SYNC_TIME,3600000);
                                        STM32Service.setSendingHeart(STM32Service.this,true);
                                    }
                                }else if(dataFrame[1]==0x01&&dataFrame[2]==0x00){
                                    MyApplication.getInstance().setTimeLimitReached(false);
                                    EventBus.getDefault().post(new MessageEvent("regedit_refresh","未注册"));
                                }else if(dataFrame[1]==0x01&&dataFrame[2]==0x04){
                                    MyApplication.getInstance().setTimeLimitReached(true);
                                    STM32Service.setShortcutReady(STM32Service.this,true);
                                    Stm32Commands.getBroadInterfereState();
                                    EventBus.getDefault().post(new MessageEvent("regedit_refresh","已注册"));
                                }else if(dataFrame[1]==0x01&&dataFrame[2]==0x03){
                                    STM32Service.setShortcutReady(STM32Service.this,true);
                                    MyApplication.getInstance().setTimeLimitReached(false);
                                    EventBus.getDefault().post(new MessageEvent("regedit_refresh","未注册"));
                                    Stm32Commands.sendOpenHeart();
                                }

                                break;
                            case 9:
                                // Type 9: while an interference request is pending, an active
                                // reply (bytes 1 and 1) enables notifications and queries again,
                                // so polling continues until the state changes. Any other reply
                                // disables notifications, opens the lock and ends the request.
                                // Without a pending request only the notify flag is updated.
                                Log.d("acme_SMT32","收到查询干扰响应");
                                if(MyApplication.getInstance().isInterfereRequested()){
                                    if(dataFrame[1]==0x01&&dataFrame[2]==0x01){
                                        MyApplication.getInstance().setNotifyEnabled(true);
                                        Stm32Commands.getBroadInterfereState();
                                    }else{
                                        MyApplication.getInstance().setNotifyEnabled(false);
                                        Stm32Commands.openLock();
                                        MyApplication.getInstance().setInterfereRequested(false);
                                    }
                                }else{
                                    if(dataFrame[1]==0x01&&dataFrame[2]==0x01){
                                        MyApplication.getInstance().setNotifyEnabled(true);
                                    }else{
                                        MyApplication.getInstance().setNotifyEnabled(false);
                                    }
                                }
                                if(!STM32Service.isInterferenceReady(STM32Service.this)){
                                    Stm32Commands.sendOpenHeart();
                                }else{
                                    STM32Service.setInterferenceReady(STM32Service.this,true);
                                }
                                break;
                            case 11:
                                // Type 11 with 0 means one shortcut record was written. The index
                                // goes up, and while it is below the number of enabled records the
                                // next one is written and the method returns. For example, with 3
                                // records, index 1 and then 2 are written, and the third reply
                                // reaches 3 and moves on. It then checks the settings, registers
                                // if the time limit was not reached, and queries the lost-lock
                                // state 3 seconds later.
                                if(dataFrame[2]==0x00){
                                    ArrayList<ShortcutRecord> shortcutRecords = DbManager.queryEnabledShortcuts(AppUtils.getPrefString(getApplicationContext(), "account","number"));
                                    MyApplication.getInstance().setReminderMode(MyApplication.getInstance().getReminderMode()+1);
                                    if(MyApplication.getInstance().getReminderMode()<shortcutRecords.size()){
                                        try {
                                            ShortcutHelper.setShortcutData(getApplicationContext(),MyApplication.getInstance().getReminderMode());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }
                                    try {
                                        if(!ShortcutHelper.checkShortcutSetting(getApplicationContext())){
                                            postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.rule_data_write_to_broad),null,null);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (!MyApplication.getInstance().timeLimitReached) {
                                        Stm32Commands.registerBroadcast();
                                    }
                                    handler.removeMessages(WHAT_GET_LOST_STATE);
                                    handler.sendEmptyMessageDelayed(WHAT_GET_LOST_STATE,3000);
                                    return;
                                }else if(dataFrame[2]==0x01){
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.rule_data_write_to_broad),null,null);
                                }else if(dataFrame[2]==0x02){
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.rule_data_write_to_broad_fail),null,null);
                                }
                                return;
                            case 14:
                                // Type 14 with second byte 2 marks the update as running, tells
                                // the board to get ready and restarts the round count at 0. Other
                                // values are only logged.
                                if(dataFrame[1]==0x02){
                                    MyApplication.getInstance().setOtaUpdating(true);
                                    Stm32Commands.writeOtaReady();
                                    STM32Service.setOtaWriteRound(STM32Service.this,0);
                                }else{
                                    Log.e("acme_SMT32","GET_BOODLOADER_VERSON失败！");
                                }
                                break;
                            case 32:
                                // The third-byte checks for 3 and 2 are tested before any
                                // second-byte check, so a frame with third byte 3 or 2 is always
                                // treated as a call state. Short-press timeout dialogs use byte 4
                                // as the free time and byte 3 as the countdown. Long-press ones
                                // format bytes 4 to 7 as a timestamp and show byte 3.
                                if(dataFrame[2]==0x03){
                                    EventBus.getDefault().post(new MessageEvent("call_state","打电话中"));
                                }else if(dataFrame[2]==0x02){
                                    EventBus.getDefault().post(new MessageEvent("call_state","未打电话"));
                                }else if(dataFrame[1]==0x03&&dataFrame[2]==0x00){
                                    int freeTime = dataFrame[4];
                                    int countDown = dataFrame[3];
                                    MyApplication.getInstance().setShortPressActive(false);
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.shortcut_use_timeout_show_info),getApplicationContext().getString(R.string.shortcut_use_timeout_show_info2,freeTime,countDown),null);
                                }else if(dataFrame[1]==0x06&&dataFrame[2]==0x00){
                                    MyApplication.getInstance().setLongPressActive(false);
                                    String time = HexUtil.formatTimestamp(dataFrame[4], dataFrame[5], dataFrame[6], dataFrame[7]);
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.long_press_use_timeout_show_info),getApplicationContext().getString(R.string.long_press_use_timeout_show_info2,time,Integer.valueOf(dataFrame[3])),null);
                                }
                                break;
                            case 33:
                                Log.e("acme_SMT32","SCREEN_STATE_INFO:"+dataFrame[1]);
                                // Type 33 runs three independent checks on bytes 1 and 2, so at
                                // most one matches a given frame. The 0x03/0x05 case combines
                                // bytes 3 and 4 into a seconds value and formats it as text.
                                if(dataFrame[1]==0x07&&dataFrame[2]==0x03){
                                    int totalInterval = dataFrame[3];
                                    int waitInterval = dataFrame[4];
                                    String remainTime = HexUtil.formatTimestamp(dataFrame[5],dataFrame[6],dataFrame[7],dataFrame[8]);
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.shortcut_screen_on1)+remainTime,getApplicationContext().getString(R.string.shortcut_screen_on2,totalInterval,waitInterval),null);
                                }
                                if(dataFrame[1]==0x01&&dataFrame[2]==0x04){
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.shortcut_cannot_use_show_info2),null,null);
                                }

                                if(dataFrame[1]==0x03&&dataFrame[2]==0x05){
                                    String remainTime = CommonUtils.formatSecondsCn(HexUtil.combineBytes(dataFrame[3],dataFrame[4]));
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.shortcut_screen_on4,remainTime),null,null);
                                }
                                break;
                            case 34:
                                Log.e("acme_SMT32","BACK_HOME_INFO:"+dataFrame[1]);
                                // Type 34 shows the rule-written dialog only for bytes 1 and 1.
                                if(dataFrame[1]==0x01&&dataFrame[2]==0x01){
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.rule_data_write_to_broad),null,null);
                                }
                                break;
                            case 23:
                                Log.e("acme_SMT32","LOST_MODE:"+dataFrame[2]);
                                // Type 23 sets lost-lock on with a third byte of 3 and off with 2.
                                // Other values change nothing.
                                if(dataFrame[2]==0x03){
                                    MyApplication.getInstance().setLostLocked(true);
                                    EventBus.getDefault().post(new MessageEvent("lost_lock_state","丢失锁定开启"));
                                }
                                if(dataFrame[2]==0x02){
                                    MyApplication.getInstance().setLostLocked(false);
                                    EventBus.getDefault().post(new MessageEvent("lost_lock_state","丢失锁定未开启"));
                                }
                                break;
                            case 15:
                                // Type 15 runs the firmware update. 2/7/1 starts it and retries
                                // once after 3 seconds. 2/7/0 returns to normal and asks for the
                                // version. 1/5 means ready, so the image is read and round 0 is
                                // sent. 1/1 to 1/4 means round n arrived, and its MD5 is sent. 2/1
                                // to 2/3 with a fourth byte of 0 advances to the next round. 2/4
                                // with 0 reports success and restarts the bootloader, and any
                                // nonzero fourth byte aborts with a failure event.
                                if(dataFrame[1]==0x02&&dataFrame[2]==0x07&&dataFrame[3]==0x01){
                                    MyApplication.getInstance().setOtaUpdating(true);
                                    Stm32Commands.startOtaUpdate();
                                    handler.sendEmptyMessageDelayed(WHAT_OTA_UPDATE,3000);
                                }else if(dataFrame[1]==0x02&&dataFrame[2]==0x07&&dataFrame[3]==0x00){
                                    MyApplication.getInstance().setOtaUpdating(false);
                                    Stm32Commands.getVersion();
                                    handler.sendEmptyMessageDelayed(WHAT_GET_BOOTLOADER_VERSION,3000);
                                }else if(dataFrame[1]==0x01&&dataFrame[2]==0x00){
                                    MyApplication.getInstance().setOtaUpdating(true);

                                }else if(dataFrame[1]==0x01&&dataFrame[2]==0x05){
                                    MyApplication.getInstance().setOtaUpdating(true);
                                    STM32Service.setOtaStarted(STM32Service.this,true);
                                    handler.removeMessages(WHAT_OTA_UPDATE);
                                    // The image is read once here and kept for all rounds. An
                                    // empty result ends the update before any round is sent.
                                    STM32Service.setOtaData(STM32Service.this,AppUtils.readOtaFile(getApplicationContext()));
                                    if(STM32Service.getOtaData(STM32Service.this).length<=0){
                                        Log.e("acme_SMT32","升级文件读取失败");
                                        return ;
                                    }
                                    Log.e("acme_SMT32","OtaData 长度："+STM32Service.getOtaData(STM32Service.this).length);
                                    sendOtaRound(STM32Service.this);
                                }else if(dataFrame[1]==0x01&&(dataFrame[2]==0x01||dataFrame[2]==0x02||dataFrame[2]==0x03||dataFrame[2]==0x04)){
                                    Log.e("acme_SMT32","传输OTA一轮完成！"+dataFrame[2]);
                                    Log.e("acme_SMT32","data,writeOtaMD5："+STM32Service.this.otaMd5);
                                    // The MD5 hex of the current slice becomes 16 bytes and is
                                    // sent with the board's round number, 1 to 4, taken from the
                                    // frame.
                                    Stm32Commands.sendOtaMd5(HexUtil.fromHexString(STM32Service.this.otaMd5),dataFrame[2]);
                                }else if(dataFrame[1]==0x02&&dataFrame[2]==0x01){
                                    Log.e("acme_SMT32","md5校验结果："+dataFrame[3]);
                                    // A nonzero result byte aborts the update: any live writer
                                    // thread is interrupted and cleared, a failure event is posted
                                    // and updating is switched off. The round counter is left as
                                    // it was.
                                    if(dataFrame[3]!=0){
                                        if (getOtaUpdateThread(STM32Service.this) != null && getOtaUpdateThread(STM32Service.this).isAlive()) {
                                            getOtaUpdateThread(STM32Service.this).interrupt();
                                            clearOtaUpdateThread(STM32Service.this,null);
                                        }
                                        EventBus.getDefault().post(new MessageEvent("updrade_complete","失败"));
                                        MyApplication.getInstance().setOtaUpdating(false);
                                        return;
                                    }
                                    // Advancing before sendOtaRound makes it send the next slice.
                                    // After the fourth round, the 2/4 branch finishes instead.
                                    STM32Service.increaseOtaWriteRound(STM32Service.this);
                                    sendOtaRound(STM32Service.this);
                                }else if(dataFrame[1]==0x02&&dataFrame[2]==0x02){
                                    if(dataFrame[3]!=0){
                                        if (getOtaUpdateThread(STM32Service.this) != null && getOtaUpdateThread(STM32Service.this).isAlive()) {
                                            getOtaUpdateThread(STM32Service.this).interrupt();
                                            clearOtaUpdateThread(STM32Service.this,null);
                                        }
                                        EventBus.getDefault().post(new MessageEvent("updrade_complete","失败"));
                                        MyApplication.getInstance().setOtaUpdating(false);
                                        return;
                                    }
                                    STM32Service.increaseOtaWriteRound(STM32Service.this);
                                    sendOtaRound(STM32Service.this);
                                }else if(dataFrame[1]==0x02&&dataFrame[2]==0x03){
                                    if(dataFrame[3]!=0){
                                        if (getOtaUpdateThread(STM32Service.this) != null && getOtaUpdateThread(STM32Service.this).isAlive()) {
                                            getOtaUpdateThread(STM32Service.this).interrupt();
                                            clearOtaUpdateThread(STM32Service.this,null);
                                        }
                                        EventBus.getDefault().post(new MessageEvent("updrade_complete","失败"));
                                        MyApplication.getInstance().setOtaUpdating(false);
                                        return;
                                    }
                                    STM32Service.increaseOtaWriteRound(STM32Service.this);
                                    sendOtaRound(STM32Service.this);
                                }else if(dataFrame[1]==0x02&&dataFrame[2]==0x04){
                                    if(dataFrame[3]!=0){
                                        if (getOtaUpdateThread(STM32Service.this) != null && getOtaUpdateThread(STM32Service.this).isAlive()) {
                                            getOtaUpdateThread(STM32Service.this).interrupt();
                                            clearOtaUpdateThread(STM32Service.this,null);
                                        }
                                        EventBus.getDefault().post(new MessageEvent("updrade_complete","失败"));
                                        MyApplication.getInstance().setOtaUpdating(false);
                                        return;
                                    }
                                    // The last round's check passed, so success is reported and no
                                    // further round is sent.
                                    EventBus.getDefault().post(new MessageEvent("updrade_complete","成功"));
                                    MyApplication.getInstance().setOtaUpdating(false);
                                    Stm32Commands.restartBootLoader();
                                }else if(dataFrame[1]==0x01&&dataFrame[2]==0x05){
                                    EventBus.getDefault().post(new MessageEvent("updrade_complete","失败"));
                                    MyApplication.getInstance().setOtaUpdating(false);
                                }
                                break;
                            case 16: {
                                // Type 16 uses the opposite encoding to type 7: a third byte of 1
                                // means locked, and locked is reported as "0". It then queries the
                                // lock state again 3 seconds later, so the polling goes on as long
                                // as type 16 replies keep coming.
                                Log.d("acme_SMT32","收到电子锁状态:"+dataFrame[2]);
                                MyApplication.getInstance().setDeviceLockState(AppUtils.getPrefString(getApplicationContext(),"account","number"),dataFrame[2]==1);
                                MyApplication.getInstance().setCountEnabled(dataFrame[2]!=1);
                                AppUtils.setDevLockState(AppUtils.getPrefString(getApplicationContext(),"account","number"),dataFrame[2]==1);
                                String accountUUID = AppUtils.getPrefString(getApplicationContext(), "account", "host_id");
                                if (accountUUID != null) {
                                    //上报锁状态及设备类型
                                    String lockState = dataFrame[2]==1?"0":"1";
                                    AppUtils.getPrefInt(getApplicationContext(), "account", "dev_type");
                                    AppUtils.reportLockState(accountUUID,lockState,MyApplication.getInstance().getDevType());
                                }
                                EventBus.getDefault().post(new MessageEvent("lock_refresh"));
                                handler.removeMessages(WHAT_GET_LOCK_STATE);
                                handler.sendEmptyMessageDelayed(WHAT_GET_LOCK_STATE,3000);

                                Log.d("acme_SMT32","收到快捷键事件:"+(int)dataFrame[3]);
                                break;
                            }
                            case 17:
                                // Type 17 always asks the board for the interference state.
                                Log.d("acme_SMT32","收到干扰响应");
                                Stm32Commands.getBroadInterfereState();
                                break;
                            case 24:
                                // Type 24 reports short-press events. With 1 the press starts: the
                                // count is bumped and saved under
                                // intercept/short_shortcut_total_count, a dialog shows byte 4 as
                                // minutes and byte 3 as seconds, and the record is saved. With 2
                                // the press ends. Values 3 to 7 only show dialogs, where the 4
                                // case combines bytes 3 and 4 into seconds.
                                if(dataFrame[2]==0x01){
                                    byte minute = dataFrame[4];
                                    byte second = dataFrame[3];
                                    MyApplication.getInstance().setShortPressActive(true);
                                    Log.e("acme_SMT32","SHORT_PAUSE_INTERFERE_INFO,时间:"+(int)minute);
                                    MessageLogger.insertMessage(getApplicationContext(),"短按快捷键");
                                    MyApplication.getInstance().setShortcutTotalCount(MyApplication.getInstance().getShortcutTotalCount()+1);
                                    AppUtils.putPrefInt(getApplicationContext(),"intercept", "short_shortcut_total_count",MyApplication.getInstance().getShortcutTotalCount());
                                    postShowMessage(STM32Service.this,getApplicationContext().getResources().getString(R.string.short_press_free_time,Integer.valueOf(minute)),getApplicationContext().getResources().getString(R.string.short_press_free_time2,Integer.valueOf(second)),null);
                                    EventBus.getDefault().post(new MessageEvent("refresh"));

                                    try {
                                        ShortcutHelper.saveShortcutRecord(getApplicationContext());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else if(dataFrame[2]==0x02){
                                    byte minute = dataFrame[4];
                                    byte second = dataFrame[3];
                                    MyApplication.getInstance().setShortPressActive(false);
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.shortcut_use_timeout_show_info),getApplicationContext().getString(R.string.shortcut_use_timeout_show_info2,Integer.valueOf(minute),Integer.valueOf(second)),null);
                                }else if(dataFrame[2]==0x03){
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.short_end_shortcut_show_info),dataFrame[3]==0x01?getApplicationContext().getString(R.string.will_back_home_info):null,null);
                                }else if(dataFrame[2]==0x04){
                                    int maxTime = HexUtil.combineBytes(dataFrame[3],dataFrame[4]);
                                    Log.e("acme_SMT32","SHORT_PAUSE_INTERFERE_INFO,time:"+maxTime);
                                    String str = CommonUtils.formatSecondsCn(maxTime);
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.short_press_more_than_max_count),getApplicationContext().getString(R.string.short_press_more_than_max_count2,str),null);
                                }else if(dataFrame[2]==0x05){
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.press_key_in_lost_lock_mode),null,null);
                                }else if(dataFrame[2]==0x06){
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.short_press_not_allow),getApplicationContext().getString(R.string.short_press_not_allow2),null);
                                }else if(dataFrame[2]==0x07){
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.short_press_not_allow),getApplicationContext().getString(R.string.shortcut_data_not_set),null);
                                }
                                // A heartbeat goes out after every type 24 frame, whichever
                                // subtype was matched.
                                Stm32Commands.sendHeart();
                                break;
                            case 25:
                                // Type 25 reports long-press events. 7/1 starts a press: it
                                // updates state, posts IntPair 6 with 0, formats bytes 5 to 8 as a
                                // time and saves the record. 6/2 ends it with a countdown from
                                // byte 3. The later branches only show dialogs, and they are
                                // tested in order, so 0x04 with any second byte wins over 4/5.
                                if(dataFrame[1]==0x07&&dataFrame[2]==0x01){
                                    byte hour = dataFrame[4];
                                    int maxCount = dataFrame[3];
                                    MyApplication.getInstance().setLongPressActive(true);
                                    try {
                                        ShortcutHelper.updateShortcutState(getApplicationContext(),1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    EventBus.getDefault().post(new IntPair(6,0));
                                    MessageLogger.insertMessage(getApplicationContext(),"长按快捷键");
                                    String time = HexUtil.formatTimestamp(dataFrame[5], dataFrame[6], dataFrame[7], dataFrame[8]);
                                    postShowMessage(STM32Service.this,getApplicationContext().getResources().getString(R.string.long_press_free_time,Integer.valueOf(hour)),getApplicationContext().getResources().getString(R.string.long_press_free_time2,time,maxCount),null);
                                    EventBus.getDefault().post(new MessageEvent("refresh"));

                                    try {
                                        ShortcutHelper.saveShortcutRecord(getApplicationContext());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else if(dataFrame[1]==0x06&&dataFrame[2]==0x02){
                                    int countDown = dataFrame[3];
                                    MyApplication.getInstance().setLongPressActive(false);
                                    String time = HexUtil.formatTimestamp(dataFrame[4], dataFrame[5], dataFrame[6], dataFrame[7]);
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.long_press_use_timeout_show_info),getApplicationContext().getString(R.string.long_press_use_timeout_show_info2,time,countDown),null);
                                }else if(dataFrame[2]==0x04){
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.long_press_more_than_max_count),getApplicationContext().getString(R.string.long_press_more_than_max_count2),null);
                                }else if(dataFrame[1]==0x04&&dataFrame[2]==0x05){
                                    int interval = dataFrame[3];
                                    String str2 = CommonUtils.formatSecondsCn(HexUtil.combineBytes(dataFrame[4],dataFrame[5]));
                                    // The dialog is shown directly, which is possible because this
                                    // code already runs on the Handler thread. It has three texts,
                                    // while postShowMessage would give only two.
                                    DialogUtils.showDialogWithButtons(getApplicationContext(),getApplicationContext().getResources().getString(R.string.long_press_interval_warning_info),getApplicationContext().getResources().getString(R.string.long_press_interval_warning_info2,interval),getApplicationContext().getResources().getString(R.string.long_press_interval_warning_info3,str2));
                                }else if(dataFrame[2]==0x03){
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.long_press_end_before_show_info),dataFrame[7]==1?getApplicationContext().getString(R.string.will_back_home_info):null,null);
                                }else if(dataFrame[2]==0x06){
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.short_press_not_allow_in_lost_mode),null,null);
                                }else if(dataFrame[2]==0x07){
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.long_press_not_allow),getApplicationContext().getString(R.string.long_press_not_allow2),null);
                                }else if(dataFrame[2]==0x08){
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.long_press_not_allow_warning_info),getApplicationContext().getString(R.string.long_press_not_allow_warning_info2),null);
                                }else if(dataFrame[2]==0x09){
                                    postShowMessage(STM32Service.this,getApplicationContext().getString(R.string.shortcut_data_not_set),getApplicationContext().getString(R.string.shortcut_data_not_set),null);
                                }
                                break;
                            case 22:
                                // Type 22: reminderShown is true only for a third byte of 1, so 3
                                // and 2 also clear it before posting the account match result.
                                if(dataFrame[2]==0x01){
                                    MyApplication.getInstance().setReminderShown(true);
                                }else{
                                    MyApplication.getInstance().setReminderShown(false);
                                }

                                if(dataFrame[2]==0x03){
                                    EventBus.getDefault().post(new MessageEvent("account_match_state","匹配"));
                                }else if(dataFrame[2]==0x02){
                                    EventBus.getDefault().post(new MessageEvent("account_match_state","不匹配"));
                                }
                                break;
                        }
                        return;
                    }
                }
            };

            // The search runs only after handler exists, because initUsb may start the reader
            // thread straight away and that thread posts to it.
            searchUsbDevice(pi);
        } else {
            // On later starts, clearing usbDevice lets searchUsbDevice pick the device again and
            // request permission or open it.
            if(outEndpoint==null){
                Intent intent2 = new Intent("com.android.example.USB_PERMISSION");
                PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent2, 0);
                this.usbDevice = null;
                searchUsbDevice(pi);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Polls the IN endpoint with 28-byte reads and a 200 ms timeout, and posts each read to the
     * Handler as a 0x1234 message. Negative results, such as timeouts, are skipped. The loop ends
     * when the thread is interrupted, which onDestroy does.
     */
    public class UsbMessageThread extends Thread {
        public UsbEndpoint endpoint;
        public UsbDeviceConnection connection;
        public Handler handler;

        public UsbMessageThread(UsbDeviceConnection connection,UsbEndpoint endpoint,Handler handler){
            super();
            this.endpoint =endpoint;
            this.handler = handler;
            this.connection =connection;
            Log.e("acme_SMT32","new usbMsgThread");
        }
        @Override
        public void run(){
            int len = 0;
            byte[] buffer = new byte[28];
            byte[] writeBuffer = new byte[28];
            int timeOut = 200;

            // Thread.interrupted clears the flag as it reads it. An interrupt that arrives during
            // bulkTransfer is seen at the next check, at most one timeout later.
            while(!Thread.interrupted()){
                Arrays.fill(buffer,(byte)0);
                len = connection.bulkTransfer(endpoint, buffer, 28, timeOut);
                // A read returning 0 is not skipped, so an all-zero frame is posted. Its type byte
                // 0 matches no case in the switch.
                if(len<0)continue;

                //将接收数据转存至writeBuffer
                System.arraycopy(buffer,0,writeBuffer,0,28);
                Message m = handler.obtainMessage(WHAT_HANDLE_RECIEVED_MESSAGE);
                // writeBuffer is reused on every loop, so each message gets its own copy. Without
                // it, the Handler could read the bytes of a later frame.
                m.obj = writeBuffer.clone();
                Log.e("acme_SMT32","usbMsgThread,数据:" + HexUtil.toHexString(writeBuffer));
                handler.sendMessage(m);
            }
        }
    }

}
