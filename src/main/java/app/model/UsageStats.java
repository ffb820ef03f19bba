/*
 * Accumulates usage counters, timestamps and three record lists, all of which start empty.
 * maxUseTime is read and written through logging accessors: every read is logged at error level,
 * and a write of 0 also logs a clear before the value is stored.
 */
package app.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UsageStats {
    public long lastCheck;   // 上次检查时间
    public long totalTime;   // 总使用时长

    public long startTime;   // 开始时间
    public long lastUseTime; //上次使用时间
    public long maxUseTime; //最久的使用时间
    public int openCount;
    public int shortcutCount;    //快捷键次数
    public int warnTimes;
    public int keepCount;
    public int stopTimes; //关闭次数
    public int remainTimes;

    public List<TimeRecord> timeRecords = new ArrayList<>();
    public List<UsageLog> usageLogs = new ArrayList<>();
    public List<UsageRecord> usageRecords = new ArrayList<>();

    public UsageStats() {

    }

    public long getMaxUseTime() {
        Log.e("vendor_log", "getMaxUseTime :" + maxUseTime);
        return maxUseTime;
    }

    public void setMaxUseTime(long maxUseTime) {
        if(maxUseTime == 0) {
            Log.e("vendor_log", "setMaxUseTime clear");
        }
        this.maxUseTime = maxUseTime;
    }
}
