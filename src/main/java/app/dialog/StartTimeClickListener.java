/*
 * Opens a time picker preset to the builder's start hour and minute. The picker gets a
 * StartTimeSetListener built from the builder, the shared Context, code 0 and the start time view.
 * The picker is kept on the builder and closes on a touch outside it.
 */
package app.dialog;

import android.view.View;

// 选择开始时间，完成后 -> callback
class StartTimeClickListener implements View.OnClickListener {

    private final ShortcutAddDialog.ShortcutAddBuilder builder;

    StartTimeClickListener(ShortcutAddDialog.ShortcutAddBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        this.builder.startTimePicker = new TimePickerDialog.TimePickerBuilder
                (ShortcutAddDialog.context).showPicker(new StartTimeSetListener(builder, ShortcutAddDialog.context, 0, ShortcutAddDialog.startTimeView), builder.startHour, builder.startMinute);

        this.builder.startTimePicker.setCanceledOnTouchOutside(true);
        this.builder.startTimePicker.show();
    }
}
