/*
 * Records a message in the t_msg table with the app's current time formatted as "yyyy-MM-dd
 * HH:mm". It then raises a static unread counter and writes that counter to preferences.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.data.AppUtils;
import app.db.DbManager;

public class MessageLogger {
    public static int unreadCount=0;

    //插入一条消息记录
    public static void insertMessage(Context context, String msgText){
        long nowTime=MyApplication.instance.currentTime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(MyApplication.instance.currentTime);
        String str = formatter.format(curDate);

        Log.i("vendor_db", "insertMsgNode");
        ContentValues values = new ContentValues();
        values.put("date",str);
        values.put("text",msgText);
        DbManager.db.insert("t_msg",null, values);

        // The stored count is this static field plus one, and the field starts at 0 in each
        // process.
        ++unreadCount;
        AppUtils.putPrefInt(context, "account", "unread_msg", unreadCount);
    }
}
