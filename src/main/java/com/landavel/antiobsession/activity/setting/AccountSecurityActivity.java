/*
 * Shows the account security menu and carries out account unregistration. onCreate and onResume
 * fill in the bound phone number from the "account" preferences. onClick opens SaveCheckActivity
 * with a type code for the password, verification and phone-binding rows. For unregistration, if
 * no device nodes remain in the database, it asks for confirmation through a ConfirmDialog.
 * Messages posted to messageHandler reach handleMessage: code 1002 carries a JSON response that
 * can log the user out, clear stored account data and return to LoginActivity, and code 1003 shows
 * an error toast.
 */
package com.landavel.antiobsession.activity.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;
import com.landavel.antiobsession.activity.LoginActivity;
import com.landavel.antiobsession.activity.SaveCheckActivity;

import app.data.AppUtils;
import app.db.DbManager;
import app.dialog.ConfirmDialog;
import app.event.MessageEvent;
import app.setting.listener.UnregisterAccountListener;
import app.util.Stm32Commands;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户安全管理界面
 */
public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
  /**
   * Type code 0, the same value onClick passes to openSaveCheck for security verification.
   */
  public static final int DEFAULT_TYPE;
  @BindView(
    R.id.account_pwd_rl
  )
  public RelativeLayout account_pwd_rl;
  @BindView(
    R.id.back_iv
  )
  public ImageView back_iv;
  @BindView(
    R.id.bind_number_tv
  )
  public TextView bind_number_tv;
  /**
   * Created in onCreate on the creating thread's looper with this activity as the callback, so its
   * messages arrive in handleMessage. onDestroy drops its pending messages.
   */
  public Handler messageHandler;
  @BindView(
    R.id.pwd_security_question_rl
  )
  public RelativeLayout pwd_security_question_rl;
  @BindView(
    R.id.security_verification_rl
  )
  public RelativeLayout security_verification_rl;
  @BindView(
    R.id.tel_numberl_bind_rl
  )
  public RelativeLayout tel_numberl_bind_rl;
  /**
   * Kept in a field so that a new confirmation dialog can first dismiss one that is still showing.
   */
  public ConfirmDialog unregisterDialog;
  @BindView(
    R.id.unregedit_account_rl
  )
  public RelativeLayout unregedit_account_rl;

  public AccountSecurityActivity() {
  }

  /**
   * Starts SaveCheckActivity with the "type" extra. onClick uses 1 for the account password, 0 for
   * security verification and 3 for phone binding.
   */
  public final void openSaveCheck(int type) {
    Intent intent = new Intent(this, SaveCheckActivity.class);
    intent.putExtra("type", type);
    this.startActivity(intent);
  }

  @Override
  public boolean handleMessage(Message message) {
    if (message.what == 1002) {
      // message.obj must be non-null here, because its string form is parsed as the JSON response.
      String response = message.obj.toString();
      SharedPreferences prefs = this.getSharedPreferences("account", MODE_PRIVATE);
      // The locally stored host id, or an empty string if absent, is compared below with the first
      // host id in the response.
      String hostId = prefs.getString("host_id", "");

      try {
        JSONObject root = new JSONObject(response);
        // If there is no "message" object, nothing is changed and false is returned.
        if (root.isNull("message")) {
          return false;
        }

        JSONObject messageJson = root.getJSONObject("message");
        // A null "result" is treated as a completed logout. The code posts a "loginout" event,
        // clears the stored host id, number and device type, calls clearCountUserTime, closes this
        // screen, opens LoginActivity and sends the close-heart command.
        if (messageJson.isNull("result")) {
          EventBus.getDefault().post(new MessageEvent("loginout"));
          AppUtils.putPrefString(this, "account", "host_id", "");
          AppUtils.putPrefString(this.getApplicationContext(), "account", "number", "");
          MyApplication.instance.clearCountUserTime();
          MyApplication.instance.setDevType(0);
          AppUtils.putPrefInt(this.getApplicationContext(), "account", "dev_type", 0);
          this.finish();
          this.startActivity(new Intent(this, LoginActivity.class));
          Stm32Commands.sendCloseHeart();
        } else {
          JSONObject result = messageJson.getJSONObject("result");
          Log.d("demo_log", "unregeditAccount,result:" + result.toString());
          // Takes hostids[0]. A missing or empty array throws JSONException, which is caught below
          // before any stored data has changed.
          String resultHostId = result.getJSONArray("hostids").getString(0);
          Log.d("demo_log", "unregeditAccount,hostId:" + hostId);
          // Matching is exact string equality. On a mismatch, all stored data stays in place and
          // no message is shown.
          if (resultHostId != null && hostId != null && hostId.equals(resultHostId)) {
            EventBus.getDefault().post(new MessageEvent("loginout"));
            AppUtils.putPrefString(this, "account", "host_id", "");
            AppUtils.putPrefString(this.getApplicationContext(), "account", "number", "");
            MyApplication.instance.clearCountUserTime();
            // Unlike the null-result branch, this path also calls deleteAllData, resets the unread
            // message count and clears the modify_date flag before showing the success toast.
            MyApplication.instance.deleteAllData();
            AppUtils.putPrefInt(this.getApplicationContext(), "account", "unread_msg", 0);
            AppUtils.putPrefBoolean(this.getApplicationContext(), "account", "modify_date", false);
            AppUtils.putPrefInt(this.getApplicationContext(), "account", "dev_type", 0);
            this.finish();
            this.startActivity(new Intent(this, LoginActivity.class));
            MyApplication.instance.setDevType(0);
            AppUtils.putPrefInt(this.getApplicationContext(), "account", "dev_type", 0);
            Stm32Commands.sendCloseHeart();
            ToastUtils.showToastText(this, "注销成功！");
          }
        }
      } catch (JSONException e) {
        // Every JSON read happens before any state change, so a malformed response only logs the
        // error and hides the loading dialog.
        e.printStackTrace();
        this.dismissLoadingDialog();
      }
    } else if (message.what == 1003) {
      // Code 1003 reports a parameter send failure with a toast.
      ToastUtils.showToastResId(this, R.string.send_para_error);
    }

    // Returning false lets the Handler also run its own handleMessage, which does nothing by
    // default.
    return false;
  }

  @Override
  public void onClick(View view) {
    switch(view.getId()) {
      case R.id.back_iv:
        this.finish();
        break;
      case R.id.account_pwd_rl:
        this.openSaveCheck(1);
        break;
      case R.id.pwd_security_question_rl:
        Toast.makeText(this, "未完成，敬请期待", Toast.LENGTH_SHORT).show();
        break;
      case R.id.security_verification_rl:
        this.openSaveCheck(0);
        break;
      case R.id.tel_numberl_bind_rl:
        this.openSaveCheck(3);
        break;
      case R.id.unregedit_account_rl:
        // Unregistration is refused while any device node is stored; the
        // unregedit_accont_before_info toast is shown instead.
        if (DbManager.queryAllDevNodes().size() != 0) {
          ToastUtils.showToastResId(this, R.string.unregedit_accont_before_info);
        } else {
          ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this, new UnregisterAccountListener(this));
          // Dismissing a dialog that is still showing before building the next one keeps two
          // confirmation dialogs from stacking.
          if (this.unregisterDialog != null && this.unregisterDialog.isShowing()) {
            this.unregisterDialog.dismiss();
          }

          this.unregisterDialog = builder.createFromResId(R.string.confirm_unregedit_account_info_lable);
          this.unregisterDialog.show();
        }
      default:
    }

  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.setContentView(R.layout.setting_account_security_list);
    ButterKnife.bind(this, this.getWindow().getDecorView());
    // Reads the bound number, or an empty string if none, and formats it into the remarks text.
    // onResume repeats this so the text is refreshed each time the screen returns to the
    // foreground.
    String number = this.getSharedPreferences("account", MODE_PRIVATE).getString("number", "");
    this.bind_number_tv.setText(this.getResources().getString(R.string.setting_account_bind_tel_number_remarks, new Object[]{number}));
    this.back_iv.setOnClickListener(this);
    this.account_pwd_rl.setOnClickListener(this);
    this.tel_numberl_bind_rl.setOnClickListener(this);
    this.security_verification_rl.setOnClickListener(this);
    this.pwd_security_question_rl.setOnClickListener(this);
    this.unregedit_account_rl.setOnClickListener(this);
    // Created after the views and listeners are set up, on the looper of the thread running
    // onCreate.
    this.messageHandler = new Handler(Looper.myLooper(), this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes pending messages so none reaches handleMessage after the activity is destroyed.
    this.messageHandler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onResume() {
    super.onResume();
    String number = this.getSharedPreferences("account", MODE_PRIVATE).getString("number", "");
    this.bind_number_tv.setText(this.getResources().getString(R.string.setting_account_bind_tel_number_remarks, new Object[]{number}));
  }

  static {
    DEFAULT_TYPE = 0;
  }
}
