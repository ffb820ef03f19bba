/*
 * Uploads one feedback entry to an object storage bucket. Each non-null picture goes up as its own
 * JPEG object, then the text goes up as a .txt object under the same key prefix. All uploads start
 * asynchronously from upload and may finish in any order. Only the text upload reports back,
 * through a FeedbackListener that holds this request.
 */
package app.net;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.util.List;

import app.data.AppUtils;

/**
 * Uploads a feedback text and its pictures to object storage; the text upload reports to callback
 * through FeedbackListener.
 */
public class FeedbackRequest {
    public static final String ENDPOINT = "https://oss.example", BUCKET = "feedback";
    public static final String ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID", ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";
    public final Context context;
    public final FeedbackActivityCallback callback;

    public interface FeedbackActivityCallback {
    }

    public FeedbackRequest(Context context, FeedbackActivityCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void upload(String content, List<Uri> pics) {
        // A new client is built on every call. The endpoint comes from the oss.endpoint system
        // property when it is set, else from ENDPOINT.
        OSS oss = new OSSClient(context, System.getProperty("oss.endpoint", ENDPOINT), new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET));
        // The key joins the stored account number and the current milliseconds, so two sends by
        // the same account get different keys.
        String key = "feedback/" + AppUtils.getPrefString(context, "account", "number") + "_" + System.currentTimeMillis();
        // The index also counts null entries: for pictures [a, null, b] the objects are key_0.jpg
        // and key_2.jpg.
        for (int i = 0; i < pics.size(); i++) {
            if (pics.get(i) != null) {
                oss.asyncPutObject(new PutObjectRequest(BUCKET, key + "_" + i + ".jpg", pics.get(i)), null);
            }
        }
        // content must not be null. getBytes encodes it with the platform default charset.
        oss.asyncPutObject(new PutObjectRequest(BUCKET, key + ".txt", content.getBytes()), new FeedbackListener(this));
    }
}
