package app.net;

import android.os.Message;

import app.setting.listener.FeedbackActivityHolder;

public class FeedbackListener implements d.a.a.a.a.e.a_2 {
    public final EndTimeSetListener owner;

    public FeedbackListener(EndTimeSetListener owner) {
        this.owner = owner;
    }

    @Override
    public void a(d.a.a.a.a.i.b_2 request, d.a.a.a.a.i.c_2 response) {
        d.a.a.a.a.i.d_2 feedbackRequest = (d.a.a.a.a.i.d_2) request;
        d.a.a.a.a.i.e_2 result = (d.a.a.a.a.i.e_2) response;

        EndTimeSetListener.FeedbackActivityCallback fb_callback = owner.callback;
        if (fb_callback != null) {
            FeedbackActivityHolder uploadListener = (FeedbackActivityHolder) fb_callback;
            Message message = uploadListener.activity.handler.obtainMessage(1001);
            message.arg1 = 0;
            uploadListener.activity.handler.sendMessage(message);
        }
    }

    @Override
    public void b(d.a.a.a.a.i.b_2 request, d.a.a.a.a.b_2 serviceException, d.a.a.a.a.d_2 clientException) {
        d.a.a.a.a.i.d_2 feedbackRequest = (d.a.a.a.a.i.d_2) request;

        EndTimeSetListener.FeedbackActivityCallback fb_callback = owner.callback;
        if (fb_callback != null) {
            FeedbackActivityHolder uploadListener = (FeedbackActivityHolder) fb_callback;
            uploadListener.activity.onUploadFailed();
            Message message = uploadListener.activity.handler.obtainMessage(1001);
            message.arg1 = 1;
            uploadListener.activity.handler.sendMessage(message);
        }
    }
}
