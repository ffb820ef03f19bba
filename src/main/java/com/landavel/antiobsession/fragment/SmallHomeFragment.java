/*
 * Runs the home screen. It shows usage times taken from MyApplication's appState and today's and
 * seven-day shortcut statistics read through DbManager, and it turns button presses into
 * Stm32Commands calls. A Handler built in onCreateView on the main looper acts as the timer.
 * Message 1 refreshes the time panel every minute, and the other message codes repeat or fire
 * board commands once. EventBus delivers MessageEvent actions to RefreshViewEvent on the main
 * thread, which updates totals, the lock state or the progress dialog. The fragment registers in
 * onCreate, and onDestroy unregisters it and clears all pending handler messages.
 */
package com.landavel.antiobsession.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.activity.device.HostDeviceOperationActivity;
import com.landavel.antiobsession.service.STM32Service;
import com.landavel.antiobsession.view.StatisticsView;

import app.data.AppUtils;
import app.ui.adapter.ShortcutRecordAdapter;
import app.ui.SmallHomeResultCallback;
import app.db.DbManager;
import app.event.MessageEvent;
import app.model.UsageLog;
import app.model.UsageRecord;
import app.model.UsageStats;
import app.screenshot.ScreenshotTask;
import app.util.CommonUtils;
import app.util.DeviceUtils;
import app.util.HexUtil;
import app.util.ShortcutHelper;
import app.util.Stm32Commands;
import app.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页UI
 */
public class SmallHomeFragment extends Fragment implements View.OnClickListener, Handler.Callback {
    @BindView(com.landavel.antiobsession.R.id.anti_addiction_time_tv)
    public TextView anti_addiction_time_tv; //防沉迷时间

    @BindView(com.landavel.antiobsession.R.id.max_used_time_tv)
    public TextView max_used_time_tv;//最大使用时间

    @BindView(com.landavel.antiobsession.R.id.prevention_of_myopia_time_tv)
    public TextView prevention_of_myopia_time_tv;// 防近视时间

    @BindView(com.landavel.antiobsession.R.id.game_time_time_tv)
    public TextView game_time_time_tv;//游戏时间

    @BindView(com.landavel.antiobsession.R.id.total_time_tv)
    public TextView total_time_tv;//总共开机时间
    @BindView(com.landavel.antiobsession.R.id.payment_wakeup_time_tv)
    public TextView payment_wakeup_time_tv;//付费时间

    @BindView(com.landavel.antiobsession.R.id.long_unlock_time_tv)
    public TextView long_unlock_time_tv;//紧急开锁时间

    @BindView(com.landavel.antiobsession.R.id.short_unlock_time_tv)
    public TextView short_unlock_time_tv;//快捷开锁时间

    @BindView(com.landavel.antiobsession.R.id.lock_status_tv)
    public TextView lock_status_tv;//电子锁状态

    @BindView(com.landavel.antiobsession.R.id.home_titile)
    public TextView home_titile;//标题

    @BindView(com.landavel.antiobsession.R.id.other_dev_tv)
    public TextView other_dev_tv;

    @BindView(com.landavel.antiobsession.R.id.share_btn)
    public ImageView share_btn;

    public TextView lockStateTv, closeTimeTv;
    /**
     * initView gives the shortcut grid four columns, and the adapter is built there with null
     * data.
     */
    public RecyclerView shortcutRecordRv;
    public ShortcutRecordAdapter shortcutAdapter;
    /**
     * Created by the share button and replaced on each press. RefreshViewEvent changes its
     * message, and dismissLoading closes it, and both act only while it is showing.
     */
    public ProgressDialog progressDialog;
    /**
     * Built in onCreateView on the calling thread's looper with this fragment as its callback, so
     * every message code reaches handleMessage. onDestroy removes everything still queued.
     */
    public Handler handler;
    /**
     * refreshUserTimeInfo clears these three lists and adds one entry to each, so after a refresh
     * each list holds exactly one element.
     */
    public List<Float> percentages = new ArrayList<>();
    public List<String> appNames = new ArrayList<>();
    public List<String> timeLabels = new ArrayList<>();
    /**
     * Taken from MyApplication.instance.appState in onResume and on the refresh event.
     * refreshUserTimeInfo does nothing while this is null.
     */
    public UsageStats userTimeInfo;
    public Button updateButton;
    public TextView readTv;
    public TextView heartTv;
    /**
     * Flipped on each message 2 and passed to sendMouseEventTest, so while that loop runs the
     * board receives alternating true and false values every 40 ms.
     */
    public boolean heartbeatOn = false;

