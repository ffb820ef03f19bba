/*
 * Static helpers for the app's time checks, MQTT topic validation, date and duration formatting,
 * weekday bit flags, and a few reflection and HTTP odds and ends. Several methods share fields on
 * MyApplication.instance: getNetTodayZeroTime writes currentTime and launchStamp, and
 * isInDailyTimeWindow and hasExceededLimit read them. getNetTodayZeroTime and getTodayZeroMillis
 * compute midnight with the same UTC+8 formula. getRepeatFlagBit and formatWeekDays share one
 * encoding of weekdays as bits spaced four apart.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;

import app.text.StringUtils;

import okhttp3.HttpUrl;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils {






    // 获取网络时间的当天0点时间戳，失败时以系统时间为准
    public static long getNetTodayZeroTime() {
        // Reads the server time from the Date header of a plain HTTP request to a fixed URL and
        // records it. It then truncates that time, or the system time when no usable value came
        // back, to midnight and stores the result as launchStamp. connect() blocks the calling
        // thread until the server answers or the call fails.
        long today = 0;


        try {
            URL url = new URL("http://www.baidu.com");
            URLConnection conn = url.openConnection();  //打开链接
            conn.connect();
            // getDate() returns the Date response header in epoch milliseconds, or 0 when the
            // header is absent; the today > 0 test below relies on that 0.
            today = conn.getDate();

            // currentTime keeps the full network time, not the midnight value computed below.
            MyApplication.instance.setCurrentTime(today);

        } catch (Exception e) {
            Log.e("exampleco_log", "getNetTodayZeroTime,net time Exception:"+e);

            e.printStackTrace();
            //失败则以系统时间为准
            MyApplication.instance.launchStamp = CommonUtils.getTodayZeroMillis();
            // Any failure, such as no network, makes both fields fall back to the device clock;
            // the launchStamp set here is overwritten at the end by the midnight computed below.
            MyApplication.instance.setCurrentTime(System.currentTimeMillis());

        }


        Date date = null;

        if (today > 0){
            date = new Date(today);
        }else{
            date = new Date() ;
        }

        // Adding 8 hours before the modulo makes the result midnight at UTC+8, whatever the device
        // time zone is. Example: 7,200,000 ms (02:00 UTC) plus 28,800,000 is 36,000,000, which
        // stays 36,000,000 mod 86,400,000. So today = 7,200,000 - 36,000,000 = -28,800,000, which
        // is 00:00 of the same date at UTC+8.
        today= date.getTime()-(date.getTime()+8*60*60*1000)%(24*60*60*1000);

        Log.e("exampleco_network","getNetTodayZeroTime:"+today);
        // After this call, currentTime - launchStamp is the time elapsed since that midnight,
        // which is the span hasExceededLimit compares against antiAddictionTime.
        MyApplication.instance.launchStamp = today;
        return today;

    }

    /**
     * 判断开始时间是否不晚于结束时间加上关锁时长
     * @param beginTime 开始时间 yyyy-MM-dd HH:mm
     * @param endTime 结束时间 yyyy-MM-dd HH:mm
     * @return 是否不晚于
     */
    public static boolean isInTimeRange(String beginTime, String endTime){
        // A new formatter per call shares no parsing state between callers; both strings are
        // parsed in the device's default time zone, so only their difference matters.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // closeLockTime is added to the end time in milliseconds, so it widens how late the start
        // may be.
        Long authTimeDuration= MyApplication.instance.closeLockTime;
        //设置要比较的时间
        Date beginDate =null;
        Date endDate=null;

        try {
            beginDate = sdf.parse(beginTime);
            endDate = sdf.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Example: begin 10:20 and end 10:00 on the same day, with closeLockTime 1,800,000 (30
        // minutes), gives 10:20 <= 10:30, so true; with closeLockTime 0 the result is false.
        if( (beginDate.getTime()<=endDate.getTime()+authTimeDuration) && (beginDate.getTime()<=endDate.getTime()+authTimeDuration)){
            return true;
        }
        return false;
    }

    /**
     * 判断当天的结束时间点是否不晚于开始时间点
     * @param beginHour 开始小时
     * @param beginMin 开始分钟
     * @param endHour 结束小时
     * @param endMin 结束分钟
     * @return 结束时间不晚于开始时间时返回true
     */
    public static boolean isInDailyTimeWindow(int beginHour, int beginMin, int endHour, int endMin){

        //设置要比较的时间
        Date beginDate =new Date(MyApplication.instance.currentTime);
        // Both dates start as copies of MyApplication's currentTime, so they share its day,
        // seconds and milliseconds; only the hour and minute fields are replaced, in local time.
        Date endDate=new Date(MyApplication.instance.currentTime);

        beginDate.setHours(beginHour);
        endDate.setHours(endHour);
        beginDate.setMinutes(beginMin);
        endDate.setMinutes(endMin);

        // Seconds and milliseconds are equal on both sides, so only hour and minute decide.
        // Example: begin 22:00 and end 06:00 gives 06:00 <= 22:00, which is true; begin 08:00 and
        // end 17:00 gives false; equal times give true.
        boolean isBefore=getTimeMillisValue(endDate) <=getTimeMillisValue(beginDate);
        return isBefore;

    }


   //防沉迷时长是否大于从启动时间戳到当前时间的间隔
    public static boolean hasExceededLimit() {
        MyApplication application = MyApplication.instance;
        // Returns true while antiAddictionTime is still larger than currentTime - launchStamp, all
        // in milliseconds. Example: antiAddictionTime 3,600,000 with 1,800,000 elapsed gives true;
        // with 4,000,000 elapsed it gives false.
        return application.antiAddictionTime > (application.currentTime - application.launchStamp);
    }


    //校验MQTT主题名或主题过滤器
    public static void validateTopicFilter(String topic,boolean isFilter) {
        // Throws IllegalArgumentException for an invalid topic and returns normally otherwise.
        // isFilter chooses between the filter rules, where # and + are allowed in fixed positions,
        // and the topic-name rule, where neither may appear.
        boolean foundWildcard =false ;
        try {
            // Length is counted in UTF-8 bytes, not chars, so 30,000 three-byte characters (90,000
            // bytes) are rejected although length() is 30,000; an empty string fails with 0 bytes.
            if(topic.getBytes("UTF-8").length < 1 || topic.getBytes("UTF-8").length > 65535) {
                throw new IllegalArgumentException(String.format("Invalid topic length, should be in range[%d, %d]!", new Object[]{Integer.valueOf(1), Integer.valueOf(65535)}));
            } else if(isFilter){
                String[] wildcards = new String[]{"#", "+"};
                // 主题本身就是通配符时，则return
                String[] wildcardArray = wildcards;
                int wildcardCount = wildcards.length;


                int index = 0;
                while (index < wildcardCount) {
                    String wildcard = wildcardArray[index];
                    // A filter that is exactly # or + is accepted at once; any longer filter must
                    // pass the checks below.
                    if (foundWildcard || wildcard.equals(topic)) {
                        foundWildcard = true;
                        break;
                    }

                    ++index;
                }

                if (foundWildcard) {
                    return;
                }

                if (!isNullOrEmpty(topic) && !isNullOrEmpty("#")) {

                    int multiLevelCount=0;
                    int fromIndex = 0;
                    while (true) {
                        // Counts the occurrences of # by restarting each search just past the
                        // previous match.
                        int foundIndex = topic.toString().indexOf("#".toString(), fromIndex);
                        if (foundIndex == -1) {
                            break;
                        }
                        multiLevelCount++;
                        fromIndex = foundIndex + "#".length();
                    }



                    // More than one # fails, for example a/#/#.
                    if(multiLevelCount > 1) {
                        throw new IllegalArgumentException("Invalid usage of multi-level wildcard in topic string: " + topic);
                    }

                    // A single # must be the final level: a/b/# passes, while a/b# and a/#/b fail.
                    if(topic.contains("#") && !topic.endsWith("/#")) {
                        throw new IllegalArgumentException("Invalid usage of multi-level wildcard in topic string: " + topic);
                    }


                    char wildcard2 = "+".charAt(0);
                  char levelSeparator= "/".charAt(0);
                    char[] topicChars = topic.toCharArray();
                    int topicLength = topicChars.length;

                    for(int i = 0; i < topicLength; ++i) {

                        char ch = topicChars[i];
                        // The start and end of the string are marked with 0, so a + at either end
                        // only needs a / on its inner side.
                        char leftChar = i - 1 >= 0?topicChars[i - 1] : 0;
                        char rightChar = i + 1 < topicLength?topicChars[i + 1] : 0;
                        // Each + must have a / or a string end on both sides: a/+/b and +/b pass,
                        // while a+/b and a/+b throw.
                        if(ch == wildcard2 && (leftChar != levelSeparator && leftChar != 0 || rightChar != levelSeparator && rightChar != 0)) {
                            throw new IllegalArgumentException(String.format("Invalid usage of single-level wildcard in topic string \'%s\'!", new Object[]{topic}));
                        }
                    }
                }



        } else {
                // Topic-name branch: scans the chars for # or + and stops at the first one found.
                char[] wildcardChars = "#+".toCharArray();

                byte containsWildcard = 0;

                if(!isNullOrEmpty(topic)) {
                    boolean invalid = wildcardChars == null || wildcardChars.length == 0;

                    if(!invalid) {
                        int strLen = topic.length();
                        int charsLen = wildcardChars.length;
                        int strIndexLast = strLen - 1;
                        int charsIndexLast = charsLen - 1;
                        int i = 0;

                        search:
                        while(true) {
                            while(true) {
                                if(i >= strLen) {
                                    break search;
                                }

                                char ch2 = topic.charAt(i);
                                int j = 0;

                                while(j < charsLen) {
                                    if(wildcardChars[j] != ch2) {
                                        ++j;
                                    } else {
                                        boolean isSurrogateChar = Character.isHighSurrogate(ch2);
                                        if(!isSurrogateChar || j == charsIndexLast) {
                                            containsWildcard = 1;
                                            break search;
                                        }

                                        if(i < strIndexLast && wildcardChars[j + 1] == topic.charAt(i + 1)) {
                                            containsWildcard = 1;
                                            break search;
                                        }
                                        break;
                                    }
                                }

                                ++i;
                            }
                        }
                    }
                }

                // Example: a/b passes, while a/+ or sport#1 throws.
                if(containsWildcard != 0) {
                    throw new IllegalArgumentException("The topic name MUST NOT contain any wildcard characters (#+)");
                }
            }


        } catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-8, so this wrap only satisfies the checked
            // exception.
            throw new IllegalStateException(ex);
        }
    }



    public static String formatDateTime(Date date) {
        // Formats to minute precision in the device's default time zone and locale, using the same
        // pattern that parseDateTime reads.
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdfDateTime.format(date);
    }

    public static Date parseDateTime(String timeString) {
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date=null;
        try {
            // Returns null when the string does not match yyyy-MM-dd HH:mm, so callers must check
            // for null. Parsing is lenient by default, so an out-of-range field such as month 13
            // rolls over instead of failing.
            date = sdfDateTime.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }



    /**
     * Builds and returns the exception without throwing it, so the caller decides whether to throw
     * it.
     */
    public static MqttException createMqttMessage(int type) {
        // Types 4 and 5 build an MqttSecurityException. Every other value builds a plain MqttException.
        switch (type){
            case 4:
            case 5:
                return new MqttSecurityException(type);
            default:
                return new MqttException(type);
        }

    }

    /**
     * Returns 0 for Sunday through 6 for Saturday in the device's default time zone; this index is
     * the input getRepeatFlagBit expects.
     */
    public static int getDayOfWeekIndex(Date date) {
        int weekNumberIndex = 0;//0-6

        Calendar cal = Calendar.getInstance(); // 获得一个日历

        cal.setTime(date); // 设置要计算的日期

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0-6.
        weekNumberIndex = cal.get(Calendar.DAY_OF_WEEK)-1;

        // 星期日为0，星期一为1......
        if (weekNumberIndex < 0) {
            weekNumberIndex = 0;
        }

        return weekNumberIndex;
    }

    /**
     * Uses the device clock, not MyApplication's currentTime, and includes seconds, unlike
     * formatDateTime.
     */
    public static String getCurrentTimestamp() {
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowDate = new Date(System.currentTimeMillis());
        return sdfDateTime.format(nowDate);
    }



    /**
     * Returns date.getTime() as a Long; the value passes through String and back unchanged, and a
     * null date throws NullPointerException.
     */
    public static  Long getTimeMillisValue(Date date){


        return Long.valueOf(String.valueOf(date.getTime()));
    }




    // 获取当天0点时间戳
    public static long getTodayZeroMillis(){
        // Uses the same UTC+8 midnight formula as getNetTodayZeroTime, but with the device clock,
        // no network call and no writes to shared state.
        Date date = new Date() ;
        long today= date.getTime()-(date.getTime()+8*60*60*1000)%(24*60*60*1000);
        return today;
    }


    /**
     * Maps a day index from getDayOfWeekIndex to one hex digit of the repeat mask. Monday (1) is
     * 0x1, each following day moves up four bits, and Sunday (0) takes the highest bit,
     * 0x01000000. Example: Wednesday gives index 3 and 0x100. Indexes outside 0-6 fall through the
     * switch and give 0, which matches no day.
     */
    public static int getRepeatFlagBit( int dayIndex) {
        int flagVal=0;
        switch (dayIndex){
            case 0:
                flagVal=0x01000000;
                break;
            case 1:
                flagVal=0x00000001;
                break;
            case 2:
                flagVal=0x00000010;
                break;
            case 3:
                flagVal=0x00000100;
                break;
            case 4:
                flagVal=0x00001000;
                break;
            case 5:
                flagVal=0x00010000;
                break;
            case 6:
                flagVal=0x00100000;
                break;
        }

        return flagVal;
    }


    public static String formatWeekDays(Context context,int weekDays) {
        // The week array must hold at least seven entries. weekStr[0] is used for the bit of day
        // index 1 and weekStr[6] for day index 0, following getRepeatFlagBit.
        String[] weekStr=context.getResources().getStringArray(R.array.week);
        String weekDaysStr=new String();
        // All seven day bits set gives the fixed everyday label; bits outside these seven are
        // ignored by every test here.
        if((weekDays&0x00000001)>0 && (weekDays&0x00000010)>0 && (weekDays&0x00000100)>0 &&(weekDays&0x00001000)>0
                &&(weekDays&0x00010000)>0 &&(weekDays&0x00100000)>0 &&(weekDays&0x01000000)>0) {
            weekDaysStr="每天";
        }else if((weekDays&0x00000001)>0 && (weekDays&0x00000010)>0 && (weekDays&0x00000100)>0 &&(weekDays&0x00001000)>0
                &&(weekDays&0x00010000)>0 && (weekDays&0x00100000)<=0 &&(weekDays&0x01000000)<=0) {
            // The five bits for day indexes 1 to 5 set, with those for 6 and 0 clear, gives the
            // fixed workday label.
            weekDaysStr="工作日";
        }else {
            // Otherwise names are appended in bit order. Example: 0x01000001 appends weekStr[0]
            // and then weekStr[6], while a mask of 0 leaves the string empty.
            if ((weekDays&0x00000001)>0){
                weekDaysStr=weekDaysStr.concat(weekDaysStr.length()==0 ? weekStr[0]:StringUtils.newBuilder(" ").append(weekStr[0]).toString());
            }
            if ((weekDays&0x00000010)>0){
                weekDaysStr=weekDaysStr.concat(weekDaysStr.length()==0 ? weekStr[1]:StringUtils.newBuilder(" ").append(weekStr[1]).toString());
            }
            if ((weekDays&0x00000100)>0){
                weekDaysStr=weekDaysStr.concat(weekDaysStr.length()==0 ? weekStr[2]:StringUtils.newBuilder(" ").append(weekStr[2]).toString());
            }
            if ((weekDays&0x00001000)>0){
                weekDaysStr=weekDaysStr.concat(weekDaysStr.length()==0 ? weekStr[3]:StringUtils.newBuilder(" ").append(weekStr[3]).toString());
            }
            if ((weekDays&0x00010000)>0){
                weekDaysStr=weekDaysStr.concat(weekDaysStr.length()==0 ? weekStr[4]:StringUtils.newBuilder(" ").append(weekStr[4]).toString());
            }
            if ((weekDays&0x00100000)>0){
                weekDaysStr=weekDaysStr.concat(weekDaysStr.length()==0 ? weekStr[5]:StringUtils.newBuilder(" ").append(weekStr[5]).toString());
            }
            if ((weekDays&0x01000000)>0){
                weekDaysStr=weekDaysStr.concat(weekDaysStr.length()==0 ? weekStr[6]:StringUtils.newBuilder(" ").append(weekStr[6]).toString());
            }
        }

        return weekDaysStr;
    }


    /**
     * Class.forName also initializes the class when found, running its static initializers; only
     * ClassNotFoundException maps to false, and other linkage errors propagate.
     */
    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }





    /**
     * Maps a Kotlin KClass to its Java class, replacing a primitive such as int with its wrapper
     * Integer; non-primitive classes come back unchanged.
     */
    public static <T> Class<T> toJavaObjectType(kotlin.reflect.KClass<T> kClass) {
        // The cast throws ClassCastException for a KClass that is not a
        // ClassBasedDeclarationContainer.
        Class javaClass = ((kotlin.jvm.internal.ClassBasedDeclarationContainer)kClass).getJClass();
        if(javaClass.isPrimitive()) {
            String name = javaClass.getName();
            if(name != null) {
                // The switch on the name's hash code narrows the candidates, and each case still
                // compares the full name with equals; a name that matches no case falls through
                // and the primitive class is returned as is.
                switch(name.hashCode()) {
                    case 104431:
                        if(name.equals("int")) {
                            return (Class) Integer.class;
                        }
                        break;
                    case 3039496:
                        if(name.equals("byte")) {
                            return (Class) Byte.class;
                        }
                        break;
                    case 3052374:
                        if(name.equals("char")) {
                            return (Class) Character.class;
                        }
                        break;
                    case 3327612:
                        if(name.equals("long")) {
                            return (Class) Long.class;
                        }
                        break;
                    case 3625364:
                        if(name.equals("void")) {
                            return (Class) Void.class;
                        }
                        break;
                    case 64711720:
                        if(name.equals("boolean")) {
                            return (Class) Boolean.class;
                        }
                        break;
                    case 97526364:
                        if(name.equals("float")) {
                            return (Class) Float.class;
                        }
                        break;
                    case 109413500:
                        if(name.equals("short")) {
                            return (Class) Short.class;
                        }
                        break;
                    case -1325958191:
                        if(name.equals("double")) {
                            return (Class) Double.class;
                        }
                }
            }

            return javaClass;
        } else {
            return javaClass;
        }
    }

    /**
     * Parses both strings as yyyy-MM-dd HH:mm and returns true when the start is not after the
     * end, so equal times count. Example: 10:00 to 10:00 gives true, and 10:01 to 10:00 gives
     * false.
     */
    public static boolean isInRangeInclusive(String startTime, String endTime) {
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date startDate=null;
        Date endDate=null;


        try {
            startDate = sdfDateTime.parse(startTime);
            endDate=sdfDateTime.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return getTimeMillisValue(startDate)<=getTimeMillisValue(endDate) && startDate.getTime()<=endDate.getTime();
    }

    public static boolean isNullOrEmpty(CharSequence instance) {
        return instance == null || instance.length() == 0;
    }

    //判断两个时间戳是否是星期中的同一天
    public static boolean isSameDay(long day1,long day2){
        // Compares year, month and day of month in the device's default time zone. Example: 23:59
        // and 00:01 one minute later give false, while 00:00 and 23:59 of one date give true.
        Date da1=new Date(day1);
        Date da2=new Date(day2);
        return da1.getYear()==da2.getYear()&&da1.getMonth()==da2.getMonth()&&da1.getDate()==da2.getDate();

    }

    /**
     * The comparison is exact and case-sensitive, so "get" or "POST" return true; only "GET" and
     * "HEAD" return false.
     */
    public static boolean requiresRequestBody(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }


    /**
     * Returns only the encoded path and query, without scheme, host or port; for example, path
     * /a/b with query x=1 gives /a/b?x=1.
     */
    public static String getUrlWithQuery(HttpUrl request) {
        String encodedPath = request.encodedPath();
        String encodedQuery = request.encodedQuery();
        // The "?" is added only when encodedQuery() is non-null.
        if(encodedQuery != null)
            encodedPath = encodedPath + "?" + encodedQuery;

        return encodedPath;
    }

    /**
     * Formats a count of minutes as hours and minutes with Chinese unit labels. includeZero makes
     * "0", or "00" with prefixZero, the text of a part that turns out to be zero; without it that
     * part is empty. prefixZero pads values below 10 with a leading 0.
     */
    public static String formatDurationCn(int totalTime, boolean includeZero, boolean prefixZero) {//分钟
        String totalHourStr="";
        String totalMinuteStr="";
        if (includeZero){
            totalHourStr=prefixZero?"00":"0";
            totalMinuteStr=prefixZero?"00":"0";
        }
        // Minutes are turned into milliseconds so they split the same way as in
        // formatDurationClock. Example: 125 gives 7,500,000 ms, so hours = 2 and minutes =
        // 7,500,000 % 3,600,000 / 60,000 = 5.
        long totalMillis = totalTime * 60 * 1000;
        long hours = totalMillis / 3600000L;
        if (hours>0){
            totalHourStr=StringUtils.joinParts(StringUtils.newBuilder(prefixZero?(hours<10?("0"+hours):(hours+"")):(hours+"")),"","");
        }
        long minutes = totalMillis % 3600000L / 60000L;
        if (minutes>0){
            totalMinuteStr=StringUtils.joinParts(StringUtils.newBuilder(prefixZero?(minutes<10?("0"+minutes):(minutes+"")):(minutes+"")),"","");
        }

        return totalHourStr+"小时"+totalMinuteStr+"分钟";

    }
    /**
     * Splits like formatDurationCn, but the input is already in milliseconds and the parts are
     * joined with ":" through StringUtils.joinParts. Seconds are dropped: 3,959,000 ms gives hours
     * 1 and minutes 5.
     */
    public static String formatDurationClock(long totalTime, boolean includeZero, boolean prefixZero) {//毫秒
        String totalHourStr="";
        String totalMinuteStr="";
        if (includeZero){
            totalHourStr=prefixZero?"00":"0";
            totalMinuteStr=prefixZero?"00":"0";
        }
        long hours = totalTime / 3600000L;
        if (hours>0){
            totalHourStr=StringUtils.joinParts(StringUtils.newBuilder(prefixZero?(hours<10?("0"+hours):(hours+"")):(hours+"")),"","");
        }
        long minutes = totalTime % 3600000L / 60000L;
        if (minutes>0){
            totalMinuteStr=StringUtils.joinParts(StringUtils.newBuilder(prefixZero?(minutes<10?("0"+minutes):(minutes+"")):(minutes+"")),"","");
        }

        return StringUtils.joinParts(StringUtils.newBuilder(totalHourStr),":",totalMinuteStr);

    }



    /**
     * Splits a count of seconds into hours, minutes and seconds with Chinese labels, and leaves
     * the hour part out when it is 0.
     */
    public static String formatSecondsCn(int totalSecond) {
        int second = totalSecond % 3600;
        int minute = 0;
        int hour = 0;

        // Only totals above 3600 take this branch. Example: 3725 gives hour 1 and remainder 125,
        // so minute 2 and second 5; 3630 keeps minute 0 and second 30 because its remainder is
        // under 60.
        if (totalSecond > 3600) {//>1小时
            hour = totalSecond / 3600;

            if (second != 0) {

                if (second >= 60) {
                    minute = second / 60;
                    second = second % 60;

                    if (second == 0) {
                        second = 0;
                    }
                }

            } else {
                second = 0;
            }
        } else {//小于1小时

            // Totals up to 3600 land here, so exactly 3600 yields 60 minutes and 0 seconds, with
            // no hour part.
            minute = totalSecond / 60;
            second = totalSecond % 60;
            if (second == 0) {
                second = 0;
            }
        }
        return (hour > 0 ? hour + "小时" : "") + minute + "分钟" + second + "秒";

    }

}
