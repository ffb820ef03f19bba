/*
 * Shows a semi-transparent overlay window with a slide-to-unlock control that can appear over the
 * lock screen, and disables the system keyguard while the overlay is up. onCreate builds and adds
 * the overlay once per instance. In "study" mode, onStartCommand hides the slider and runs a
 * countdown that stops the service when it ends; in any other mode it hides the countdown.
 * onDestroy removes the overlay, cancels the countdown and re-enables the keyguard. The static
 * instance gives the countdown and other code access to the running service.
 */
package com.landavel.antiobsession.service;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.view.SlideLockView;

import app.util.CommonUtils;

public class LockScreenService extends Service {
	/**
	 * Set in onCreate to the service that built the overlay. The countdown's onFinish stops the
	 * service through it.
	 */
	public static LockScreenService instance;
	public View mView;
	public WindowManager mWindowManager;
	public WindowManager.LayoutParams mLayoutParams;
	public RelativeLayout mRootLayout;
	/**
	 * Makes the keyguard and overlay setup in onCreate run only once per instance.
	 */
	public boolean isCreated = false;
	/**
	 * Poll interval in milliseconds for the screenOn check in checkHandler.
	 */
	public int mTime = 500;

	/**
     * 向服务发送指令的handler
     */
    public Handler checkHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Polls every mTime (500 ms) while screenOn is true and stops the service once it
                // is false. The loop runs only after someone sends what 1.
                case 1:
                	Context mContext = LockScreenService.this.getApplicationContext();
                	boolean isOn = MyApplication.instance.screenOn;
                    if (isOn) {
                        Message msg2 = checkHandler.obtainMessage();
                        msg2.what = 1;
                        checkHandler.sendMessageDelayed(msg2, mTime);
                    } else {
                    	LockScreenService.this.stopSelf();
                    }
                    break;
                case 2:
                	// Attaches mView with the saved mLayoutParams. It expects the view not to be
                	// attached already.
                	mWindowManager.addView(mView, mLayoutParams);
                    break;
                default:
                    break;
            }
        }
    };
	
	/**
     * 倒计时
     */
    public TextView mCountDownTvTV;
    public CountDownTimer mTimer;
    public SlideLockView slideLockView;
    public KeyguardManager.KeyguardLock mKeyguardLock;

	/** The slider's unlock callback: SlideLockDragCallback reaches this service through it. */
	public class SlideListener implements SlideLockView.Callback {
		/**
		 * Gives the slider callback access to the enclosing service.
		 */
		public final LockScreenService service = LockScreenService.this;
	}

	@Override
	public void onDestroy() {
		Log.i("vendor_log", "onDestroy");
        try {
            // removeView sits in a try block so a view that is not attached only gets logged.
            if (mView != null) {
                mWindowManager.removeView(mView);
            }
        } catch (Exception localException) {
            Log.e("vendor_log", "error:" + localException);
        }
        LockScreenService.this.stopSelf();
        // Cancelling the countdown stops onFinish from calling stopSelf on a destroyed service.
        if (mTimer != null) {
        	mTimer.cancel();
        	mTimer = null;
        }
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("lockScreenService","onCreate:" + isCreated);
		if (!isCreated) {
			isCreated = true;
			instance = this;
            KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            // Disables the system keyguard so only this overlay covers the device; onDestroy
            // re-enables it.
            mKeyguardLock = mKeyguardManager.newKeyguardLock("");
            // The lock is kept in a field so onDestroy can call reenableKeyguard on the same
            // object.
            mKeyguardLock.disableKeyguard();

			mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			mLayoutParams = new WindowManager.LayoutParams();
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// 类型
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Overlay windows must use TYPE_APPLICATION_OVERLAY from API 26. Both types need
				// permission to draw over other apps.
				mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else {
				mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			}
			mLayoutParams.format = PixelFormat.RGBA_8888;
			// 设置flag
			int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

			// The window may show over the lock screen, turns the screen on and keeps it on.
			// Without FLAG_NOT_FOCUSABLE it takes input focus, and the default LayoutParams size
			// of MATCH_PARENT makes it cover the screen.
			mLayoutParams.flags = flags;
			mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

			mLayoutParams.x = 0;
			mLayoutParams.y = 0;
			// 使用inflater装载LayoutInflater的实例
			mView = inflater.inflate(R.layout.lock_screen, null);
			mRootLayout = (RelativeLayout) mView.findViewById(R.id.root);
			// An alpha of 0.8 lets the content underneath show through faintly.
			mRootLayout.setAlpha(0.8f);

			slideLockView = (SlideLockView) mView.findViewById(R.id.slide_rail);
			slideLockView.setCallback(new SlideListener());
			mWindowManager.addView(mView, mLayoutParams);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    String mode = null;
	    long modeTime = 0;
        if (intent != null) {
            mode = intent.getStringExtra("mode");
            // modeTime carries an absolute end time on the app clock and becomes the remaining
            // time. Anything up to 60 000 ms is raised to 61 000. For example, an end 30 s ahead
            // gives 30 000, which becomes 61 000.
            modeTime = intent.getLongExtra("modeTime", 10 * 1000);
            modeTime = (modeTime - MyApplication.instance.currentTime);
            if (modeTime <= 60 *1000) {
                modeTime = 60 *1000 + 1000;
            }
        }
        if (null != mode && mode.equals("study")) {
            slideLockView.setVisibility(View.GONE);
            mCountDownTvTV = (TextView) mView.findViewById(R.id.countDownTv);
            // A new delivery replaces any running countdown, so only one timer ticks at a time.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new CountDownTimer(modeTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Updates the countdown text once per second from the remaining milliseconds.
                    mCountDownTvTV.setText(CommonUtils.formatDurationClock(millisUntilFinished, true, true));
                }

                @Override
                public void onFinish() {
                    mTimer = null;
                    instance.stopSelf();
                    Log.d("vendor_log", "resetProhibitReminderTimer");
                }
            };
            mTimer.start();
        } else {
            mCountDownTvTV = (TextView) mView.findViewById(R.id.countDownTv);
            mCountDownTvTV.setVisibility(View.GONE);
        }
		// Returns the default result of Service.onStartCommand.
		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * Opens the system accessibility settings in a new task that is kept out of recents. The
     * fragment-args extras ask Settings to highlight the given preference where it supports them.
     * Any failure is printed and ignored.
     */
    public final void openAccessibilitySettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            Bundle bundle = new Bundle();
            String showArgs = "toggle_inversion_preference";
            bundle.putString(":settings:fragment_args_key", showArgs);
            intent.putExtra(":settings:show_fragment_args", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
