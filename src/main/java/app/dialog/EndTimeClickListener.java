/*
 * Opens a time picker preset to the builder's end hour and minute. The picker gets an
 * EndTimeSetListener built from the builder, the shared Context, code 1 and the end time view. The
 * picker is kept on the builder and closes on a touch outside it.
 */
package app.dialog;

import android.view.View;

// 选择结束时间，完成后 -> callback
class EndTimeClickListener implements View.OnClickListener {

    private final ShortcutAddDialog.ShortcutAddBuilder builder;

    EndTimeClickListener(ShortcutAddDialog.ShortcutAddBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        this.builder.endTimePicker = new TimePickerDialog.TimePickerBuilder
                (ShortcutAddDialog.context).showPicker(new EndTimeSetListener(builder, ShortcutAddDialog.context, 1, ShortcutAddDialog.endTimeView), builder.endHour, builder.endMinute);
        this.builder.endTimePicker.setCanceledOnTouchOutside(true);
        this.builder.endTimePicker.show();
    }
}
