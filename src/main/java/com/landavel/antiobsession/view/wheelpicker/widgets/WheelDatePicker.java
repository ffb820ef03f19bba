/*
 * Builds three suffixed wheels and keeps the day wheel's range matched to the selected year and
 * month. A change to the year or month wheel, whether scrolled or made through setSelectedYear and
 * setSelectedMonth, recomputes the number of days in that month. The day wheel itself has no
 * listener.
 */
package com.landavel.antiobsession.view.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year, month (1-12) and day wheels; the day wheel follows the length of the chosen month.
 */
public class WheelDatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {
    public ShortcutWheelDataPicker yearPicker, monthPicker, dayPicker;

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        Calendar today = Calendar.getInstance();
        yearPicker = addWheel(this, 1970, 2100, "年");
        monthPicker = addWheel(this, 1, 12, "月");
        dayPicker = addWheel(this, 1, 31, "日");
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        // Year and month go first so the day range fits today's month before the day is set.
        setSelectedYear(today.get(Calendar.YEAR));
        setSelectedMonth(today.get(Calendar.MONTH) + 1);
        setSelectedDay(today.get(Calendar.DAY_OF_MONTH));
    }

    static ShortcutWheelDataPicker addWheel(LinearLayout parent, int min, int max, String unit) {
        ShortcutWheelDataPicker wheel = new ShortcutWheelDataPicker(parent.getContext(), null);
        wheel.setUnit(unit);
        wheel.setDataRange(min, max);
        parent.addView(wheel);
        return wheel;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Ignores its arguments and reads both wheels. Day 1 exists in every month, so the lenient
        // Calendar cannot roll over the way the 31st would in February. For 2024 and month 2 the
        // maximum is 29, and a selected 31 is clamped to 29 by NumberPicker.
        Calendar month = Calendar.getInstance();
        month.set(getCurrentYear(), getCurrentMonth() - 1, 1);
        dayPicker.setDataRange(1, month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setSelectedYear(int year) {
        yearPicker.setSelectedData(year);
        // NumberPicker.setValue does not fire the listener, so the day range is updated here.
        onValueChange(yearPicker, 0, year);
    }

    public void setSelectedMonth(int month) {
        monthPicker.setSelectedData(month);
        onValueChange(monthPicker, 0, month);
    }

    public void setSelectedDay(int day) {
        dayPicker.setSelectedData(day);
    }

    public int getCurrentYear() {
        return yearPicker.getCurrentData();
    }

    public int getCurrentMonth() {
        return monthPicker.getCurrentData();
    }

    public int getCurrentDay() {
        return dayPicker.getCurrentData();
    }
}
