/*
 * Drives the home screen, which shows usage time, a ring chart, lock state and shortcut counts,
 * and sends lock, phone-id and upgrade commands through Stm32Commands. Data arrives three ways:
 * onResume reads preferences and MyApplication state and posts a delayed refresh, EventBus events
 * delivered on the main thread carry refresh, lock and upgrade results, and a main-thread Handler
 * runs refresh, blink and OTA-round messages. refreshRingData and refreshShortcutCounts write the
 * views from the usageStats snapshot and the saved account number. A spinner opened by showLoading
 * stays up until dismissLoadingDialog closes it on an upgrade result event or after the last OTA
 * round.
 */
package com.landavel.antiobsession.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.service.STM32Service;
import com.landavel.antiobsession.view.RingView;
import com.landavel.antiobsession.view.RoundRateView;

import app.ui.adapter.UseAppListAdapter;
import app.event.MessageEvent;
import app.ui.HomeResultCallback;
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.model.ShortcutRecord;
import app.model.TimeRecord;
import app.model.TimeSettings;
import app.model.UsageStats;
import app.screenshot.ScreenshotTask;
import app.util.CommonUtils;
import app.util.HexUtil;
import app.util.Stm32Commands;
import app.util.ToastUtils;
import app.data.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for the five buttons and as the Handler callback, so all clicks
 * and delayed messages arrive in onClick and handleMessage.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, Handler.Callback {
    /**
     * Message what for a ring refresh; handleMessage also reacts to the plain values 2 (blink
     * toggle) and 3 (next OTA round).
     */
    private static final int REFRESH_TIME = 1;
    @BindView(R.id.anti_addiction_time_tv)
    public TextView anti_addiction_time_tv;
    /**
     * Parallel lists for the ring chart: index i of ringValues, ringLabels and ringTexts describes
     * the same segment, and refreshRingData clears and refills them on each call.
     */
    public List<Float> ringValues = new ArrayList<Float>();
    public List<String> ringLabels = new ArrayList<String>();
    public List<String> ringTexts = new ArrayList<String>();
    public List<Integer> ringColors = new ArrayList<Integer>();
    @BindView(R.id.app_user_list)
    public RecyclerView app_user_list;
    public Button updrate_tv;
    public UseAppListAdapter adapter;
    public TextView close_time_tv;
    @BindView(R.id.game_time_time_tv)
    public TextView game_time_time_tv;
    @BindView(R.id.host_tv)
    public Button host_tv;
    @BindView(R.id.home_titile)
    public TextView home_titile;
    public TextView lock_state_tv;
    @BindView(R.id.lock_status_tv)
    public TextView lock_status_tv;
    /**
     * Created in onCreateView on the thread that inflates the view, so its messages run where the
     * views may be touched; onDestroy removes everything pending on it.
     */
    public Handler handler;
    @BindView(R.id.long_unlock_time_tv)
    public TextView long_unlock_time_tv;
    @BindView(R.id.max_used_time_tv)
    public TextView max_used_time_tv;
    @BindView(R.id.other_dev_tv)
    public TextView other_dev_tv;
    public ProgressDialog progressDialog;
    @BindView(R.id.payment_wakeup_time_tv)
    public TextView payment_wakeup_time_tv;
    @BindView(R.id.prevention_of_myopia_time_tv)
    public TextView prevention_of_myopia_time_tv;
    public RoundRateView roundRateView;
    @BindView(R.id.rootrl)
    public RelativeLayout rootrl;
    public RingView ringView;
    @BindView(R.id.share_btn)
    public ImageView share_btn;
    @BindView(R.id.short_unlock_time_tv)
    public TextView short_unlock_time_tv;
    @BindView(R.id.slave_tv)
    public Button slave_tv;
    /**
     * Snapshot of MyApplication.instance.appState taken on resume and on refresh events;
     * refreshRingData does nothing while it is null.
     */
    public UsageStats usageStats;
    /**
     * Flipped on each what-2 message and sent as the mouse event state, so the value alternates
     * every 40 ms while that loop runs.
     */
    public boolean blinkState = false;
    /**
     * Counts OTA messages handled; handleMessage raises it before calling sendOtaRound, so the
     * first call sees 1.
     */
    public int otaRound = 0;
    /**
     * Set to 1024 * 10 = 10240 by each OTA round below 3.
     */
    public int otaChunkSize = 0;
    @BindView(R.id.total_time_tv)
    public TextView total_time_tv;
    public TextView shortvideo_time_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so it pairs with the unregister in onDestroy, independent of the
        // view's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // ButterKnife fills the annotated fields first and throws if back_btn or rrv_view is
        // missing from fragment_home.
        ButterKnife.bind(this, view);
        long sumTime = AppUtils.getPrefLong(getContext(), "time", "sum_time");
        Log.d("app_log", "initView,sum:" + sumTime);
        // findViewById then sets the bound fields again and fills the ones without a binding, such
        // as roundRateView, ringView, lock_state_tv, close_time_tv and shortvideo_time_tv.
        roundRateView = (RoundRateView) view.findViewById(R.id.rrv_view);
        home_titile = (TextView) view.findViewById(R.id.home_titile);
        total_time_tv = (TextView) view.findViewById(R.id.total_time_tv);
        host_tv = (Button) view.findViewById(R.id.host_tv);
        slave_tv = (Button) view.findViewById(R.id.slave_tv);
        ringView = (RingView) view.findViewById(R.id.ringView);
        anti_addiction_time_tv = (TextView) view.findViewById(R.id.anti_addiction_time_tv);
        max_used_time_tv = (TextView) view.findViewById(R.id.max_used_time_tv);
        prevention_of_myopia_time_tv = (TextView) view.findViewById(R.id.prevention_of_myopia_time_tv);
        game_time_time_tv = (TextView) view.findViewById(R.id.game_time_time_tv);
        payment_wakeup_time_tv = (TextView) view.findViewById(R.id.payment_wakeup_time_tv);
        long_unlock_time_tv = (TextView) view.findViewById(R.id.long_unlock_time_tv);
        short_unlock_time_tv = (TextView) view.findViewById(R.id.short_unlock_time_tv);
        close_time_tv = (TextView) view.findViewById(R.id.close_time_tv);
        app_user_list = (RecyclerView) view.findViewById(R.id.app_user_list);
        lock_status_tv = (TextView) view.findViewById(R.id.lock_status_tv);
        lock_state_tv = (TextView) view.findViewById(R.id.lock_state_tv);
        shortvideo_time_tv = (TextView) view.findViewById(R.id.shortvideo_time_tv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter starts with a null list.
        adapter = new UseAppListAdapter(null, getContext());
        app_user_list.setLayoutManager(layoutManager);
        app_user_list.setHasFixedSize(true);
        app_user_list.setAdapter(adapter);
        // Cleared first so a second onCreateView on the same fragment instance does not append the
        // four colors twice.
        ringColors.clear();
        ringColors.add(R.color.ring_color1);
        ringColors.add(R.color.ring_color2);
        ringColors.add(R.color.ring_color3);
        ringColors.add(R.color.ring_color4);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
        new Date(MyApplication.instance.currentTime);
        home_titile.setText(AppUtils.getChineseDate());
        share_btn = (ImageView) view.findViewById(R.id.share_btn);
        other_dev_tv = (TextView) view.findViewById(R.id.other_dev_tv);
        rootrl = (RelativeLayout) view.findViewById(R.id.rootrl);
        updrate_tv = (Button) view.findViewById(R.id.updrate_tv);
        // All five listeners point at this fragment, and onClick picks the action from the view
        // id.
        share_btn.setOnClickListener(this);
        other_dev_tv.setOnClickListener(this);
        slave_tv.setOnClickListener(this);
        host_tv.setOnClickListener(this);
        updrate_tv.setOnClickListener(this);
        // Must exist before onResume, which posts a delayed refresh to it right after the view is
        // created.
        handler = new Handler(Looper.myLooper(), this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeCallbacksAndMessages(null) drops every pending message, which also ends the
        // self-posting what-2 loop.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the main thread, so it may update views directly; the action string selects the
     * branch, and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshViewEvent(MessageEvent messageEvent) {
        if ("refresh".equals(messageEvent.action)) {
            Log.d("---RefreshViewEvent----", "REFRESH");
            long sumTime = AppUtils.getPrefLong(getContext(), "time", "sum_time");
            // The stored sum_time is written to the round view and total_time_tv after
            // refreshRingData, so it replaces the lastUseTime that refreshRingData has just put in
            // total_time_tv.
            String sumVal = CommonUtils.formatDurationClock(sumTime, true, true);
            Log.e("app_log", "RefreshViewEvent:" + sumVal);
            usageStats = MyApplication.instance.appState;
            refreshRingData();
            roundRateView.setShowText(sumVal);
            total_time_tv.setText(sumVal);
        } else if ("lock_refresh".equals(messageEvent.action)) {
            String lockNum = AppUtils.getPrefString(getContext(), "account", "number");
            // A locked device shows the closed label and lock_state_off.
            boolean lock_status = MyApplication.instance.getDevLockState(lockNum);
            String str = lock_status ? "关闭" : "打开";
            Log.e("app_SMT32", "FG,电子锁状态str：" + str);
            lock_status_tv.setText("电子锁状态:" + str);
            lock_state_tv.setText(lock_status ? R.string.lock_state_off : R.string.lock_state_on);
        } else if ("updrade_complete".equals(messageEvent.action)) {
            // The tag carries the result: failure (失败) and success (成功) close the dialog and show
            // a toast, while any other tag is progress text appended to the waiting message and
            // shown only while the dialog is up.
            if ("失败".equals(messageEvent.tag)) {
                dismissLoadingDialog();
                ToastUtils.showToastResId(getContext(), R.string.smt32_connect_error);
            } else if ("成功".equals(messageEvent.tag)) {
                dismissLoadingDialog();
                ToastUtils.showToastText(getContext(), "升级成功!");
            } else {
                String msg = new StringBuilder("正在升级请稍后...").append(messageEvent.tag).toString();
                Log.i("app_log", "updateLoading，message:" + msg);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(msg);
                }
            }
        }
    }

    /**
     * Closes the spinner only if one is showing and the fragment is still attached; otherwise the
     * call does nothing and the dialog stays.
     */
    public void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!isDetached()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        long sumTime = AppUtils.getPrefLong(getContext(), "time", "sum_time");
        String sumVal = CommonUtils.formatDurationClock(sumTime, true, true);
        Log.e("app_log", "onResume:" + sumVal);
        total_time_tv.setText(sumVal);
        usageStats = MyApplication.instance.appState;
        // Defers the ring refresh by 200 ms through the handler, after usageStats has just been
        // reloaded above.
        handler.sendEmptyMessageDelayed(REFRESH_TIME, 200);
        String lockNum = AppUtils.getPrefString(getContext(), "account", "number");
        boolean lock_status = MyApplication.instance.getDevLockState(lockNum);
        STM32Service service = STM32Service.instance;
        // Shows the unknown state only when the service exists but has no USB connection; if the
        // service is null, the stored lock state is shown instead.
        if (service != null && service.usbConnection == null) {
            lock_state_tv.setText(R.string.lock_state_unknow);
        } else {
            lock_state_tv.setText(lock_status ? R.string.lock_state_off : R.string.lock_state_on);
        }
        // Falls back to 0 when the shortvideoTime preference is absent.
        long shortvideoTime = AppUtils.getPrefLongOrDefault(getContext(), "time", "shortvideoTime", 0L);
        String timeformat = CommonUtils.formatDurationClock(shortvideoTime, true, true);
        shortvideo_time_tv.setText(timeformat);
        refreshShortcutCounts();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_btn:
                String shareinfo = getString(R.string.doing_share_info);
                showLoading(shareinfo);
                // The capture runs on AsyncTask's shared thread pool rather than the main thread,
                // and HomeResultCallback is given this fragment for the result.
                new ScreenshotTask(getContext(), rootrl, new HomeResultCallback(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.slave_tv:
                Stm32Commands.closeLock();
                ToastUtils.showToastText(getContext(), "正在关锁");
                // Closing the lock also resets the app-wide shortcut press count to 0.
                MyApplication.instance.shortcutPressCount = 0;
                break;
            case R.id.host_tv:
                String lockNum = AppUtils.getPrefString(getContext(), "account", "number");
                Stm32Commands.openLock();
                ToastUtils.showToastText(getContext(), "正在开锁");
                break;
            case R.id.other_dev_tv:
                // Sends a fixed phone id parsed from hex, then sets the account state to false.
                Stm32Commands.savePhoneId(HexUtil.fromHexString("1111111111111111"));
                Stm32Commands.setAccountState(false);
                break;
            case R.id.updrate_tv:
                // Taps are ignored while blockEnabled is set; the last OTA round in sendOtaRound
                // clears it.
                if (MyApplication.instance.blockEnabled) {
                    return;
                }
                // Starts the upgrade by asking for the bootloader version; progress and the result
                // come back later as updrade_complete events.
                Stm32Commands.getBootLoaderVersion();
                showLoading("正在升级请稍后...");
                break;
            default:
                break;
        }
    }

    /**
     * Handles one OTA step. Starting from otaRound 0, the first what-3 message raises it to 1 and
     * the second to 2, and each of these calls only sets otaChunkSize. The third message raises it
     * to 3, which closes the spinner and clears blockEnabled.
     */
    public final void sendOtaRound() throws UnsupportedEncodingException {
        if (otaRound < 3) {
            Log.e("app_SMT32",
                    new StringBuilder("第 ").append(otaRound).append(" 轮数据传输").toString());
            otaChunkSize = 1024 * 10;
            // STM32Service.sendOtaRound sends each round's data; before round 3 nothing is left to do.
            return;
        }
        dismissLoadingDialog();
        MyApplication.instance.blockEnabled = false;
        Log.e("app_SMT32", "data,OtaeEndDataLen:0");
        Log.e("app_SMT32", "data,OtaeEndData MD5:" + AppUtils.md5Hex((byte[]) null));
    }

    /**
     * Cancels any earlier dialog before creating a new one, so at most one spinner exists;
     * setCancelable(false) keeps the back key from closing it.
     */
    public void showLoading(String message) {
        Log.i("app_log", "showLoading，message:" + message);
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        if (what == REFRESH_TIME) {
            refreshRingData();
        } else if (what == 2) {
            blinkState = !blinkState;
            Stm32Commands.sendMouseEventTest(blinkState);
            // Reposts itself every 40 ms, so once started the blink loop runs until onDestroy
            // removes the pending message.
            handler.sendEmptyMessageDelayed(2, 40);
        } else if (what == 3) {
            otaRound++;
            // The exception is only printed, and otaRound stays advanced.
            try {
                sendOtaRound();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Does nothing while usageStats is null; otherwise it rebuilds the ring from usageStats and
     * writes the summary texts.
     */
    public final void refreshRingData() {
        if (null != usageStats) {
            // Cleared first so repeated calls don't grow the lists, which the ring view holds by
            // reference.
            ringValues.clear();
            ringLabels.clear();
            ringTexts.clear();

            String label = getString(R.string.other_app);
            long lastUseTimeVal = usageStats.lastUseTime;
            String lastUseTime = CommonUtils.formatDurationClock(lastUseTimeVal, true, true);
            List<TimeRecord> timeRecords = usageStats.timeRecords;
            if (null != timeRecords && timeRecords.size() > 0) {
                for (TimeRecord record : timeRecords) {
                }
            }
            // percent is always 100, so the ring holds one segment labelled other_app whose text
            // is about the whole lastUseTime. For example, a lastUseTime of 3600000 gives 100 *
            // 0.01 * 3600000, or about 3600000, formatted.
            float percent = Math.round(1 * 100.0f);
            ringValues.add(percent);
            String text = CommonUtils.formatDurationClock((long) (percent * 0.01f * lastUseTimeVal), true, true);
            ringTexts.add(text);
            ringLabels.add(label);
            ringView.percentages = ringValues;
            ringView.showCenterDot = false;
            ringView.showLabels = true;
            ringView.labels = ringLabels;
            ringView.descriptions = ringTexts;
            ringView.showCenterRing = false;
            // A fresh color list is made on each call in the order ring_color2, 3, 4, 1, so the
            // single segment uses ring_color2.
            ringView.colors = new ArrayList<Integer>();
            ringView.colors.add(R.color.ring_color2);
            ringView.colors.add(R.color.ring_color3);
            ringView.colors.add(R.color.ring_color4);
            ringView.colors.add(R.color.ring_color1);
            // invalidate makes the ring redraw with the fields just set.
            ringView.invalidate();
            total_time_tv.setText(lastUseTime);
            anti_addiction_time_tv.setText(CommonUtils.formatDurationClock(MyApplication.instance.antiAddictionTime, true, true));
            max_used_time_tv.setText(CommonUtils.formatDurationClock(usageStats.getMaxUseTime(), true, true));
            prevention_of_myopia_time_tv.setText(CommonUtils.formatDurationClock(usageStats.totalTime, true, true));
            // stopTimes uses the Chinese duration format, while the other fields here use the
            // clock format.
            game_time_time_tv.setText(CommonUtils.formatDurationCn(usageStats.stopTimes, true, true));
            close_time_tv.setText(CommonUtils.formatDurationClock(usageStats.lastCheck, true, true));
            // remainTimes is shown as a number followed by 次 (times).
            payment_wakeup_time_tv.setText(new StringBuilder().append(usageStats.remainTimes).append(" 次").toString());
            // Each ring refresh also refreshes the two shortcut count lines.
            refreshShortcutCounts();
        }

    }

    /**
     * Looks up the device whose number is saved under account, then its shortcut-key scene, and
     * shows that scene's shortLimit. If the device, scene or time settings are missing, the count
     * stays 0.
     */
    public final void refreshShortcutCounts() {
        int unlockCount = 0;
        String number = AppUtils.getPrefString(getContext(), "account", "number");
        ShortcutItem item = AppUtils.findDevByNumber(number);
        if (item != null) {
            String appSceneKey = getResources().getString(R.string.scene_shortcut_key_setting_txt);
            ShortcutConfig scene = MyApplication.instance.getSceneData(item.name, appSceneKey);
            if (scene != null) {
                TimeSettings settings = scene.timeSettings;
                if (settings != null) {
                    unlockCount = settings.shortLimit;
                    List<ShortcutRecord> records = settings.ranges;
                    if (records != null) {
                        records.size();
                    }
                }
            }
        }
        // The long-unlock line always shows 0; only the short-unlock line uses unlockCount.
        String unlock = getResources().getString(R.string.emergency_lock_count, 0);
        long_unlock_time_tv.setText(unlock);
        String lock = getResources().getString(R.string.emergency_lock_count, unlockCount);
        short_unlock_time_tv.setText(lock);
    }
}
