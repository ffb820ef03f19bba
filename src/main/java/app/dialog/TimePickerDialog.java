/*
 * Builds a centered hour-and-minute picker dialog whose save button reports the chosen time to a
 * TimeSetListener. showPicker stores the listener, inflates the layout, presets the wheel and
 * wires the save button to TimePickerSaveClickListener, which reads timePicker and listener back
 * from this builder. The dialog is kept in a static field so the save listener can dismiss it,
 * which means only the most recently built dialog can be dismissed that way.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.callback.TimeSetListener;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.view.wheelpicker.widgets.WheelTimePicker;

import java.util.ArrayList;

public class TimePickerDialog extends Dialog implements View.OnClickListener {
    public TimePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Does nothing; clicks are handled by the save listener that the builder attaches.
     */
    @Override
    public void onClick(View view) {

    }

    public static class TimePickerBuilder {
        public Context context;
        public TimeSetListener listener = null;
        public WheelTimePicker timePicker;
        public TextView saveButton;
        public int selectedHour = 0;  // 当前小时
        public int selectedMinute = 0; // 当前分钟
        /**
         * Static, so every builder shares it, and each showPicker call replaces it.
         */
        public static TimePickerDialog sharedDialog;

        public TimePickerBuilder(Context context) {
            new ArrayList<>();
            this.context = context;
        }
        /**
         * Returns the dialog without showing it, so the caller must call show(); hour and minute
         * preset the wheel.
         */
        public TimePickerDialog showPicker(TimeSetListener listener,int hour,int minute) {
            sharedDialog = null;
            this.listener = listener;
            this.selectedHour = hour;
            this.selectedMinute = minute;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sharedDialog = new TimePickerDialog(context, R.style.Dialog);
            sharedDialog.setCanceledOnTouchOutside(true);
            sharedDialog.setCancelable(true);
            View layout = inflater.inflate(R.layout.pickerview_hour_minute, null);
            timePicker = layout.findViewById(R.id.wp);
            saveButton = layout.findViewById(R.id.save_btn);
            timePicker.setSelectedHour(selectedHour);
            timePicker.setSelectedMinute(selectedMinute);
            timePicker.setSelectedHour(selectedHour);
            saveButton.setOnClickListener(new TimePickerSaveClickListener(this));
            sharedDialog.setContentView(layout);
            // Makes the window wrap its content and centers it on screen.
            WindowManager.LayoutParams params = sharedDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            sharedDialog.getWindow().setAttributes(params);
            return sharedDialog;
        }
    }
}
