/*
 * Receives the outcome of a screenshot task for the home fragment. Both outcomes first dismiss the
 * fragment's loading dialog; a saved image path is then handed to the share helper, while an error
 * only shows a short toast.
 */
package app.ui;

import android.widget.Toast;

import app.screenshot.ScreenshotTask;
import app.data.AppUtils;

import com.landavel.antiobsession.fragment.HomeFragment;

public class HomeResultCallback implements ScreenshotTask.ScreenshotCallback {

    public final HomeFragment fragment;

    public HomeResultCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSaved(String path) {
        fragment.dismissLoadingDialog();
        AppUtils.shareImage(fragment.getContext(), path);
    }

    @Override
    public void onError(Exception e) {
        fragment.dismissLoadingDialog();
        Toast.makeText(fragment.getContext(), "失败", Toast.LENGTH_SHORT).show();
    }
}
