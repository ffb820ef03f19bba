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

/**
 * All message handling goes through the static handler, which must be assigned before any message
 * arrives.
 */
public class HeartbeatDialog extends Dialog implements View.OnClickListener {

	public static Context context;
	public static Handler handler;

	public HeartbeatDialog(Context context, int theme) {
		super(context, theme);
		HeartbeatDialog.context = context;
	}

	public static class HeartbeatCallback implements Handler.Callback {

		public LockOptions shortcutData;
		public HeartbeatDialog dialog;

		public TextView pass_wrong;
		public RadioButton cancle_save_rd;
		public RadioButton reset_pwd_rd;

		public RelativeLayout linear_mga;
		public RelativeLayout linear_second;
		public RelativeLayout linear_fist;
		public RelativeLayout linear_one;
		public RelativeLayout linear_second_twice;
		public RelativeLayout linear_second_one;
		public RelativeLayout linear_two;

		public EditText pwd_old_edt;
		public EditText pwd_new_edt;
		public EditText pwd_repeat_edt;

		public TextView one_tv;
		public TextView two_tv;

		public ImageView iv_one;
		public ImageView iv_two;
		public ImageView iv_three;
		public ImageView iv_four;
		public ImageView iv_five;

		public int cancel_mga = 2;
		public int modePassword = 1;
		// 临时输入的密码，收到消息 3 时清空
		public String pwdTemporary = "";
		// 锁屏密码
		public String password = "1111";

		public Context context;

		public HeartbeatCallback(Context context) {
			this.context = context;
		}

		@Override
		public boolean handleMessage(Message msg) {
			// 更新 处理
			switch (msg.what) {
				// Message 2000 schedules message 2: after 6 seconds while password still holds its
				// initial literal, otherwise after 30 seconds.
				case 2000:
					if (password == "1111") {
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
					pwdTemporary = "";
					break;

			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		// Clears every pending message on the shared static handler, including a delayed message
		// 2.
		handler.removeCallbacksAndMessages(null);
	}


	@Override
	public void onClick(View view) {

	}
}
