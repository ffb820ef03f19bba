/*
 * Builds byte frames and hands each one to sendData, which passes it to STM32Service.instance.
 * Query methods send a command byte alone. Setters add a count byte and a payload, often a single
 * flag or mode value. Several methods share a leading byte and differ only in that payload value.
 * No method here waits for a reply, and among the command methods only getBootLoaderVersion
 * returns whether the send went through.
 */
package app.util;

import android.util.Log;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.service.STM32Service;

import java.util.Arrays;
import java.util.Date;

import app.event.MessageEvent;
import app.model.ShortcutFlags;
import org.greenrobot.eventbus.EventBus;

public class Stm32Commands {

    //启动或停止测试
    public static void sendMouseEventTest(boolean open){
        Log.d("vendor_SMT32", "sendMouseEventTest");
        // The setter layout is the command byte, then the count of bytes that follow, then 1 or 0
        // from the flag.
        byte res_buffer_data[]={0x39,1,(byte)(open?1:0)};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //启动OTA更新
    public static void startOtaUpdate(){
        Log.d("vendor_SMT32", "startOtaUpdrate");
        // 0x0F is also the leading byte of sendOtaMd5 and sendCommand; here the single payload
        // byte is 5.
        byte res_buffer_data[]={0x0F,1,5};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //读手机id
    public static void readPhoneId(){
        Log.d("vendor_SMT32", "readPhoneId");
        // A single-byte frame with no count or payload. savePhoneId sends the same leading byte
        // with a payload.
        byte res_buffer_data[]={0x08};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //保存手机ID号
    public static void savePhoneId(byte b[]){
        Log.d("vendor_SMT32", "savePhoneId,data.length:"+b.length);
        Log.e("vendor_SMT32", "savePhoneId,data:"+ Arrays.toString(b  ));
        // Three header bytes come first, then the id bytes. The count byte is fixed at 17, which
        // equals the flag byte plus the id only when b holds 16 bytes.
        byte res_buffer_data[]=new byte[3+b.length];
        res_buffer_data[0]= (byte)0x08;
        res_buffer_data[1]=(byte)(17);
        res_buffer_data[2]=(byte)1;
        for(int i=0;i<b.length;i++){
            res_buffer_data[i+3]=b[i];
        }
        Log.e("vendor_SMT32", "savePhoneId:"+ Arrays.toString(res_buffer_data));
        sendData(STM32Service.instance,res_buffer_data);
    }

    //设置引导程序Ready状态
    public static void writeOtaReady(){
        Log.d("vendor_SMT32", "writeOtaReady");
        // 0x0E carries 1 here and 2 in restartBootLoader, and getBootLoaderVersion sends it alone.
        byte res_buffer_data[]={0x0E,1,1};
        sendData(STM32Service.instance, res_buffer_data);
    }

    //注册广播
    public static void registerBroadcast(){
        Log.d("vendor_SMT32", "broadRegedit");
        // The same 0x13 command carries payload 1 here. unregisterBroadcast sends 0, and
        // getBroadRegisterState sends the byte alone.
        byte res_buffer_data[]={0x13,1,1};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //停止广播
    public static void unregisterBroadcast(){
        Log.d("vendor_SMT32", "broadUnregedit");
        byte res_buffer_data[]={0x13,1,0};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //设置账号状态
    public static void setAccountState(boolean open){
        Log.d("vendor_SMT32", "setAccountState:"+open);
        byte res_buffer_data[]={0x16,1,(byte)(open?1:0)};
        sendData(STM32Service.instance,res_buffer_data);
    }

    public static void setCallState(boolean open){
        Log.d("vendor_SMT32", "setCallState:"+open);
        byte res_buffer_data[]={0x20,1,(byte)(open?1:0)};
        sendData(STM32Service.instance,res_buffer_data);
    }

    public static void setLostLockState(boolean open){
        Log.d("vendor_SMT32", "setLostLockState:"+open);
        byte res_buffer_data[]={0x17,1,(byte)(open?1:0)};
        sendData(STM32Service.instance,res_buffer_data);
    }

    public static void setScreenState(boolean open){
        Log.d("vendor_log", "setScreenState:"+open);
        byte res_buffer_data[]={0x21,1,(byte)(open?1:0)};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //关闭门锁
    public static void closeLock(){
        Log.d("vendor_SMT32", "closeLock");
        // The array is four bytes long, so index 3 stays zero and is sent as well.
        byte res_buffer_data[]=new byte[4];
        res_buffer_data[0]=(byte)6;
        res_buffer_data[1]=(byte)1;
        res_buffer_data[2]=(byte)0;
        sendData(STM32Service.instance,res_buffer_data);
    }

    //打开门锁
    public static void openLock(){
        Log.d("vendor_SMT32", "openLock");
        byte res_buffer_data[]={0x06,1,1};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //发送开启心跳数据 应用发送 原厂接收
    public static void sendOpenHeart(){
        Log.d("vendor_SMT32", "sendOpenHeart");
        // 0x0A takes 1 here, 0 in sendCloseHeart and 2 in setHeartFrequency.
        byte res_buffer_data[]={0x0A,1,1};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //发送关闭心跳数据 应用发送 原厂接收
    public static void sendCloseHeart(){
        Log.d("vendor_SMT32", "sendCloseHeart");
        byte res_buffer_data[]={0x0A,1,0};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //发送心跳数据 应用发送 原厂接收
    public static void sendHeart(){
        Log.d("vendor_SMT32", "sendHeart");
        byte res_buffer_data[]={0x02};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //设置心跳频率
    public static void setHeartFrequency(){
        Log.d("vendor_SMT32", "setHeartFrequency");
        byte res_buffer_data[]={0x0A,1,2};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //发送重启bootloader 应用发送 原厂接收
    public static void restartBootLoader(){
        Log.d("vendor_SMT32", "restartBootLoader");
        byte res_buffer_data[]={0x0E,1,2};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //获取设备硬件代号 应用发送 原厂接收
    public static void getHwCode(){
        Log.d("vendor_SMT32", "getHWCode");
        byte res_buffer_data[]={0x01,1,1};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //获取Bootloader版本号 应用发送 原厂接收
    public static boolean getBootLoaderVersion(){
        Log.d("vendor_SMT32", "getBootLoaderVersion");
        byte res_buffer_data[]={0x0E};
        // Returns the result of sendData, which is false when the service is missing or rejects
        // the frame.
        return  sendData(STM32Service.instance,res_buffer_data);
    }

    //获取锁系统当前版本号 应用发送 原厂接收
    public static void getVersion(){
        Log.d("vendor_SMT32", "getVersion");
        // Sends 0x01 alone, while getHwCode sends the same byte with count 1 and payload 1.
        byte res_buffer_data[]={0x01};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //获取时间 应用发送 原厂接收
    public static void getTime(){
        Log.d("vendor_SMT32", "getTime");
        byte res_buffer_data[]={0x14};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //设置授权的有效时间范围
    public static void setRuleTime(Date d1, Date d2){
        Log.d("vendor_SMT32", "setRuleTime,startDate:"+d1.toString());
        Log.d("vendor_SMT32", "setRuleTime,endDate:"+d2.toString());

        // Count 7 covers the flag byte and six date bytes. Date.getYear() counts from 1900, so
        // subtracting 100 leaves the year within the century (124 becomes 24). getMonth() is
        // zero-based, hence the +1.
        byte res_buffer_data[]={(byte)0x12,(byte)7,(byte)1,
                (byte)(d1.getYear()-100), (byte)(d1.getMonth()+1), (byte)(d1.getDate())  ,
                (byte)(d2.getYear()-100), (byte)(d2.getMonth()+1), (byte)(d2.getDate()) };
        Log.e("vendor_SMT32", "set RULE_VALID_STATE,数据:"+HexUtil.toHexString(res_buffer_data));
        sendData(STM32Service.instance,res_buffer_data);
    }

    //设置同步时间(参数)
    public static void syncTime(){
        // Uses the application's currentTime field, so the board receives whatever time that field
        // holds.
        Date d1=new Date(MyApplication.instance.currentTime);

        Log.d("vendor_SMT32", "syncTime:"+d1.toString());

        // Year, month and day are encoded as in setRuleTime, followed by hour, minute and second.
        // The count of 7 is the flag byte plus these six values.
        byte res_buffer_data[]={(byte)0x14,(byte)7,(byte)2, (byte)(d1.getYear()-100), (byte)(d1.getMonth()+1),
                (byte)(d1.getDate())  , (byte)(d1.getHours()),(byte)(d1.getMinutes()), (byte)(d1.getSeconds()) };
        sendData(STM32Service.instance,res_buffer_data);
    }

    //获取设备当前状态  应用发送 原厂接收
    public static void getLockState(){
        Log.d("vendor_SMT32", "getLockState");
        byte res_buffer_data[]={0x10};
        sendData(STM32Service.instance,res_buffer_data);
    }

    // 获取离锁状态  应用发送 原厂接收
    public static void getLostLockState(){
        Log.d("vendor_SMT32", "getLostLockState");
        byte res_buffer_data[]={0x17};
        sendData(STM32Service.instance, res_buffer_data);
    }

    //获取干扰器状态  应用发送 原厂接收
    public static void getBroadInterfereState(){
        Log.d("vendor_SMT32", "getBroadInterefereState");
        byte res_buffer_data[]={0x09};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //获取广播注册状态  应用发送 原厂接收
    public static void getBroadRegisterState(){
        Log.d("vendor_SMT32", "getBroadRegeditState");
        byte res_buffer_data[]={0x13};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //获取手机通话状态  应用发送 原厂接收
    public static void getCallState(){
        Log.d("vendor_SMT32", "getCallState");
        byte res_buffer_data[]={0x20};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //主机获取设备账号状态  应用发送 原厂接收
    public static void getAccountState(){
        Log.d("vendor_SMT32", "getAccountState");
        byte res_buffer_data[]={0x16};
        sendData(STM32Service.instance,res_buffer_data);
    }

    //设置快捷参数
    public static void setShortcutParams(int week, int mode, int timeout, int warn_at, int max_uses){
        Log.e("vendor_SMT32", "clearShortcutPrama,pos:"+week);
        Log.e("vendor_SMT32", "clearShortcutPrama,longTotal:"+mode);
        // Fifteen bytes: the command, count 0x0D for the thirteen that follow, then warn_at, 0,
        // timeout, 0, max_uses, mode, week and six zero bytes. Each int is cut to its low 8 bits,
        // so 300 is sent as 44.
        byte res_buffer_data[]={0x0b, 0x0D,
                (byte)warn_at,    (byte)0,
                (byte)timeout,  (byte)0,
                (byte) (max_uses),   (byte)(mode),
                (byte)(week),
                (byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
        };
        Log.e("vendor_SMT32", "setShortcutPrama,week:"+res_buffer_data[9]);
        sendData(STM32Service.instance,res_buffer_data);
    }

    public static void setBackHomeData(ShortcutFlags flags, Date startDate, Date endDate) {
        Log.d("vendor_SMT32", "setBackHomeData");
        // Fifteen bytes, with count 0xD for the thirteen after it: flag 1, start year, month and
        // day, mode, warnAt, end year, month and day, timeout, maxUses, then active and locked as
        // 1 or 0. Dates use the same year and month offsets as setRuleTime.
        byte res_buffer_data[] = new byte[15];
        res_buffer_data[0] = 0x22;
        res_buffer_data[1] = 0xD;
        res_buffer_data[2] = 1;
        res_buffer_data[3] = (byte)(startDate.getYear()-100);
        res_buffer_data[4] = (byte)(startDate.getMonth()+1);
        res_buffer_data[5] = (byte)(startDate.getDate());
        res_buffer_data[6] = (byte)flags.mode;
        res_buffer_data[7] = (byte)(flags.warnAt);
        res_buffer_data[8] = (byte)(endDate.getYear()-100);
        res_buffer_data[9] = (byte)(endDate.getMonth()+1);
        res_buffer_data[10] = (byte)(endDate.getDate());
        res_buffer_data[11] = (byte)(flags.timeout);
        res_buffer_data[12] = (byte)(flags.maxUses);
        res_buffer_data[13] = (byte) (flags.active ? 1 : 0);
        res_buffer_data[14] = (byte) (flags.locked ? 1 : 0);

        sendData(STM32Service.instance,res_buffer_data);
    }

    //向下层发数据
    public static boolean sendData(STM32Service com, byte data []){
        // Returns false when the service instance is null, after logging and posting a
        // "board_error" MessageEvent on the default EventBus. It also returns false when
        // sendDataToDevice reports failure, and true otherwise.
        if (com != null)
        {
            if(com.sendDataToDevice(data)==false){
                return false;
            }
        }
        else{
            Log.e("vendor_SMT32", "sendData,error:service=null");
            EventBus.getDefault().post(new MessageEvent("board_error"));
            return false;
        }
        return true;
    }

    //复制一份数据后原样发送
    public static void sendRawData(byte [] data){
        // Copies element by element, so the array handed to the service is separate from the
        // caller's.
        byte [] res_buffer_data=new byte[data.length];
        for(int i=0;i<data.length;i++){
            res_buffer_data[i]=data[i];
        }
        sendData(STM32Service.instance,res_buffer_data);
    }

    public static void sendCommand(byte [] res_buffer_data,byte command){//增加命令头
        Log.d("vendor_SMT32", "");
        // Puts 0x0F, 0x11 and the command byte before the payload, so a 4-byte payload becomes a
        // 7-byte frame.
        byte [] res_buffer_data_new=new byte[res_buffer_data.length+3];
        res_buffer_data_new[0]=(byte)(0x0f);
        res_buffer_data_new[1]=(byte)(0x11);
        res_buffer_data_new[2]=command;
        for(int i=0;i<res_buffer_data.length;i++){
            res_buffer_data_new[3+i]=res_buffer_data[i];
        }
        Log.e("vendor_SMT32", ""+ Arrays.toString(res_buffer_data_new));
        sendData(STM32Service.instance,res_buffer_data_new);
    }

    //发送一轮OTA数据的MD5
    public static void sendOtaMd5(byte[] md5, byte round){
        Log.d("vendor_SMT32", "sendOtaMd5,round:"+round);
        // The count is one round byte plus the digest, so a 16-byte MD5 gives 17, and the digest
        // starts at index 3.
        byte res_buffer_data[]=new byte[3+md5.length];
        res_buffer_data[0]=(byte)0x0f;
        res_buffer_data[1]=(byte)(1+md5.length);
        res_buffer_data[2]=round;
        System.arraycopy(md5,0,res_buffer_data,3,md5.length);
        sendData(STM32Service.instance,res_buffer_data);
    }
}
