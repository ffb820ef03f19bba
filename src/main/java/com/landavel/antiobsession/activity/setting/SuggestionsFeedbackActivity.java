/*
 * Collects feedback text, an optional type and up to three pictures, then uploads them. The type
 * grid and picture grid are adapters whose touch listeners receive this activity. picList starts
 * with a null entry that sits at its end until three pictures fill it. A publish click sends the
 * text, prefixed by the chosen type label, through FeedbackRequest. The main-thread handler treats
 * message 1001 as the result: it closes the loading dialog, shows the outcome and finishes on
 * success.
 */
package com.landavel.antiobsession.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;

import app.net.FeedbackRequest;
import app.setting.listener.FeedbackActivityHolder;
import app.setting.listener.FeedbackTypeClickListener;
import app.setting.listener.FeedbackPhotoRemoveListener;
import app.setting.listener.FeedbackTextWatcher;
import app.ui.adapter.PicAdapter;
import app.ui.adapter.SuggestionAdapter;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsFeedbackActivity extends BaseActivity implements View.OnClickListener {
    public static int defaultFlag = 0;
    public int maxTextLength = 100;
    public Handler handler;
    public SuggestionAdapter feedTypeAdapter;
    public PicAdapter picAdapter;
    public List<Uri> picList = new ArrayList<>();
    public TextView pic_num, publish_num_tv;
    public EditText content_et;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions_feedback);
        pic_num = findViewById(R.id.pic_num);
        publish_num_tv = findViewById(R.id.publish_num_tv);
        content_et = findViewById(R.id.content_et);
        content_et.addTextChangedListener(new FeedbackTextWatcher(this));
        RecyclerView typeRv = findViewById(R.id.feed_type_rv);
        typeRv.setLayoutManager(new GridLayoutManager(this, 3));
        // The grid holds three fixed type labels; a selectedPosition below 0 later means no type
        // was chosen.
        feedTypeAdapter = new SuggestionAdapter(new int[]{R.string.feedback_type_function, R.string.feedback_type_problem, R.string.feedback_type_other}, this, 0);
        typeRv.setAdapter(feedTypeAdapter);
        typeRv.addOnItemTouchListener(new FeedbackTypeClickListener(this, typeRv));
        // The null entry is the slot after the last picture, and new pictures are inserted before
        // it.
        picList.add(null);
        RecyclerView picRv = findViewById(R.id.pic_rv);
        picRv.setLayoutManager(new GridLayoutManager(this, 3));
        picAdapter = new PicAdapter(picList, this, 0);
        picRv.setAdapter(picAdapter);
        picRv.addOnItemTouchListener(new FeedbackPhotoRemoveListener(this, picRv));
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.publish_btn).setOnClickListener(this);
        // Built on the main looper, so messages can be sent from any thread and still update
        // views.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1001) {
                    dismissLoadingDialog();
                    // An arg1 of 0 means success, which shows a toast and then finishes. Any other
                    // value leaves the form open.
                    ToastUtils.showToastText(SuggestionsFeedbackActivity.this, msg.arg1 == 0 ? "反馈提交成功" : "反馈提交失败");
                    if (msg.arg1 == 0) finish();
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
    }

    /**
     * Only closes the loading dialog, through runOnUiThread, so it can be called off the main
     * thread.
     */
    public void onUploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_iv) {
            finish();
            return;
        }
        String content = content_et.getText().toString().trim();
        if (content.isEmpty()) {
            ToastUtils.showToastText(this, "请输入反馈内容");
            return;
        }
        showLoadingDialog("正在提交…");
        // With a type selected, the text sent is that label, a newline, then the content. With
        // none selected, only the content is sent.
        new FeedbackRequest(getApplicationContext(), new FeedbackActivityHolder(this)).upload((feedTypeAdapter.selectedPosition < 0 ? "" : getString(feedTypeAdapter.values[feedTypeAdapter.selectedPosition]) + "\n") + content, picList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 53 with a returned Uri is handled.
        if (requestCode != 53 || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // Inserting before the last entry keeps the null slot at the end.
        picList.add(picList.size() - 1, data.getData());
        // For example, [p1, p2, null] plus p3 becomes [p1, p2, p3, null]. Size 4 drops the null,
        // capping the list at three pictures.
        if (picList.size() > 3) picList.remove(picList.size() - 1);
        // The counter leaves out the null slot: [p1, null] shows 1/3 and [p1, p2, p3] shows 3/3.
        pic_num.setText((picList.contains(null) ? picList.size() - 1 : picList.size()) + "/3");
        picAdapter.notifyDataSetChanged();
    }
}
