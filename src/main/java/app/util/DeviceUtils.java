/*
 * Device and permission helpers: time-based checks on when a permission screen was last opened,
 * overlay, battery-optimization and network queries, a board command sender and a device id built
 * from Build fields. The two expiry checks read longs from the "time" SharedPreferences file;
 * DialogUtils writes toastPermissionTime after it calls openOverlayPermissionSettings.
 * setBoardInterference reads flags from MyApplication.instance and the board service and updates
 * notifyEnabled before it sends.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.service.STM32Service;

public class DeviceUtils {

    /**
     * 判断距上次弹出悬浮窗权限设置是否已超过48小时
     *
     * @return 是否已超过
     */
    public static boolean isToastPermissionExpired(Context context) {
        // Returns true when no time was ever stored (default 0) or when more than 48 hours,
        // 172,800,000 ms by the device clock, have passed since it. DialogUtils stores this value
        // from MyApplication's currentTime, so the two clocks are compared directly.
        long firstLaunchTime = context.getSharedPreferences("time", 0).getLong("toastPermissionTime", 0);
        long currLaunchTime = System.currentTimeMillis();
        if (firstLaunchTime != 0) {
            if (currLaunchTime - firstLaunchTime > 48 * 60 * 60 * 1000) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public static boolean isWritePermissionExpired(Context context) {
        // Same 48-hour rule as isToastPermissionExpired, but for the writePermissionTime key.
        long firstLaunchTime = context.getSharedPreferences("time", 0).getLong("writePermissionTime", 0);
        long currLaunchTime = System.currentTimeMillis();
        if (firstLaunchTime != 0) {
            if (currLaunchTime - firstLaunchTime > 48 * 60 * 60 * 1000) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public static boolean isNonStandardDevice() {
        MyApplication appContext = MyApplication.instance;
        Log.e("exampleco_log", "devType:" + appContext.devType);
        // Returns false only for devType 2; every other value gives true.
        if(appContext.devType == 2) {
            return false;
        } else {
            return true;
        }
    }


    public static void setBoardInterference(boolean flag){

        Log.e("setBoardInterfere","flag:"+flag);
        Log.e("setBoardInterfere","isbBoardInterfere:"+MyApplication.instance.notifyEnabled);
        // Acts only when blockEnabled is off, the board service instance exists and its otaMode
        // flag is set; otherwise nothing is sent and notifyEnabled keeps its old value.
        if (!MyApplication.instance.blockEnabled&& STM32Service.instance!=null&& STM32Service.otaMode){
            MyApplication.instance.notifyEnabled = flag;
            for (int i=0;i<1;i++){
                Log.d("exampleco_SMT32", "setBoardInterfere:"+flag);
                // A three-byte command whose last byte carries the flag, 1 for true and 0 for
                // false; the loop sends it once.
                byte[] command = {17, 1, flag?(byte)0x01:(byte)0x00};
                Stm32Commands.sendData(STM32Service.instance,command);
            }

        }

    }


    public static boolean canDrawOverlays(Context context) {
        // From API 29 the raw app-op check is used, where 0 is AppOpsManager.MODE_ALLOWED; a
        // missing AppOpsManager counts as no permission.
        if(Build.VERSION.SDK_INT >= 29) {
            AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            if(appOpsManager == null) {
                return false;
            } else {
                return appOpsManager.unsafeCheckOpRaw("android:system_alert_window", android.os.Process.myUid(), context.getPackageName()) == 0;
            }
        } else {
            return Settings.canDrawOverlays(context);
        }
    }


    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] mNetworkInfo = mConnectivityManager
                    .getAllNetworkInfo();
            if (mNetworkInfo != null) {
                for (int i = 0; i < mNetworkInfo.length; i++) {

                    // Returns true on the first network that is both CONNECTED and of Wi-Fi or
                    // mobile type; a connected network of any other type, such as Ethernet, is
                    // skipped.
                    if (mNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        if (mNetworkInfo[i].getType() == ConnectivityManager.TYPE_WIFI) {
                            return true;
                        }

                        if (mNetworkInfo[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                            return true;
                        }

                    }
                }
            }
        }
        return false;
    }

    /**
     * Nine avatar image resource ids; an index into this array selects the image.
     */
    public static int[] avatarResIds =new int[]{R.mipmap.boy,R.mipmap.boy2,R.mipmap.girl,R.mipmap.man,R.mipmap.women,R.mipmap.women2,R.mipmap.grandma2,R.mipmap.grandpa,R.mipmap.grandpa2};



    public static String generateDeviceId() {
        // Builds a 16-character id: the prefix 35, then one digit per listed Build field (its
        // length mod 10, so a 12-character field adds 2), then a final 1. The same build values
        // always give the same id.
        String id="35";
        id+=""+(Build.BOARD.length()%10)+(Build.BRAND.length()%10)+
                (Build.CPU_ABI.length()%10)+(Build.DEVICE.length()%10)+
                (Build.DISPLAY.length()%10)+(Build.HOST.length()%10)+
                (Build.ID.length()%10)+(Build.MANUFACTURER.length()%10)+
                (Build.MODEL.length()%10)+(Build.PRODUCT.length()%10)+
                (Build.TAGS.length()%10)+(Build.TYPE.length()%10)+
                (Build.USER.length()%10); //13 位

        Log.e("exampleco_SMT32", "getId:" + id);
        id+="1";//设备号以1结尾
        return id;
    }

    public static boolean isHuaweiDevice() {
        String manufacturer= Build.BRAND;

        if(manufacturer==null) return false;

        // Compares the lowercased brand against two fixed names; any other brand gives false, as
        // does a null brand above.
        if(manufacturer.toLowerCase().equals("huawei")||manufacturer.toLowerCase().equals("honor")){
            return true;
        }
        return false;
    }


    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return false;
    }



    public static void openOverlayPermissionSettings(Context mContext) {
        Intent intent =null;
        // From API 26 the intent gets FLAG_ACTIVITY_NEW_TASK, which startActivity needs when
        // mContext is not an Activity. Both branches open the overlay-permission screen for this
        // package.
        if(Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
        }
        mContext.startActivity(intent);

    }






    /**
     * Only writes a debug log line.
     */
    public static void onRegistered(){
        Log.d("exampleco_SMT32", "board registered");
    }
}
