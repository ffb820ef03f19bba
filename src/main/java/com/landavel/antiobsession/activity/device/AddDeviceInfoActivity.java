/*
 * Collects a name, phone number, avatar and optional scanned hardware code for a new device, then
 * saves it locally, refreshes the app's device data and uploads the device list. onCreate wires
 * the views and clicks. The scan and avatar buttons start child screens whose results come back
 * through onActivityResult and fill hwCode and picId. The confirm button reads those fields when
 * it is clicked, so the last scan or pick wins. mode comes from the launching intent, is stored
 * with the device and chooses which list-refresh event is posted.
 */
package com.landavel.antiobsession.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;
import com.landavel.antiobsession.activity.ScanCodeActivity;

import app.data.AppUtils;
import app.db.DbManager;
import app.event.MessageEvent;
import app.model.ShortcutItem;
import app.util.DeviceUtils;
import app.util.InputValidator;
import app.util.RuleJsonCodec;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class AddDeviceInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Defaults to 2 when the intent has no MODE extra. 2 selects the first title and the
     * refresh_watch_list event; any other value selects the second title and
     * refresh_cooperation_list.
     */
    public int mode;
    /**
     * Index into DeviceUtils.avatarResIds; it stays on the first avatar until a pick comes back.
     */
    public int picId = 0;
    /**
     * Empty until a scan returns, so a device saved without scanning is stored with an empty
     * hardware code.
     */
    public String hwCode = "";
    public EditText name_et, number_et;
    public TextView hard_code_tv;
    public ImageView user_pic_iv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_info);
        mode = getIntent().getIntExtra("MODE", 2);
        name_et = findViewById(R.id.name_et);
        number_et = findViewById(R.id.number_et);
        hard_code_tv = findViewById(R.id.hard_code_tv);
        user_pic_iv = findViewById(R.id.user_pic_iv);
        ((TextView) findViewById(R.id.title_tv)).setText(mode == 2 ? "添加手表设备" : "添加协作设备");
        user_pic_iv.setImageResource(DeviceUtils.avatarResIds[picId]);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.scan_iv).setOnClickListener(this);
        user_pic_iv.setOnClickListener(this);
        findViewById(R.id.comfirm_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_iv) {
            finish();
        } else if (id == R.id.scan_iv) {
            // Request codes 1 and 2 are how onActivityResult tells the scan result from the avatar
            // pick.
            startActivityForResult(new Intent(this, ScanCodeActivity.class), 1);
        } else if (id == R.id.user_pic_iv) {
            startActivityForResult(new Intent(this, ChoiceUserPicActivity.class), 2);
        } else if (id == R.id.comfirm_btn) {
            String name = name_et.getText().toString().trim();
            String number = number_et.getText().toString().trim();
            if (name.isEmpty()) {
                ToastUtils.showToastText(this, "请输入设备名称");
                return;
            }
            if (!InputValidator.isPhoneNumber(number)) {
                ToastUtils.showToastResId(this, R.string.input_number_error);
                return;
            }
            // The insert comes before reloadDevices, so the reload runs after the new row exists.
            // The last argument is an empty string for every device made here.
            DbManager.insertDevNode(new ShortcutItem(name, number, mode, picId, hwCode, ""));
            MyApplication.instance.reloadDevices();
            // Only the scene info and the upload sit in the try. If JSON building fails, the
            // device stays in the database and the screen still posts its refresh event and
            // closes.
            try {
                MyApplication.instance.makeDevSceneInfo(name);
                // Host id and hardware code come from the account preferences, not from the hwCode
                // scanned here. countEnabled is sent as "1" or "0".
                AppUtils.updateDevInfo(AppUtils.getPrefString(this, "account", "host_id"), AppUtils.getPrefString(this, "account", "hw_code"),
                        RuleJsonCodec.buildDeviceListJson().toString(), MyApplication.instance.countEnabled ? "1" : "0", MyApplication.instance.devType, MyApplication.instance.handler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new MessageEvent(mode == 2 ? "refresh_watch_list" : "refresh_cooperation_list"));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave every field unchanged.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == 1) {
            hwCode = data.getStringExtra("qr_scan_result");
            hard_code_tv.setText(hwCode);
        } else if (requestCode == 2 && data.getIntExtra("ID", -1) >= 0) {
            picId = data.getIntExtra("ID", 0);
            user_pic_iv.setImageResource(DeviceUtils.avatarResIds[picId]);
        }
    }
}
