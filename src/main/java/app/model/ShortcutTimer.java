/*
 * Runs a one-shot usage timeout for a shortcut. Each constructor schedules a warning task shortly
 * before interval and a timeout task at interval on one java.util.Timer, and the tasks report
 * through text posted to MyApplication.instance.handler. When the timeout fires in mode 1, it sets
 * the application flag ready on and interceptEnabled off, then schedules a follow-up that turns
 * ready off after keepMinutes; other modes turn deviceEnabled off instead. interval must be at
 * least 15000 ms in mode 1 and 5000 ms otherwise, or the warning delay goes negative and
 * Timer.schedule throws IllegalArgumentException.
 */
package app.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShortcutTimer {
    private static final int ShortcutWarnLongCode = 12;
    private static final int ShortcutWarnShortCode = 11;

    public Context context;
    public int mode = 0;
    public int keepMinutes = 0;
    public List<Timer> timers;

    public ShortcutTimer(Context context, final long interval, int mode, int keepMinutes) {
        this.context = context;
        Timer timer = new Timer();
        this.mode = mode;
        this.keepMinutes = keepMinutes;
        // The code-0 task cancels this timer on its first run, so the period never produces a
        // second run. For example, interval 60000 in mode 1 gives one warning at 45000 ms and the
        // timeout at 60000 ms, and the warning's next slot at 105000 ms never comes.
        timer.schedule(new ShortcutTimerTask(0, timer), interval, interval); //初始化延时执行
        Timer warntimer = new Timer();
        // the warning task runs on the main timer; warntimer is only cancelled by the task
        if(this.mode == 1) {
            timer.schedule(new ShortcutTimerTask(ShortcutWarnLongCode, warntimer), interval - 15 * 1000, interval);
        } else {
            timer.schedule(new ShortcutTimerTask(ShortcutWarnShortCode, warntimer), interval - 5 * 1000, interval);
        }
    }

    /**
     * This constructor leaves keepMinutes at 0, so a mode-1 timeout schedules the ready reset with
     * no delay and ready is turned back off almost at once.
     */
    public ShortcutTimer(Context context, final long interval, int mode) {
        this.context = context;
        // Nothing assigns timers before this point, so the list is always created here and ends up
        // holding just this timer.
        if(timers == null) {
            timers = new ArrayList<>();
        }
        Timer timer = new Timer();
        this.mode = mode;
        timer.schedule(new ShortcutTimerTask(0, timer), interval, interval); //初始化延时执行
        Timer warntimer = new Timer();
        if(this.mode == 1) {
            timer.schedule(new ShortcutTimerTask(ShortcutWarnLongCode, warntimer), interval - 15 * 1000, interval);
        } else {
            timer.schedule(new ShortcutTimerTask(ShortcutWarnShortCode, warntimer), interval - 5 * 1000, interval);
        }
        timers.add(0, timer);
    }

    public class ShortcutTimerTask extends TimerTask {
        public int code = -1;
        public Timer timer;

        public ShortcutTimerTask(int code, Timer timer) {
            this.timer = timer;
            this.code = code;
        }

        @Override
        public void run() {
            Log.d("vendor_log", "ShortcutTime is up!,id:" + this.code);
            if (code == 0) {
                if (mode == 1) {
                    Timer timer = new Timer();
                    showToast(ShortcutTimer.this, context.getString(R.string.shortcut_use_timeout_show_info));
                    // The local timer shadows the task's field, so the cancel at the end of run
                    // still stops the timer that ran this task. The 999 task cancels its own new
                    // timer on its first run, so its 1000 ms period never repeats. keepMinutes *
                    // 60 * 1000 is int arithmetic and overflows above 35791 minutes, giving a
                    // negative delay that Timer.schedule rejects.
                    timer.schedule(new ShortcutTimerTask(999, timer), keepMinutes * 60 * 1000, 1000); //初始化延时执行
                    Log.d("vendor_log", "ShortcutTime keep!,mKeepTime:" + keepMinutes);
                    MyApplication.instance.ready = true;
                    MyApplication.instance.interceptEnabled = false;
                } else {
                    showToast(ShortcutTimer.this, context.getString(R.string.shortcut_use_timeout_show_info));
                    MyApplication.instance.deviceEnabled = false;
                }
            } else if (code == 999) {
                MyApplication.instance.ready = false;
            } else if (code == ShortcutWarnLongCode) {
                showToast(ShortcutTimer.this, context.getString(R.string.long_end_shortcut_show_info));
            } else if (code == ShortcutWarnShortCode) {
                showToast(ShortcutTimer.this, context.getString(R.string.short_end_shortcut_show_info));
            }
            // Every branch ends by cancelling the task's own timer: for code 0 that is the main
            // timer, for the warning codes the otherwise idle warntimer, and for 999 the keep
            // timer.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Sends info as the obj of message 6000 to the application handler, so it is handled on that
     * handler's looper rather than on the timer thread. MyApplication.instance.handler must be
     * non-null when a task fires.
     */
    public static void showToast(ShortcutTimer timer, String info) {
        Handler mHandler = MyApplication.instance.handler;
        Message message = mHandler.obtainMessage(6000);
        message.obj = info;
        mHandler.sendMessage(message);
    }
}
