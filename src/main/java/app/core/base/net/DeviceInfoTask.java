package app.core.base.net;

import android.os.Handler;

import app.net.HostVendorUpdateTask;

// 上传手机品牌型号
public final class DeviceInfoTask extends HostVendorUpdateTask {
    public DeviceInfoTask(String hostId, String brandModel, Handler handler) {
        super(hostId, brandModel, handler);
    }
}
