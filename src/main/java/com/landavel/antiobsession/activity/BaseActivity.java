/*
 * Registers each activity in MyApplication's shared list from onCreate to onDestroy. It also gives
 * subclasses one reusable spinner dialog, shown by showLoadingDialog and closed by
 * dismissLoadingDialog.
 */
package com.landavel.antiobsession.activity;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.landavel.antiobsession.MyApplication;

/**
 * Base of every activity: keeps MyApplication.activities current and owns one loading dialog.
 */
public class BaseActivity extends AppCompatActivity {
    public ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.instance.activities.add(this);
    }

    @Override
    public void onDestroy() {
        // Closes the dialog before the window goes away so that it is not left attached.
        dismissLoadingDialog();
        MyApplication.instance.activities.remove(this);
        super.onDestroy();
    }

    public void showLoadingDialog(String msg) {
        // Built once and reused; later calls only change the message.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so only dismissLoadingDialog closes it.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
}
