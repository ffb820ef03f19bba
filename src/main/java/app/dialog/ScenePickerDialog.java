/*
 * Dialog for picking three scene limits on wheels. Its builder holds the time, count and interval
 * pickers, a title and save button, default values, and the listener that
 * ScenePickerConfirmListener casts and writes through.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.landavel.antiobsession.view.wheelpicker.widgets.ShortcutWheelDataPicker;

import java.util.ArrayList;

import app.callback.ScenePickerListener;

public class ScenePickerDialog extends Dialog implements View.OnClickListener {

    public ScenePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onClick(View v) {
    }

    public static class ScenePickerBuilder {
        /**
         * Static, so only one scene picker dialog is reachable at a time;
         * ScenePickerConfirmListener dismisses whatever it holds.
         */
        public static ScenePickerDialog dialog;
        public ShortcutWheelDataPicker timePicker;
        public ShortcutWheelDataPicker countPicker;
        public ShortcutWheelDataPicker intervalPicker;
        public TextView titleView;
        public TextView saveBtn;

        public int timeValue;
        public int countValue;
        public int intervalValue;
        public ScenePickerListener option;

        public Context context;

        public ScenePickerBuilder(Context context) {
            new ArrayList<>();
            // Defaults are 10 for time, 10 for count and 15 for interval. option starts null,
            // which makes a confirm skip the write and only close.
            this.timeValue = 10;
            this.countValue = 10;
            this.intervalValue = 15;
            this.option = null;
            this.context = context;
        }
    }

}
