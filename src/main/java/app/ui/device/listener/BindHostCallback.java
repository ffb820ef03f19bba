/*
 * Handles the result of a screenshot task for the bind-host screen. Both outcomes first close the
 * activity's loading dialog. A saved file path then goes to AppUtils.shareImage, and an error only
 * shows a short toast.
 */
package app.ui.device.listener;

import android.widget.Toast;

import com.landavel.antiobsession.activity.device.BindHostDeviceActivity;

import app.data.AppUtils;
import app.screenshot.ScreenshotTask;

public class BindHostCallback implements ScreenshotTask.ScreenshotCallback {
    public final BindHostDeviceActivity activity;

    @Override
    public void onSaved(String filePath) {
        activity.dismissLoadingDialog();
        AppUtils.shareImage(activity, filePath);
    }

    @Override
    public void onError(Exception error) {
        activity.dismissLoadingDialog();
        Toast.makeText(activity, "失败", Toast.LENGTH_SHORT).show();
    }

    public BindHostCallback(BindHostDeviceActivity activity) {
        this.activity = activity;
    }
}
