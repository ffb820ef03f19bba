/*
 * Lets the user pick an image from the gallery and decodes a QR code from it. onClick starts the
 * picker. onActivityResult shows a blocking progress dialog and posts a QrDecodeTask with the
 * picked image's Uri.
 */
package com.landavel.antiobsession.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.landavel.antiobsession.R;

import app.listeners.QrDecodeTask;

public class ScanCodeActivity extends BaseActivity implements View.OnClickListener {
    public Bitmap scanBitmap;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.photo_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every other click, which means photo_tv here, opens the picker.
        if (v.getId() == R.id.back_iv) {
            finish();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other requests and results without data return without showing a
        // dialog.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null) return;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在识别...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // on the main thread, after the dialog is shown: the task shows its toast, dismisses and finishes
        getWindow().getDecorView().post(new QrDecodeTask(this, data.getData()));
    }
}
