/*
 * Builds and runs the dialog that adds or edits a ShortcutRecord: name, week days, start and end
 * time, action duration, repeat count and repeat interval. buildDialog inflates the layout, binds
 * its views into static fields, and fills them from a given record or from defaults. It also
 * attaches listener objects that get the builder and write choices back into its fields. The
 * listeners reach views and Context through those statics, so only the latest dialog is
 * addressable. On save the builder checks name and time range and passes a new or updated record
 * to the callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.view.CheckboxListView;
import com.landavel.antiobsession.view.ShortcutDropDownListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

import app.callback.SaveCallback;
import app.model.ShortcutRecord;
import app.scene.listener.ShortcutSaveListener;
import app.util.CommonUtils;
import app.util.ToastUtils;
import app.text.StringUtils;

public class ShortcutAddDialog extends Dialog implements View.OnClickListener {

    /**
     * Every static view field is overwritten by each buildDialog call, and listeners in this
     * package read them directly, so they always refer to the latest dialog's views.
     */
    public static CheckboxListView weekListView;

    public static ShortcutDropDownListView durationListView;

    public static ShortcutDropDownListView frequencyListView;

    public static ShortcutDropDownListView intervalListView;

    public static TextView startTimeView;

    public static TextView endTimeView;

    /**
     * Shared Context, set by the ShortcutAddDialog constructor and read by buildDialog's resource
     * lookups, the save toasts and the time-picker listeners.
     */
    public static Context context;

    public static EditText nameEdit;

    public static TextView durationView;
    public static TextView countView;
    public static TextView intervalView;
    public static TextView titleView;

    /**
     * Holds the editing state of one add/edit dialog. The listener objects receive this builder
     * and change its fields, and the save button copies those fields into a ShortcutRecord.
     */
    public static class ShortcutAddBuilder {

        public ShortcutAddDialog dialog;
        public TextView saveButton;
        public TextView cancelButton;
        public String weekText;
        public String intervalText;
        public ArrayList<String> weekItems;
        public ArrayList<String> timeItems;
        public ArrayList<String> frequencyItems;
        public String[] itemArray;

        /**
         * Record being edited; null means buildDialog is creating a new shortcut and save builds a
         * fresh record.
         */
        public ShortcutRecord record;

        public TimePickerDialog startTimePicker;
        public TimePickerDialog endTimePicker;
        public WheelPickerDialog wheelPickerDialog;

        /**
         * Hour and minute at the time buildDialog runs; start and end begin here and edit mode
         * replaces them with the record's values.
         */
        public int currentHour;
        public int currentMinute;
        public int startHour;
        public int startMinute;
        public int endHour;
        public int endMinute;

        /**
         * Save target, cast to ShortcutSaveListener on save; when null, save closes the dialog
         * without storing anything. settingIndex is passed to saveShortcut only in edit mode, new
         * records use -1.
         */
        public SaveCallback callback = null;
        public int settingIndex = -1;

        //默认时间跨度 30 分钟
        public int durationMinutes = 30;

        //默认重复间隔 30 分钟
        public int intervalMinutes = 30;

        //默认重复次数 3 次
        public int repeatCount = 3;

        public Context context;

        // 弹出滚轮选择框：type 0 重复次数，1 动作时间跨度，2 重复间隔时间
        public static void showPicker(ShortcutAddBuilder builder, Context context,
                                      TextView textView, int defualtData, int type) {
            // In every branch buildDialog must run before setRangeAndUnit, because setRangeAndUnit
            // writes to the wheel that buildDialog inflates. Setting the range afterwards also
            // re-selects defualtData inside the new bounds.
            WheelPickerDialog.WheelPickerBuilder wheelPickerBuilder =
                    new WheelPickerDialog.WheelPickerBuilder(context);

            // 用户选择数据后的回调
            CountPickerListener listener = new CountPickerListener(builder, type, context);

            if (type == 0) {

                // 动作重复次数
                builder.wheelPickerDialog =
                        wheelPickerBuilder.buildDialog(listener,
                                defualtData);

                // WheelPickerBuilder.buildDialog skips ranges with a 0 end, so this call is what
                // applies the 0 to 9 range for repeat counts.
                wheelPickerBuilder.setRangeAndUnit(0, 9, "次");

                // 标题
                String title =
                        context.getResources()
                                .getString(R.string.select_shortcut_count_title);
                wheelPickerBuilder.titleView.setText(title);

            } else if (type == 1) {
                // 动作时间跨度，单位 min
                builder.wheelPickerDialog =
                        wheelPickerBuilder.buildDialog(listener,
                                defualtData);

                // Duration and interval share the range 1 to 60 minutes and differ only in the
                // unit label.
                wheelPickerBuilder.setRangeAndUnit(1, 60, "分钟/次");

            } else if (type == 2) {
                // 动作重复间隔时间，单位 min
                builder.wheelPickerDialog =
                        wheelPickerBuilder.buildDialog(listener,
                                defualtData);

                wheelPickerBuilder.setRangeAndUnit(1, 60, "分钟");
            }

            // type must be 0, 1 or 2; other values leave wheelPickerDialog as it was, and these
            // calls then act on that previous value.
            builder.wheelPickerDialog.setCanceledOnTouchOutside(true);
            builder.wheelPickerDialog.show();

        }

        // 结束时间不晚于开始时间时返回 true
        public static boolean isTimeRangeInvalid(ShortcutAddBuilder builder, int startHour, int startMinute,
                                                 int endHour, int endMinute) {
            // Both dates start from the same current instant, so seconds and milliseconds match
            // and only the set hour and minute differ. Start 9:30 with end 9:30 gives equal millis
            // and returns true, while end 9:31 returns false. A range crossing midnight, such as
            // 22:00 to 01:00, also returns true because both times land on the same day.
            Date date = new Date(MyApplication.instance.currentTime);

            Date date2 = new Date(MyApplication.instance.currentTime);

            date.setHours(startHour);
            date2.setHours(endHour);

            date.setMinutes(startMinute);
            date2.setMinutes(endMinute);

            return ShortcutAddBuilder.toMillis(date2) <= ShortcutAddBuilder.toMillis(date);
        }

        /**
         * Turns the week text into a bit mask with one day every four bits: Monday 1, Tuesday 16,
         * Wednesday 256, and so on up to Sunday 16777216. 工作日 gives 69905, the sum
         * 1+16+256+4096+65536 of the Monday to Friday bits. 每天 gives 17895697, which adds 1048576
         * and 16777216. Days are found by substring, so order and separators do not matter:
         * "周一,周三" gives 1|256 = 257. Null or text naming no day gives 0.
         */
        public static int parseWeekDays(ShortcutAddBuilder builder, String weekText) {
            int mask = 0;
            if (weekText != null) {
                if ("工作日".equals(weekText)) {
                    mask = 69905;
                } else if ("每天".equals(weekText)) {
                    mask = 17895697;
                } else {
                    mask = weekText.contains("周一") ? 1 : 0;
                    if (weekText.contains("周二")) {
                        mask |= 16;
                    }
                    if (weekText.contains("周三")) {
                        mask |= 256;
                    }
                    if (weekText.contains("周四")) {
                        mask |= 4096;
                    }
                    if (weekText.contains("周五")) {
                        mask |= 65536;
                    }
                    if (weekText.contains("周六")) {
                        mask |= 1048576;
                    }
                    if (weekText.contains("周日")) {
                        mask |= 16777216;
                    }
                }
            }
            return mask;
        }

        /**
         * Resets the builder for one dialog: it replaces dialog, callback, record and index, and
         * re-binds every static view field, so call it again for each dialog shown.
         */
        public ShortcutAddDialog buildDialog(ShortcutRecord setting,
                                             SaveCallback callback,
                                             int index) {
            this.dialog = null;
            this.callback = callback;
            this.record = setting;
            this.settingIndex = index;

            Context context = this.context;
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The constructor sets the shared static context, which the getResources call below
            // reads, so the dialog has to be created first.
            this.dialog = new ShortcutAddDialog(this.context,
                    R.style.Dialog);
            this.dialog.setCanceledOnTouchOutside(false);
            View view = inflater.inflate(R.layout.dialog_add_new_shotcut_setting,
                    null);
            // Start and end both begin at the current hour and minute, so a new shortcut saved
            // without picking times fails the end-after-start check.
            Calendar calendar = Calendar.getInstance();
            // 获取当前小时 24小时
            this.currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            this.endHour = currentHour;
            this.startHour = currentHour;
            // 获取当前分钟
            this.currentMinute = calendar.get(Calendar.MINUTE);
            this.endMinute = currentMinute;
            this.startMinute = currentMinute;


            // 初始化星期列表
            this.weekItems = new ArrayList<String>();
            Resources resources = ShortcutAddDialog.context.getResources();
            this.itemArray = resources.getStringArray(
                    R.array.week);
            for (int i = 0; i < this.itemArray.length; i++) {
                this.weekItems.add(this.itemArray[i]);
            }

            // 时间列表
            this.timeItems = new ArrayList<String>();
            this.itemArray = resources.getStringArray(
                    R.array.times1);
            for (int i = 0; i < this.itemArray.length; i++) {
                this.timeItems.add(this.itemArray[i]);
            }

            // 动作重复频率
            this.frequencyItems = new ArrayList<String>();
            this.itemArray = resources.getStringArray(
                    R.array.frequency);
            for (int i = 0; i < this.itemArray.length; i++) {
                this.frequencyItems.add(this.itemArray[i]);
            }


            // 设置选择默认值--初始都是第一个值
            // 星期
            this.weekText = this.weekItems.get(0);
            // Item 0 of each list is the default, so each of the week, times1 and frequency arrays
            // needs at least one entry; an empty one throws IndexOutOfBoundsException here.
            String s1 = this.timeItems.get(0);
            // 动作重复频率
            String s2 = this.frequencyItems.get(0);
            // 间隔时间
            this.intervalText = timeItems.get(0);


            // 初始化控件
            weekListView = view
                    .findViewById(R.id.select_date_dl);

            frequencyListView = view.findViewById(R.id.count_frequency_dl);

            // 时间控件
            durationListView = view
                    .findViewById(R.id.time_duration_dl);

            // 动作重复间隔时间
            intervalListView =
                    view.findViewById(R.id.interval_time_dl);

            // 开始时间
            startTimeView = view.findViewById(R.id.select_start_time_tv);

            // 结束时间
            endTimeView = view.findViewById(R.id.select_end_time_tv);

            weekListView.setData(this.weekItems);

            // The duration and interval lists both show the same times1 items.
            durationListView.setData(this.timeItems);
            intervalListView.setData(this.timeItems);
            frequencyListView.setData(this.frequencyItems);

            // 快捷键名称
            nameEdit = view.findViewById(R.id.name_et);


            // 动作时间跨度
            durationView = view.findViewById(R.id.duration_tv);

            // 次数
            countView = view.findViewById(R.id.count_tv);

            // 时间间隔
            intervalView = view.findViewById(R.id.interval_tv);

            // 标题
            TextView titleView = view.findViewById(R.id.title_tv);
            ShortcutAddDialog.titleView = titleView;
            // Edit mode copies the record into the visible views and into the builder fields, so
            // saving without changes writes the same values back. A record with duration 5 and
            // totalCount 2 shows "5分钟/次" and "2次" in the drop-down lists.
            if (this.record != null) {
                // editting mode
                titleView.setText(R.string.modify_shotcut_seting_title);
                weekListView.setSelectText(
                        CommonUtils.formatWeekDays(ShortcutAddDialog.context,
                                this.record.week));

                durationListView.setSelectText(StringUtils.newBuilder("").append(this.record.duration)
                        .append("分钟/次").toString());

                frequencyListView.setSelectText(StringUtils.newBuilder("").append(
                        this.record.totalCount).append("次").toString());

                int savedRepeatCount = this.record.totalCount;

                // parseWeekDays rebuilds the mask from this text on save, so it has to recognise
                // the text that CommonUtils.formatWeekDays returns, or saving an unchanged record
                // alters the week mask.
                this.weekText = CommonUtils.formatWeekDays(ShortcutAddDialog.context,
                        this.record.week);

                int savedDuration = this.record.duration;

                this.intervalText = StringUtils.appendToString(
                        StringUtils.newBuilder(""), this.record.intervalTime,
                        "分钟");

                intervalListView.setSelectText(this.intervalText);

                ShortcutRecord savedRecord = this.record;
                // These fields, not the views, are what the save button reads.
                this.startHour = savedRecord.startHour;
                this.endHour = savedRecord.endHour;
                this.startMinute = savedRecord.startMinute;
                this.endMinute = savedRecord.endMinute;
                this.durationMinutes = savedRecord.duration;
                this.repeatCount = savedRecord.totalCount;
                this.intervalMinutes = savedRecord.intervalTime;

                // 快捷键名
                nameEdit.setText(savedRecord.name);

                String strStartTime = context.getResources()
                        .getString(R.string.show_time_text, this.startHour, this.startMinute);
                startTimeView.setText(strStartTime);

                String endTime = context.getResources()
                        .getString(R.string.show_time_text, this.endHour, this.endMinute);
                String timeSpacing = context.getResources()
                        .getString(R.string.shortcut_count_txt, this.repeatCount);
                endTimeView.setText(endTime);
                countView.setText(timeSpacing);

                String repeatInterval = context.getResources()
                        .getString(R.string.shortcut_interval_time_txt, this.intervalMinutes);
                intervalView.setText(repeatInterval);

                String actionDurationText = context.getResources()
                        .getString(R.string.shortcut_time_txt, this.durationMinutes);
                durationView.setText(actionDurationText);

                // 重复次数不大于 1 时，时间间隔不可选取
                if (this.repeatCount <= 1) {
                    intervalView.setEnabled(false);
                } else {
                    intervalView.setEnabled(true);
                }


            } else {
                // Adding a new one default mode
                // 设置默认值
                weekListView.selectTextView.setText(
                        weekListView.items.get(0));

                // 动作时间跨度
                durationListView.showFirstItem();
                // 重复间隔时间
                intervalListView.showFirstItem();
                // 重复动作次数
                frequencyListView.showFirstItem();


                // Both time views show the current time, and end equals start until the user picks
                // an end time.
                String sStartTime = context.getResources()
                        .getString(R.string.show_time_text, this.currentHour,
                                this.currentMinute);
                startTimeView.setText(sStartTime);
                endTimeView.setText(sStartTime);

                // 动作重复次数，默认3次
                this.repeatCount = 3;

                String s = context.getResources()
                        .getString(R.string.shortcut_count_txt, this.repeatCount);

                endTimeView.setText(sStartTime);
                countView.setText(s);


                // The defaults of 3 repeats, a 30-minute interval and a 30-minute duration are set
                // again even though the fields start with them, because an earlier edit-mode build
                // on the same builder may have overwritten them.
                this.intervalMinutes = 30;
                String show =
                        context.getResources()
                                .getString(R.string.shortcut_interval_time_txt,
                                        this.intervalMinutes);


                intervalView.setText(show);
                // Here intervalText holds the formatted interval string, while edit mode stores
                // the minutes followed by 分钟.
                this.intervalText = show;

                this.durationMinutes = 30;
                String txt =
                        context.getResources()
                                .getString(R.string.shortcut_time_txt,
                                        this.durationMinutes);
                durationView.setText(txt);
            }

            // 选择星期几
            weekListView.setSelectItemListener(new WeekSelectListener(this));


            // 选择动作时间
            durationListView.setSelectItemListener(new DurationSelectListener(this));
            // 重复动作频率
            frequencyListView.setSelectItemListener(new FrequencySelectListener(this));
            // 动作间隔时间
            intervalListView.setSelectItemListener(new IntervalSelectListener(this));


            // 选择开始时间
            startTimeView.setOnClickListener(new StartTimeClickListener(this));
            // 选择结束时间
            endTimeView.setOnClickListener(new EndTimeClickListener(this));
            // 选择动作时间跨度
            durationView.setOnClickListener(new DurationClickListener(this));
            // 选择重复次数
            countView.setOnClickListener(new RepeatCountClickListener(this));
            // 选择间隔时间
            intervalView.setOnClickListener(new IntervalClickListener(this));


            // Content is set before the window attributes are read; they are then replaced to
            // center the dialog and wrap its height.
            this.dialog.setContentView(view);
            Window dialogWindow =
                    this.dialog.getWindow();
            WindowManager.LayoutParams lp =
                    dialogWindow.getAttributes();
            // Width is a fixed 1000 pixels at any screen density.
            lp.width = 1000;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            this.dialog.getWindow().setAttributes(lp);

            // Save checks a non-empty name first and end-after-start second; either failure shows
            // a toast and keeps the dialog open.
            saveButton = view
                    .findViewById(R.id.save_btn);

            saveButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts true so that a missing callback still reaches the dismiss at
                            // the end.
                            boolean isSaved = true;
                            // 保存回调接口
                            if (ShortcutAddBuilder.this.callback != null) {
                                String name = StringUtils.getText(nameEdit);
                                boolean isNameEmpty = name == null || "".equals(name);
                                if (isNameEmpty) {
                                    ToastUtils.showToastResId(ShortcutAddDialog.context, R.string.add_item_name_error);
                                    return;
                                }
                                if (isTimeRangeInvalid(ShortcutAddBuilder.this,
                                        ShortcutAddBuilder.this.startHour,
                                        ShortcutAddBuilder.this.startMinute,
                                        ShortcutAddBuilder.this.endHour,
                                        ShortcutAddBuilder.this.endMinute)) {
                                    ToastUtils.showToastResId(ShortcutAddDialog.context, R.string.dialog_set_time_error);
                                    return;
                                }
                                // A new record is saved with index -1, and saveShortcut's boolean
                                // decides whether the dialog closes.
                                if (ShortcutAddBuilder.this.record == null) {
                                    // ShortcutRecord takes start hour, end hour, start minute and
                                    // end minute in that order, not as hour and minute pairs.
                                    ShortcutRecord newRecord =
                                            new ShortcutRecord(name,
                                                    parseWeekDays(ShortcutAddBuilder.this, ShortcutAddBuilder.this.weekText),
                                                    ShortcutAddBuilder.this.startHour,
                                                    ShortcutAddBuilder.this.endHour,
                                                    ShortcutAddBuilder.this.startMinute,
                                                    ShortcutAddBuilder.this.endMinute,
                                                    ShortcutAddBuilder.this.durationMinutes,
                                                    ShortcutAddBuilder.this.repeatCount,
                                                    ShortcutAddBuilder.this.intervalMinutes,
                                                    true);
                                    try {
                                        isSaved = ((ShortcutSaveListener)
                                                ShortcutAddBuilder.this.callback)
                                                .saveShortcut(newRecord, -1);
                                    } catch (JSONException exception) {
                                        // After a JSONException the dialog stays open and says so.
                                        exception.printStackTrace();
                                        ToastUtils.showToastText(ShortcutAddDialog.context, "保存失败，请重试！");
                                        return;
                                    }
                                } else {
                                    // 编辑模式
                                    ShortcutRecord shortcutRecord2 = ShortcutAddBuilder.this.record;
                                    shortcutRecord2.name = name;

                                    shortcutRecord2.week = parseWeekDays(ShortcutAddBuilder.this, ShortcutAddBuilder.this.weekText);
                                    ShortcutAddBuilder.this.record.startHour = ShortcutAddBuilder.this.startHour;
                                    ShortcutAddBuilder.this.record.endHour = ShortcutAddBuilder.this.endHour;
                                    ShortcutAddBuilder.this.record.startMinute = ShortcutAddBuilder.this.startMinute;
                                    ShortcutAddBuilder.this.record.endMinute = ShortcutAddBuilder.this.endMinute;
                                    ShortcutAddBuilder.this.record.duration = ShortcutAddBuilder.this.durationMinutes;
                                    ShortcutAddBuilder.this.record.totalCount = ShortcutAddBuilder.this.repeatCount;
                                    ShortcutAddBuilder.this.record.intervalTime = ShortcutAddBuilder.this.intervalMinutes;

                                    try {
                                        isSaved = ((ShortcutSaveListener)
                                                ShortcutAddBuilder.this.callback)
                                                .saveShortcut(ShortcutAddBuilder.this.record, ShortcutAddBuilder.this.settingIndex);
                                    } catch (JSONException exception) {
                                        // Same handling as for a new record: a JSONException
                                        // leaves the dialog open with a failure toast.
                                        exception.printStackTrace();
                                        ToastUtils.showToastText(ShortcutAddDialog.context, "保存失败，请重试！");
                                        return;
                                    }
                                }
                            }
                            // false from saveShortcut keeps the dialog open with a toast saying
                            // the time period repeats.
                            if (isSaved) {
                                ShortcutAddBuilder.this.dialog.dismiss();
                            } else {
                                ToastUtils.showToastText(ShortcutAddDialog.context, "时间段重复，请重新选择！");
                            }
                        }
                    });
            // Cancel only dismisses; the builder's fields keep whatever the listeners wrote.
            this.cancelButton = view
                    .findViewById(R.id.cancel_btn);
            this.cancelButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShortcutAddBuilder.this.dialog.dismiss();
                        }
                    });
            return this.dialog;
        }

        public ShortcutAddBuilder(Context cxt) {
            this.context = cxt;
        }

        /**
         * Returns the Date's epoch milliseconds as a Long; isTimeRangeInvalid compares two of
         * these.
         */
        public static Long toMillis(Date date) {
            return Long.valueOf(String.valueOf(date.getTime()));
        }
    }

    public ShortcutAddDialog(Context context,
                             int theme) {
        super(context, theme);
        // this.context writes the static field, so each new dialog replaces the Context shared by
        // the whole class and its listeners.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
    }
}
