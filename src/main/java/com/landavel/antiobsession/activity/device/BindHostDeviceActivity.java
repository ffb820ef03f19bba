/*
 * Shows this phone's hardware code as text and as a QR image, and on confirm saves the phone
 * itself as a device of the given mode. The code is first drawn from preferences and then
 * requested through Stm32Commands.getHwCode. The reply arrives as a get_hdcode event, is cached in
 * preferences and redrawn through showCode. showCode also sets hwCode, which the confirm button
 * needs before it saves the device, records the device type and uploads the device list. The share
 * button screenshots the root layout on a background executor.
 */
package com.landavel.antiobsession.activity.device;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;

import app.data.AppUtils;
import app.db.DbManager;
import app.event.MessageEvent;
import app.model.ShortcutItem;
import app.screenshot.ScreenshotTask;
import app.ui.device.listener.BindHostCallback;
import app.util.AesCrypto;
import app.util.RuleJsonCodec;
import app.util.Stm32Commands;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class BindHostDeviceActivity extends BaseActivity implements View.OnClickListener {
    public int mode;
    public String hwCode;
    public EditText name_et;
    public TextView hard_code_tv;
    public ImageView hard_code_iv;
    public RelativeLayout rootrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_host_device);
        // Defaults to 1. 1 selects the first title and any other value the second, and the same
        // value is saved as the device type.
        mode = getIntent().getIntExtra("MODE", 1);
        name_et = findViewById(R.id.name_et);
        hard_code_tv = findViewById(R.id.hard_code_tv);
        hard_code_iv = findViewById(R.id.hard_code_iv);
        rootrl = findViewById(R.id.rootrl);
        ((TextView) findViewById(R.id.title_tv)).setText(mode == 1 ? "绑定主机" : "绑定从机");
        // The name field is prefilled with the account name but can be edited.
        name_et.setText(AppUtils.getPrefString(this, "account", "name"));
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        findViewById(R.id.comfirm_btn).setOnClickListener(this);
        // Registration happens before the getHwCode request, so a reply posted on the bus reaches
        // onHwCode. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        // The cached code draws the QR at once; a fresh code replaces it when the event comes.
        showCode(AppUtils.getPrefString(this, "account", "hw_code"));
        Stm32Commands.getHwCode();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHwCode(MessageEvent event) {
        if ("get_hdcode".equals(event.action)) {
            AppUtils.putPrefString(this, "account", "hw_code", event.tag);
            showCode(event.tag);
        }
    }

    /**
     * hwCode is updated even for null or empty input. In that case the old text and QR stay on
     * screen, but confirm refuses to save.
     */
    public void showCode(String code) {
        hwCode = code;
        if (code == null || code.isEmpty()) return;
        // The QR payload is the encrypted join of the code, the account number and the phone
        // model, with no separator.
        String text = AesCrypto.encrypt(code + AppUtils.getPrefString(this, "account", "number") + Build.MODEL);
        // The text shows only the last 24 characters, encrypted. For example, a 30-character code
        // uses characters 6 to 29, and a code of 24 characters or fewer is used whole because of
        // Math.max.
        hard_code_tv.setText(AesCrypto.encrypt(code.substring(Math.max(0, code.length() - 24))));
        // The image is 500 by 500 pixels, with opaque black on opaque white in ARGB.
        hard_code_iv.setImageBitmap(AppUtils.createQrCode(text, 500, 500, "UTF-8", "", "1",
                0xFF000000, 0xFFFFFFFF, null, 0.3f, null));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.share_btn) {
            showLoadingDialog(getString(R.string.doing_share_info));
            // The screenshot runs on the shared thread pool, and BindHostCallback receives this
            // activity.
            new ScreenshotTask(this, rootrl, new BindHostCallback(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (id == R.id.comfirm_btn) {
            if (hwCode == null || hwCode.isEmpty()) {
                ToastUtils.showToastText(this, "未获取到设备硬件码");
                return;
            }
            String name = name_et.getText().toString().trim();
            // The saved number is the account's own, not typed input, and the avatar index is 0.
            String number = AppUtils.getPrefString(this, "account", "number");
            ShortcutItem device = new ShortcutItem(name, number, mode, 0, hwCode, "");
            DbManager.insertDevNode(device);
            MyApplication.instance.reloadDevices();
            // The device type is set in memory and in preferences so both hold the same mode.
            MyApplication.instance.setDevType(mode);
            AppUtils.putPrefInt(this, "account", "dev_type", mode);
            try {
                MyApplication.instance.makeDevSceneInfo(name);
                // Unlike the add-device screen, this sends this screen's hwCode as the hardware
                // code and mode as the type.
                AppUtils.updateDevInfo(AppUtils.getPrefString(this, "account", "host_id"), hwCode, RuleJsonCodec.buildDeviceListJson().toString(),
                        MyApplication.instance.countEnabled ? "1" : "0", mode, MyApplication.instance.handler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new MessageEvent("refresh_host_list"));
            setResult(RESULT_OK);
            finish();
        }
    }
}