    /**
     * switchStatisticsView keeps exactly one of these two views visible, together with its
     * matching summary layout.
     */
    public StatisticsView dateStatisticsView, todayStatisticsView;
    public TextView dateTv, todayTv;
    public RelativeLayout todayUseLayout, dateUseLayout;
    public TextView totalCountTv, usedCountTv, notUsedCountTv, shortcutTotalTimeTv,
            totalUseCountTv, dateTotalTimeTv, averageTimeTv;

    /**
     * Picks the panel: true shows today's four-hour breakdown and false shows the last seven days.
     * Only the today_tv and date_tv clicks change it.
     */
    public boolean isToday = true;

    /**
     * One label per four-hour bucket that updateTodayStats fills, in the same order as its six
     * arrays.
     */
    public String[] hourLabels = new String[]{"00:00", "04:00", "08:00", "12:00", "16:00", "20:00"};
    /**
     * These start as weekday names. updateSevenDayStats overwrites every slot with MM-dd strings,
     * oldest first, before they are drawn or matched against records.
     */
    public String[] weekLabels = new String[]{"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天"};
    @BindView(com.landavel.antiobsession.R.id.rootrl)
    public RelativeLayout rootrl;
    /**
     * otaRound counts message 3 deliveries and is read by checkOtaTransfer. That method also sets
     * otaBlockSize while rounds remain.
     */
    public int otaRound = 0;
    public int otaBlockSize = 0;

