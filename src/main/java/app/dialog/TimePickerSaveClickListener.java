/*
 * Save-button handler that passes the picker's current hour and minute to the builder's listener,
 * if one is set, then dismisses the static shared dialog.
 */
package app.dialog;

import android.view.View;

public class TimePickerSaveClickListener implements View.OnClickListener {
    public final TimePickerDialog.TimePickerBuilder dialog;

    public TimePickerSaveClickListener(TimePickerDialog.TimePickerBuilder dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        if (dialog.listener != null) {
            dialog.listener.onTimeSet(
                    dialog.timePicker.getCurrentHour(),
                    dialog.timePicker.getCurrentMinute()
            );
        }
        // Runs even when no listener is set, so saving always closes the dialog.
        TimePickerDialog.TimePickerBuilder.sharedDialog.dismiss();
    }
}
