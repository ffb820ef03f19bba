/*
 * Two suffixed wheels built by WheelDatePicker.addWheel. Their ranges are fixed, so unlike the
 * date picker no listener links them. Setters and getters forward to each wheel, and NumberPicker
 * clamps an out-of-range hour or minute.
 */
package com.landavel.antiobsession.view.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Hour (0-23) and minute (0-59) wheels.
 */
public class WheelTimePicker extends LinearLayout {
    public ShortcutWheelDataPicker hourPicker, minutePicker;

    public WheelTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        hourPicker = WheelDatePicker.addWheel(this, 0, 23, "时");
        minutePicker = WheelDatePicker.addWheel(this, 0, 59, "分");
    }

    public void setSelectedHour(int hour) {
        hourPicker.setSelectedData(hour);
    }

    public void setSelectedMinute(int minute) {
        minutePicker.setSelectedData(minute);
    }

    public int getCurrentHour() {
        return hourPicker.getCurrentData();
    }

    public int getCurrentMinute() {
        return minutePicker.getCurrentData();
    }
}