    /**
     * Called right after message 3 increments otaRound. While the round is below 3 it logs the
     * round, sets the block size to 10240 and returns. Once the round reaches 3 it closes the
     * dialog and clears MyApplication.blockEnabled. Example: starting from 0, the first two
     * messages give rounds 1 and 2 and return early, and the third gives 3 and ends the transfer.
     * Rounds above 3 take the same ending path again.
     */
    public final void checkOtaTransfer() throws UnsupportedEncodingException {
        if (otaRound < 3) {
            Log.e("app_SMT32", "第 " + otaRound + " 轮数据传输");
            otaBlockSize = 10240;
            return;
        }
        dismissLoading();
        MyApplication.instance.blockEnabled = false;
        Log.e("app_SMT32", "data,OtaeEndDataLen:" + 0);
        Log.e("app_SMT32", "data,OtaeEndData MD5:" + AppUtils.md5Hex(null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(com.landavel.antiobsession.R.layout.fragment_small_home, container, false);


        // Binding runs first, then initView. initView must run before the listener calls below,
        // because updateButton, dateTv, todayTv, readTv and heartTv are assigned only there and
        // would still be null.
        ButterKnife.bind(this, view);
        try {
            initView(view);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //设置所有的点击事件监听器
        share_btn.setOnClickListener(this);
        other_dev_tv.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        dateTv.setOnClickListener(this);
        todayTv.setOnClickListener(this);
        readTv.setOnClickListener(this);
        heartTv.setOnClickListener(this);
        // The handler is created after the views. onResume, which runs after onCreateView, posts
        // the first message to it.
        handler = new Handler(Looper.myLooper(), this);
        return view;
    }


    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate. Removing all callbacks and messages stops the
        // self-rescheduling loops for codes 1, 2, 666 and 222222 from running after the fragment
        // is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the main thread for each posted MessageEvent and branches on its action string,
     * ignoring unknown actions. "refresh" reloads the stored total and appState, and
     * "lock_refresh" reloads the lock state for the stored account number. "updrade_complete"
     * reports upgrade progress through the tag, and the two error actions close the dialog or show
     * a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshViewEvent(MessageEvent messageEvent) {
        if ("refresh".equals(messageEvent.action)) {
            Log.d("---RefreshViewEvent----", "REFRESH");
            // The total comes from the "sum_time" preference. It is written after
            // refreshUserTimeInfo, so it replaces the startTime value that method puts in the same
            // view.
            long sumTime = AppUtils.getPrefLong(getContext(), "time", "sum_time");
            String totalTime = CommonUtils.formatDurationClock(sumTime, true, true);
            Log.e("app_log", "RefreshViewEvent:" + totalTime);
            userTimeInfo = MyApplication.instance.appState;
            refreshUserTimeInfo();
            total_time_tv.setText(totalTime);
        } else if ("lock_refresh".equals(messageEvent.action)) {
            String sn = AppUtils.getPrefString(getContext(), "account", "number");
            // This branch sets both labels from the stored state alone, without the service and
            // endpoint check that onResume makes.
            boolean locked = MyApplication.instance.getDevLockState(sn);
            String str = locked ? "关闭" : "打开";
            Log.e("app_SMT32", "FG,电子锁状态str：" + str);
            lock_status_tv.setText("电子锁状态:" + str);
            lockStateTv.setText(locked ? com.landavel.antiobsession.R.string.lock_state_off : com.landavel.antiobsession.R.string.lock_state_on);
        } else if ("updrade_complete".equals(messageEvent.action)) {
            String message = messageEvent.tag;
            // A tag of "失败" or "成功" ends the upgrade and closes the dialog. Any other tag is
            // appended to the waiting text as progress, and it shows only if a dialog is currently
            // showing.
            if ("失败".equals(message)) {
                dismissLoading();
                ToastUtils.showToastResId(getContext(),
                        com.landavel.antiobsession.R.string.smt32_connect_error);
            } else if ("成功".equals(message)) {
                dismissLoading();
                ToastUtils.showToastText(getContext(), "升级成功!");
            } else {
                message = new StringBuilder("正在升级请稍后...").append(messageEvent.tag).toString();
                Log.i("app_log", "updateLoading，message:" + message);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(message);
                }
            }
        } else if ("board_error".equals(messageEvent.action)) {
            dismissLoading();
            // Clearing blockEnabled here matches the ending path of checkOtaTransfer.
            MyApplication.instance.blockEnabled = false;
        } else if ("board_communication_error".equals(messageEvent.action)) {
            ToastUtils.showToastResId(getContext(), com.landavel.antiobsession.R.string.broad_connect_error);
            Log.e("app_SMT32", "发送数据失败2222");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取开机总时长
        long sumTime = AppUtils.getPrefLong(getContext(), "time", "sum_time");
        String sumTimeString = CommonUtils.formatDurationClock(sumTime, true, true);
        Log.e("app_log", "onResume:" + sumTimeString);
        userTimeInfo = MyApplication.instance.appState;
        // Starts the refresh loop. Message 1 first fires after 200 ms, and handleMessage then
        // reschedules it every 60 s.
        handler.sendEmptyMessageDelayed(1, 200);
        // The lock state is looked up by the account number stored under the "account"
        // preferences.
        String sn = AppUtils.getPrefString(getContext(), "account", "number");
        boolean locked = MyApplication.instance.getDevLockState(sn);
        // The state is unknown unless the service and its out endpoint both exist.
        if (STM32Service.instance == null || (STM32Service.instance != null && STM32Service.instance.outEndpoint == null)) {
            lockStateTv.setText(com.landavel.antiobsession.R.string.lock_state_unknow);
        } else {
            lockStateTv.setText(locked ? com.landavel.antiobsession.R.string.lock_state_off : com.landavel.antiobsession.R.string.lock_state_on);
        }
        // Both calls read getContext, so they rely on the fragment being attached, which holds
        // during onResume.
        updateLockCounts();
        switchStatisticsView();
    }

    //隐藏progressbar加载
    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!isDetached()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Resolves the views, wires the host and slave buttons, sets up the shortcut grid and fills
     * today's statistics once.
     */
    public final void initView(View view) throws UnsupportedEncodingException {
        long sum = AppUtils.getPrefLong(getContext(), "time", "sum_time");
        Log.d("app_log", "initView,sum:" + sum);
        home_titile = (TextView) view.findViewById(com.landavel.antiobsession.R.id.home_titile);
        total_time_tv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.total_time_tv);
        Button hostBtn = (Button) view.findViewById(com.landavel.antiobsession.R.id.host_tv);
        Button slaveBtn = (Button) view.findViewById(com.landavel.antiobsession.R.id.slave_tv);
        hostBtn.setOnClickListener(this);
        slaveBtn.setOnClickListener(this);
        anti_addiction_time_tv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.anti_addiction_time_tv);
        max_used_time_tv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.max_used_time_tv);
        prevention_of_myopia_time_tv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.prevention_of_myopia_time_tv);
        game_time_time_tv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.game_time_time_tv);
        payment_wakeup_time_tv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.payment_wakeup_time_tv);
        long_unlock_time_tv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.long_unlock_time_tv);
        short_unlock_time_tv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.short_unlock_time_tv);
        closeTimeTv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.close_time_tv);
        RecyclerView userList = view.findViewById(com.landavel.antiobsession.R.id.app_user_list);
        lock_status_tv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.lock_status_tv);
        lockStateTv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.lock_state_tv);
        TextView shortvideoTimeTv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.shortvideo_time_tv);
        shortcutRecordRv = (RecyclerView) view.findViewById(com.landavel.antiobsession.R.id.shortcut_record_rv);
        // Four columns per row. The adapter starts with null data.
        shortcutRecordRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        shortcutAdapter = new ShortcutRecordAdapter(null, getContext());
        shortcutRecordRv.setAdapter(shortcutAdapter);

        updateButton = (Button) view.findViewById(com.landavel.antiobsession.R.id.updrate_tv);
        readTv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.read_tv);
        dateStatisticsView = (StatisticsView) view.findViewById(com.landavel.antiobsession.R.id.date_sv);
        todayStatisticsView = (StatisticsView) view.findViewById(com.landavel.antiobsession.R.id.today_sv);
        dateTv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.date_tv);
        todayTv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.today_tv);
        todayUseLayout = (RelativeLayout) view.findViewById(com.landavel.antiobsession.R.id.today_use_rl);
        dateUseLayout = (RelativeLayout) view.findViewById(com.landavel.antiobsession.R.id.date_use_rl);
        totalCountTv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.total_count_tv);
        usedCountTv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.used_count_tv);
        notUsedCountTv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.not_used_count_tv);
        shortcutTotalTimeTv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.shortcut_total_time_tv);
        totalUseCountTv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.total_use_count_tv);
        dateTotalTimeTv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.date_total_time_tv);
        averageTimeTv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.average_time_tv);

        // Needs todayStatisticsView and the count text views found above, so it must stay after
        // their findViewById calls.
        updateTodayStats();

        SimpleDateFormat mTime = new SimpleDateFormat("MM月dd日");

        Date curDate = new Date(MyApplication.instance.currentTime);//获取当前时间


        // The title shows the date string built by AppUtils.getChineseDate.
        home_titile.setText(AppUtils.getChineseDate());

        // These are resolved again after ButterKnife already set them, and the listeners in
        // onCreateView attach to the references assigned here.
        share_btn = (ImageView) view.findViewById(com.landavel.antiobsession.R.id.share_btn);
        other_dev_tv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.other_dev_tv);
        rootrl = (RelativeLayout) view.findViewById(com.landavel.antiobsession.R.id.rootrl);
        heartTv = (TextView) view.findViewById(com.landavel.antiobsession.R.id.heart_tv);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lasts from here until the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                refreshUserTimeInfo();
                // 1000 * 60 is 60,000 ms, so the panel refreshes once per minute.
                handler.sendEmptyMessageDelayed(1, 1000 * 60);
                break;
            case 2:
                // Flips before sending, so the first send after the flag starts false carries
                // true.
                heartbeatOn = !heartbeatOn;
                Stm32Commands.sendMouseEventTest(heartbeatOn);
                // Reposts every 40 ms, so this loop sends about 25 commands per second until the
                // queue is cleared.
                handler.sendEmptyMessageDelayed(2, 40);
                break;
            case 3:
                // Incremented before the check, so the first message 3 is seen as round 1.
                otaRound++;
                try {
                    checkOtaTransfer();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 666:
                // Asks the board for its time once a minute.
                Stm32Commands.getTime();
                handler.sendEmptyMessageDelayed(666, 1000 * 60);
                break;
            case 222222:
                Context context = getContext();
                // Sends the generated device id converted from hex text to bytes, then syncs the
                // time and sets a rule window from now to 30 days ahead.
                Stm32Commands.savePhoneId(HexUtil.fromHexString(DeviceUtils.generateDeviceId()));
                Stm32Commands.syncTime();
                SimpleDateFormat mTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date startDate =new Date(System.currentTimeMillis());
                String startDateStr = mTime.format(startDate);
                // 30L forces long arithmetic. 30*24*60*60*1000 is 2,592,000,000 ms, which is above
                // the int maximum of 2,147,483,647, so an int product would overflow.
                Date stopDate =new Date(System.currentTimeMillis()+30L*24*60*60*1000);
                Stm32Commands.setRuleTime(startDate, stopDate);
                // Repeats the whole sequence every 5 s.
                handler.sendEmptyMessageDelayed(222222, 1000 * 5);
                break;
            case 333333:
                // These three queries run once per message and do not reschedule.
                Stm32Commands.getTime();
                Stm32Commands.getAccountState();
                Stm32Commands.getCallState();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Every listener set in onCreateView and initView points to this
        // method.
        switch (view.getId()) {
            case com.landavel.antiobsession.R.id.slave_tv: // 关锁
                // Besides sending the close command, this resets MyApplication.shortcutPressCount
                // to 0.
                Stm32Commands.closeLock();
                ToastUtils.showToastText(getContext(), "正在关锁");
                MyApplication.instance.shortcutPressCount = 0;
                break;
            case com.landavel.antiobsession.R.id.host_tv:
                String numberKey = "number";
                String account = AppUtils.getPrefString(getContext(), "account", numberKey);
                // Sends the open command without any condition. The account looked up above is not
                // passed to it.
                Stm32Commands.openLock();
                ToastUtils.showToastText(getContext(), "正在开锁");
                break;
            case com.landavel.antiobsession.R.id.updrate_tv: // 打包tag,设置为昨天时间
                Date curDate = new Date(MyApplication.instance.currentTime);//获取当前时间
                Date date = curDate;
                Log.d("app_SMT32", new StringBuilder("syncTimeTest:").append(date.toString()).toString());
                // Builds a nine-byte frame from MyApplication.currentTime: three fixed header
                // bytes, then the year, month, day minus one, hour, minute and second.
                // Date.getYear counts from 1900, so subtracting 100 leaves a two-digit year, and
                // getMonth is zero-based, so one is added.
                byte[] frame = new byte[9];
                frame[0] = 0x14;
                frame[1] = 0x07;
                frame[2] = 0x02;
                frame[3] = (byte) (date.getYear() - 100);
                frame[4] = (byte) (date.getMonth() + 1);
                frame[5] = (byte) (date.getDate() - 1); //昨天
                frame[6] = (byte) (date.getHours());
                frame[7] = (byte) (date.getMinutes());
                frame[8] = (byte) (date.getSeconds());
                Stm32Commands.sendData(STM32Service.instance, frame);
                ToastUtils.showToastText(getContext(), "写入昨天时间：23:55");
                break;
            case com.landavel.antiobsession.R.id.share_btn://分享
                String doing_share_info = getString(com.landavel.antiobsession.R.string.doing_share_info);
                Log.i("app_log", "showLoading，message:" + doing_share_info);
                // Any earlier dialog is cancelled and dropped first, so only one share dialog
                // exists at a time.
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(doing_share_info);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // A non-cancelable dialog stays up until dismissLoading runs or another share
                // press replaces it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The screenshot of rootrl is taken on AsyncTask's thread pool rather than its
                // default serial executor. The result goes to a SmallHomeResultCallback built with
                // this fragment.
                new ScreenshotTask(getContext(), rootrl, new SmallHomeResultCallback(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                break;
            case com.landavel.antiobsession.R.id.other_dev_tv://其他设备点击事件,打开其他设备页面
                Intent intent = new Intent(getContext(), HostDeviceOperationActivity.class);
                // Opens HostDeviceOperationActivity with the int extra "type" set to 1.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case com.landavel.antiobsession.R.id.date_tv:
                // Switches only when the mode actually changes, so pressing the tab that is
                // already selected does not reload the statistics.
                if (isToday) {
                    isToday = false;
                    switchStatisticsView();
                }
                break;
            case com.landavel.antiobsession.R.id.today_tv:
                if (!isToday) {
                    isToday = true;
                    switchStatisticsView();
                }
                break;
            case com.landavel.antiobsession.R.id.read_tv://主动要求锁板写入当前时间
                ToastUtils.showToastText(getContext(), "写入当前时间");
                Stm32Commands.syncTime();
                break;
            case com.landavel.antiobsession.R.id.heart_tv://切换心跳包
                // Toggles the shared flag on MyApplication and sets the label to the text for the
                // new state.
                if (!MyApplication.instance.heartbeatEnabled) {
                    MyApplication.instance.heartbeatEnabled = true;
                    heartTv.setText("开启心跳");
                } else {
                    MyApplication.instance.heartbeatEnabled = false;
                    heartTv.setText("关闭心跳");
                }
                break;
        }
    }

    /**
     * Shows one of the two panels and refreshes only that one. The selected tab gets text_color10
     * and the other gets text_color11. It reads getContext, so the fragment must be attached.
     */
    public final void switchStatisticsView() {
        if (isToday) {
            todayTv.setTextColor(getContext().getResources().getColor(com.landavel.antiobsession.R.color.text_color10, null));
            dateTv.setTextColor(getContext().getResources().getColor(com.landavel.antiobsession.R.color.text_color11, null));
            dateStatisticsView.setVisibility(View.GONE);
            todayStatisticsView.setVisibility(View.VISIBLE);
            updateTodayStats();
            todayUseLayout.setVisibility(View.VISIBLE);
            dateUseLayout.setVisibility(View.GONE);
        } else {
            todayTv.setTextColor(getContext().getResources().getColor(com.landavel.antiobsession.R.color.text_color11, null));
            dateTv.setTextColor(getContext().getResources().getColor(com.landavel.antiobsession.R.color.text_color10, null));
            dateStatisticsView.setVisibility(View.VISIBLE);
            todayStatisticsView.setVisibility(View.GONE);
            todayUseLayout.setVisibility(View.GONE);
            dateUseLayout.setVisibility(View.VISIBLE);
            updateSevenDayStats();
        }
    }

    /**
     * Builds labels for the last seven days and matches them by date string against the records
     * from DbManager.queryDateShortcuts. It fills two seven-slot arrays, hands them to
     * dateStatisticsView and writes the totals and the average.
     */
    public void updateSevenDayStats() {

        List<UsageRecord> records = new ArrayList<>();
        int counts[] = new int[]{0, 0, 0, 0, 0, 0, 0};
        int times[] = new int[]{0, 0, 0, 0, 0, 0, 0};
        // Each pass uses a new Calendar set i days back. The label lands at 7 - i - 1, so today
        // goes to index 6 and six days ago to index 0.
        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -i);
            SimpleDateFormat format = new SimpleDateFormat("MM-dd");
            String date = format.format(calendar.getTime());
            weekLabels[7 - i - 1] = date;
        }
        ArrayList<UsageRecord> sevenCountUsageRecord = DbManager.queryDateShortcuts();

        for (int i = 0; i < weekLabels.length; i++) {
            UsageRecord sevenRecord = null;
            String weekLabel = weekLabels[i];
            // For each label the first record with an equal date string wins, and a day with no
            // record keeps zero in both arrays. The scan costs seven times the record count.
            if (sevenCountUsageRecord.size() > 0) {
                for (int c = 0; c < sevenCountUsageRecord.size(); c++) {

                    UsageRecord usageRecord = sevenCountUsageRecord.get(c);

                    if (weekLabel.equals(usageRecord.date)) {

                        sevenRecord = usageRecord;
                        break;
                    }
                }
            }
            if (sevenRecord != null) {
                times[i] = sevenRecord.count;
                counts[i] = sevenRecord.seconds;
            } else {
                times[i] = 0;
                counts[i] = 0;
            }
        }
        // Sets seven-day mode and the date labels before the arrays are assigned and the view is
        // invalidated to redraw.
        dateStatisticsView.setB7Day(true);
        dateStatisticsView.setBottomStr(weekLabels);
        String title = getContext().getResources().getString(com.landavel.antiobsession.R.string.seven_day_shortcut_info);
        dateStatisticsView.values = counts;
        dateStatisticsView.title = title;
        dateStatisticsView.minutes = times;
        dateStatisticsView.titleSize = 24;
        dateStatisticsView.invalidate();
        // Sums each array separately for the summary text views below.
        int totalCount = 0;
        for (int count : counts) {
            totalCount += count;
        }
        int totalTime = 0;
        for (int time : times) {
            totalTime += time;
        }
        totalUseCountTv.setText(totalCount + "次");
        String dateTotalTime = "";
        dateTotalTimeTv.setText(new StringBuilder(dateTotalTime).append(CommonUtils.formatDurationCn(totalTime, true, true)).toString());
        // A zero totalCount gets fixed text so there is no division by zero. Otherwise integer
        // division drops the remainder: totals of 125 and 4 give 31.
        String averageTimeString = totalCount == 0 ? "00小时00分钟" : new StringBuilder("").append(CommonUtils.formatDurationCn(totalTime / totalCount, true, true)).toString();
        averageTimeTv.setText(averageTimeString);

    }

    /**
     * Groups today's logs from DbManager.queryTodayShortcuts into six four-hour buckets keyed by
     * the first two characters of each name. For each bucket it counts the entries and sums their
     * count values, then fills todayStatisticsView and the count text views.
     */
    public void updateTodayStats() {
        int hourCountArray[] = new int[]{0, 0, 0, 0, 0, 0};
        int hourSecondArray[] = new int[]{0, 0, 0, 0, 0, 0};
        int totalDuration = 0;
        ArrayList<UsageLog> usageLogs = DbManager.queryTodayShortcuts();
        if (usageLogs.size() > 0) {
            for (int i = 0; i < usageLogs.size(); i++) {

                UsageLog usageLog = usageLogs.get(i);

                // The first two characters are read as an hour. A name shorter than two characters
                // makes substring throw. A prefix outside 00 to 23 matches no case, so that log
                // still adds to the total duration and the used count but to no bucket.
                String hour = usageLog.name.substring(0, 2);

                totalDuration += usageLog.count;

                // Example: a name starting with "13" falls into index 3, which is the "12:00"
                // label, adding one to its count and its count value to its sum.
                switch (hour) {
                    case "00":
                    case "01":
                    case "02":
                    case "03":
                        hourCountArray[0] += 1;
                        hourSecondArray[0] += usageLog.count;
                        break;
                    case "04":
                    case "05":
                    case "06":
                    case "07":
                        hourCountArray[1] += 1;
                        hourSecondArray[1] += usageLog.count;
                        break;
                    case "08":
                    case "09":
                    case "10":
                    case "11":
                        hourCountArray[2] += 1;
                        hourSecondArray[2] += usageLog.count;
                        break;
                    case "12":
                    case "13":
                    case "14":
                    case "15":
                        hourCountArray[3] += 1;
                        hourSecondArray[3] += usageLog.count;
                        break;
                    case "16":
                    case "17":
                    case "18":
                    case "19":
                        hourCountArray[4] += 1;
                        hourSecondArray[4] += usageLog.count;
                        break;
                    case "20":
                    case "21":
                    case "22":
                    case "23":
                        hourCountArray[5] += 1;
                        hourSecondArray[5] += usageLog.count;
                        break;
                }
            }
        }

        // The total comes from ShortcutHelper, and every log returned for today counts as one use.
        int shortcutTotalCount = ShortcutHelper.getLongShortcutTotal(getContext());
        Log.e("app_log", "getShortcutTotalCount:" + shortcutTotalCount);
        int shortcutUsedCount = usageLogs.size();
        // The used count is capped at the total. Example: 7 logs with a total of 5 give used 5 and
        // not used 0.
        shortcutUsedCount = shortcutUsedCount > shortcutTotalCount ? shortcutTotalCount : shortcutUsedCount;

        totalCountTv.setText(shortcutTotalCount + "次");
        usedCountTv.setText(shortcutUsedCount + "次");
        // Not used is the total minus the capped used count.
        notUsedCountTv.setText(new StringBuilder("").append(shortcutTotalCount - shortcutUsedCount).append("次").toString());
        shortcutTotalTimeTv.setText(new StringBuilder("").append(CommonUtils.formatDurationCn(totalDuration, true, true)).toString());
        todayStatisticsView.setBottomStr(hourLabels);
        String title = getContext().getResources().getString(com.landavel.antiobsession.R.string.today_shortcut_info);
        // The entry counts and the summed values are passed as separate arrays, and invalidate
        // makes the view redraw with them.
        todayStatisticsView.values = hourCountArray;
        todayStatisticsView.title = title;
        todayStatisticsView.minutes = hourSecondArray;
        todayStatisticsView.titleSize = 24;
        todayStatisticsView.invalidate();
    }

    /**
     * Copies fields of userTimeInfo into the time text views and resets the three chart lists to a
     * single entry. It returns without changes while userTimeInfo is null, and it ends by
     * refreshing the unlock counts.
     */
    public final void refreshUserTimeInfo() {
        Log.e("app_log", new StringBuilder("setUserTimeInfo:").append(userTimeInfo).toString());
        if (userTimeInfo == null) {
            return;
        }
        percentages.clear();
        appNames.clear();
        timeLabels.clear();

        String other = getString(com.landavel.antiobsession.R.string.other_app);

        // The total text and the single chart entry below both come from startTime.
        long totalTime = userTimeInfo.startTime;
        String totaTime = CommonUtils.formatDurationClock(totalTime, true, true);

        long otherSeconds = userTimeInfo.startTime;
        float perent = 100f;
        // Math.round(100f * 100) is 10000, and dividing by 100.0 gives 100.0, so the single entry
        // is always 100 percent.
        double percent = Math.round(perent * 100) / 100.0;


        percentages.add((float) percent);

        // Multiplying by 1.0f and casting back to long leaves the value unchanged for ordinary
        // magnitudes.
        String otherTotlaTime = CommonUtils.formatDurationClock((long) (otherSeconds * 1.0f), true, true);
        timeLabels.add(otherTotlaTime);
        appNames.add(other);

        total_time_tv.setText(totaTime);
        anti_addiction_time_tv.setText(CommonUtils.formatDurationClock(userTimeInfo.lastUseTime, true, true));
        max_used_time_tv.setText(CommonUtils.formatDurationClock(userTimeInfo.getMaxUseTime(), true, true));
        Log.e("app_log","getMaxUseTime :"+userTimeInfo.getMaxUseTime());
        prevention_of_myopia_time_tv.setText(CommonUtils.formatDurationClock(userTimeInfo.totalTime, true, true));
        // This field uses the Chinese duration format, while the neighbouring fields use the clock
        // format. remainTimes below is shown as a plain count followed by " 次".
        game_time_time_tv.setText(CommonUtils.formatDurationCn(userTimeInfo.stopTimes, true, true));
        closeTimeTv.setText(CommonUtils.formatDurationClock(userTimeInfo.lastCheck, true, true));
        payment_wakeup_time_tv.setText(new StringBuilder("").append(userTimeInfo.remainTimes).append(" 次").toString());


        // Ending here keeps the unlock counts current on every minute tick and refresh event.
        updateLockCounts();
    }

    /**
     * Fills the two unlock-count labels from resource format strings. The emergency one takes
     * ShortcutHelper's remaining count, and the short one takes the "short_shortcut_total_count"
     * int from the "intercept" preferences.
     */
    public final void updateLockCounts() {
        String emergencyLockString = getResources().getString(com.landavel.antiobsession.R.string.emergency_lock_count, Integer.valueOf(ShortcutHelper.getRemainingShortcutCount(getContext())));
        long_unlock_time_tv.setText(emergencyLockString);
        String shortLockString = getResources().getString(com.landavel.antiobsession.R.string.short_lock_count, Integer.valueOf(AppUtils.getPrefInt(getContext(), "intercept", "short_shortcut_total_count")));
        short_unlock_time_tv.setText(shortLockString);
    }
}
