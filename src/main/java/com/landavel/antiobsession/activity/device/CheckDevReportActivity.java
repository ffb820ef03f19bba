/*
 * Shows usage statistics for another device, identified by the number extra. onCreate draws empty
 * charts, then publishes a getReport request over MQTT to that device's topic, carrying this
 * account's number. The reply comes back as a set_report event. Its JSON is parsed into
 * UsageStats, written into the text views and redrawn in two StatisticsView charts. The today and
 * date tabs only switch which chart and summary block are visible.
 */
package com.landavel.antiobsession.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.BaseActivity;
import com.landavel.antiobsession.service.MyMqttService;
import com.landavel.antiobsession.view.StatisticsView;

import app.data.AppUtils;
import app.event.MessageEvent;
import app.model.UsageLog;
import app.model.UsageRecord;
import app.model.UsageStats;
import app.util.CommonUtils;
import app.util.RuleJsonCodec;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckDevReportActivity extends BaseActivity implements View.OnClickListener {
    public ImageView back_iv;
    public TextView title_tv, total_time_tv, anti_addiction_time_tv, max_used_time_tv, prevention_of_myopia_time_tv,
            game_time_time_tv, payment_wakeup_time_tv, long_unlock_time_tv, short_unlock_time_tv, close_time_tv, date_tv,
            lock_state_tv, today_tv, home_titile, total_count_tv, used_count_tv, not_used_count_tv, shortcut_total_time_tv,
            total_use_count_tv, date_total_time_tv, average_time_tv;
    public StatisticsView date_sv, today_sv;
    public RelativeLayout date_use_rl, today_use_rl;
    /**
     * The number of the device being viewed; the request topic is "mqtt" followed by it.
     */
    public String number;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_dev_report);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        number = getIntent().getStringExtra("number");
        title_tv.setText(getIntent().getStringExtra("name"));
        back_iv.setOnClickListener(this);
        today_tv.setOnClickListener(this);
        date_tv.setOnClickListener(this);
        // The today view is shown first.
        showToday(true);
        // An empty UsageStats draws both charts with no data until the report arrives.
        showCharts(new UsageStats());
        try {
            JSONObject request = new JSONObject();
            request.put("msgType", "getReport");
            // The request carries the sender's own account number.
            request.put("number", AppUtils.getPrefString(this, "account", "number"));
            MyMqttService.instance.publish("mqtt" + number, request.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only back, today and date are wired, so any other click is a tab: today_tv picks the
        // today view and date_tv the date view.
        if (v.getId() == R.id.back_iv) finish();
        else showToday(v.getId() == R.id.today_tv);
    }

    public void showToday(boolean today) {
        today_sv.setVisibility(today ? View.VISIBLE : View.GONE);
        today_use_rl.setVisibility(today ? View.VISIBLE : View.GONE);
        date_sv.setVisibility(today ? View.GONE : View.VISIBLE);
        date_use_rl.setVisibility(today ? View.GONE : View.VISIBLE);
    }

    /** Today's presses in 4-hour slots and the days of the report, as the home screen draws its own. */
    public void showCharts(UsageStats stats) {
        // Six 4-hour slots cover the 24 hours of the day.
        int[] counts = new int[6], seconds = new int[6];
        for (UsageLog log : stats.usageLogs) {
            // The slot is the first two characters of the log name read as an hour, divided by 4.
            // For example, "13:25" gives 13 / 4 = 3, the 12:00 slot. Each log adds 1 to counts and
            // its count field to seconds.
            int slot = Integer.parseInt(log.name.substring(0, 2)) / 4;
            counts[slot]++;
            seconds[slot] += log.count;
        }
        fill(today_sv, new String[]{"00:00", "04:00", "08:00", "12:00", "16:00", "20:00"}, counts, seconds, R.string.today_shortcut_info);
        // There is one chart point per usage record, in list order, labelled with the record's
        // date.
        int n = stats.usageRecords.size();
        String[] dates = new String[n];
        int[] presses = new int[n], times = new int[n];
        for (int i = 0; i < n; i++) {
            UsageRecord r = stats.usageRecords.get(i);
            dates[i] = r.date;
            presses[i] = r.seconds;
            times[i] = r.count;
        }
        fill(date_sv, dates, presses, times, R.string.seven_day_shortcut_info);
    }

    /**
     * The labels, both value arrays and the title are set on the view before invalidate asks for a
     * redraw.
     */
    void fill(StatisticsView view, String[] labels, int[] values, int[] minutes, int title) {
        view.setBottomStr(labels);
        view.values = values;
        view.minutes = minutes;
        view.title = getString(title);
        view.invalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReport(MessageEvent event) {
        // Any other action on the bus is ignored.
        if (!"set_report".equals(event.action)) return;
        try {
            UsageStats stats = RuleJsonCodec.parseStatistics(event.tag);
            // Each duration goes through formatDurationClock with both flags set; only stopTimes
            // uses formatDurationCn.
            total_time_tv.setText(CommonUtils.formatDurationClock(stats.startTime, true, true));
            anti_addiction_time_tv.setText(CommonUtils.formatDurationClock(stats.lastUseTime, true, true));
            max_used_time_tv.setText(CommonUtils.formatDurationClock(stats.getMaxUseTime(), true, true));
            prevention_of_myopia_time_tv.setText(CommonUtils.formatDurationClock(stats.totalTime, true, true));
            game_time_time_tv.setText(CommonUtils.formatDurationCn(stats.stopTimes, true, true));
            close_time_tv.setText(CommonUtils.formatDurationClock(stats.lastCheck, true, true));
            payment_wakeup_time_tv.setText(stats.remainTimes + " 次");
            long_unlock_time_tv.setText(getString(R.string.emergency_lock_count, stats.shortcutCount));
            short_unlock_time_tv.setText(getString(R.string.short_lock_count, stats.warnTimes));
            // Only a keepCount of exactly 1 shows the first text.
            lock_state_tv.setText(stats.keepCount == 1 ? "已锁定" : "未锁定");
            showCharts(stats);
        } catch (JSONException e) {
            // A parse failure leaves the previous values and charts on screen.
            e.printStackTrace();
        }
    }
}
