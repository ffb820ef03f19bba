/*
 * Dialog paired with a Handler.Callback that reacts to three message codes. Message 2000 schedules
 * message 2 after a delay, message 2 calls AppUtils.resetSendSms with the shared handler, and
 * message 3 clears the stored verification code. The Context and Handler are static, so all
 * instances share them. The callback also carries the dialog's views and options as public fields.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.AppUtils;
import app.model.LockOptions;

public class HeartbeatDialog extends Dialog implements View.OnClickListener {

	/**
	 * Static, so each new HeartbeatDialog replaces the Context that every instance sees.
	 */
	public static Context appContext;
	/**
	 * Shared by the callback and onStop, and neither checks it for null, so it must be assigned
	 * before a message reaches HeartbeatCallback or the dialog stops.
	 */
	public static Handler handler;

	public HeartbeatDialog(Context context, int theme) {
		super(context, theme);
		HeartbeatDialog.appContext = context;
	}

	public static class HeartbeatCallback implements Handler.Callback {

		public LockOptions lockOptions;
		public HeartbeatDialog dialog;

		public TextView titleTv;
		public RadioButton unbindRb;
		public RadioButton unbindElectronicLockRb;

		public RelativeLayout modeTitleRl;
		public RelativeLayout unbindRl;
		public RelativeLayout electronicLockRl;
		public RelativeLayout inputEmergencyNumberRl;
		public RelativeLayout smsVerificationRl;
		public RelativeLayout openLockRl;
		public RelativeLayout paramSetRl;

		public EditText inputEmergencyNumberEt;
		public EditText verifyCodeEt;
		public EditText inputOpenPwdEt;

		public TextView sendVerCodeTv;
		public TextView nextTv;

		public ImageView lockUsbDataIv;
		public ImageView lockTouchIv;
		public ImageView electronicLockIv;
		public ImageView openAlertIv;
		public ImageView bootPlayMusicIv;

		public int modeIndex = 2;
		public int defaultMode = 1;
		// 发出的验证码，收到消息 3 时清空
		public String verifyCode = "";
		// 验证方式：1111 短信，2222 邮件
		public String verifyType = "1111";

		public Context context;

		public HeartbeatCallback(Context context) {
			this.context = context;
		}

		@Override
		public boolean handleMessage(Message msg) {
			// 更新 处理
			switch (msg.what) {
				// Message 2000 schedules message 2: after 6 seconds while verifyType still holds its
				// initial literal, otherwise after 30 seconds.
				case 2000:
					if (verifyType == "1111") {
						handler.sendEmptyMessageDelayed(2, 6000);
					} else {
						handler.sendEmptyMessageDelayed(2, 30 * 1000);
					}
					break;
				case 2:
					AppUtils.resetSendSms
							("10084", handler);
					break;
				case 3:
					verifyCode = "";
					break;

			}
			// Returning false lets the Handler also run its own handleMessage for every message,
			// whether or not it was handled here.
			return false;
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		// Drops every pending message and callback on the shared handler, so a message 2 delayed
		// by code 2000 does not fire after the dialog stops.
		handler.removeCallbacksAndMessages(null);
	}


	@Override
	public void onClick(View view) {

	}
}
