/*
 * Receives the result of an OSS put-object upload and forwards it to the feedback screen held by
 * the owning FeedbackRequest. Both outcomes post message 1001 to that activity's handler, with
 * arg1 set to 0 for success and 1 for failure; nothing happens when owner.callback is null.
 */
package app.net;

import android.os.Message;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import app.setting.listener.FeedbackActivityHolder;

public class FeedbackListener implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    public final FeedbackRequest owner;

    public FeedbackListener(FeedbackRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult response) {
        FeedbackRequest.FeedbackActivityCallback fb_callback = owner.callback;
        if (fb_callback != null) {
            // The callback must be a FeedbackActivityHolder, otherwise this cast throws
            // ClassCastException.
            FeedbackActivityHolder uploadListener = (FeedbackActivityHolder) fb_callback;
            Message message = uploadListener.activity.handler.obtainMessage(1001);
            message.arg1 = 0;
            uploadListener.activity.handler.sendMessage(message);
        }
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        FeedbackRequest.FeedbackActivityCallback fb_callback = owner.callback;
        if (fb_callback != null) {
            FeedbackActivityHolder uploadListener = (FeedbackActivityHolder) fb_callback;
            // onUploadFailed runs directly on the thread that delivers this callback, before the
            // 1001 message is handled.
            uploadListener.activity.onUploadFailed();
            Message message = uploadListener.activity.handler.obtainMessage(1001);
            message.arg1 = 1;
            uploadListener.activity.handler.sendMessage(message);
        }
    }
}
