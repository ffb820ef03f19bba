/*
 * Receives the outcome of a screenshot task for the small home fragment. Both outcomes first
 * dismiss the fragment's loading indicator; a saved image path is then handed to the share helper,
 * while an error only shows a short toast.
 */
package app.ui;

import android.widget.Toast;

import app.screenshot.ScreenshotTask;
import app.data.AppUtils;

import com.landavel.antiobsession.fragment.SmallHomeFragment;

public class SmallHomeResultCallback implements ScreenshotTask.ScreenshotCallback {

    public final SmallHomeFragment fragment;

    public SmallHomeResultCallback(SmallHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSaved(String path) {
        fragment.dismissLoading();
        AppUtils.shareImage(fragment.getContext(), path);
    }

    @Override
    public void onError(Exception e) {
        fragment.dismissLoading();
        Toast.makeText(fragment.getContext(), "失败", Toast.LENGTH_SHORT).show();

    }
}
