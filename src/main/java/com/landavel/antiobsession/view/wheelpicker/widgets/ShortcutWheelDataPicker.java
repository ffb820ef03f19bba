/*
 * A NumberPicker that does not wrap and shows each value with a suffix; its setters and getters
 * forward to NumberPicker.
 */
package com.landavel.antiobsession.view.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * An integer wheel whose items show the value followed by the unit.
 */
public class ShortcutWheelDataPicker extends NumberPicker {
    public String unit = "";

    public ShortcutWheelDataPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWrapSelectorWheel(false);
        // Keeps focus off the picker's inner text field, so values are chosen by scrolling only.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setUnit(String unit) {
        this.unit = unit;
        setFormatter(new Formatter() {
            @Override
            public String format(int value) {
                // Reads the field each time an item is formatted, so the latest unit is always
                // shown.
                return value + ShortcutWheelDataPicker.this.unit;
            }
        });
    }

    public void setDataRange(int min, int max) {
        // Dropping the minimum to 0 first means the minimum never exceeds the new maximum between
        // the calls.
        setMinValue(0);
        setMaxValue(max);
        setMinValue(min);
    }

    public void setSelectedData(int data) {
        setValue(data);
    }

    public int getCurrentData() {
        return getValue();
    }
}
