/*
 * Shows the use-manual layout as a static page; its back arrow only finishes the activity, so the
 * user returns to whatever screen opened it.
 */
package com.landavel.antiobsession.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;

public class UseManualActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_manual);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
