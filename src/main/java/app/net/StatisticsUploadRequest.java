package app.net;

import android.os.Handler;

import org.json.JSONObject;

// 上传使用统计
public final class StatisticsUploadRequest extends HostSiteStateUpdateTask {
    public StatisticsUploadRequest(String hostId, JSONObject statistics, Handler handler) {
        super(hostId, statistics.toString(), handler);
    }
}
