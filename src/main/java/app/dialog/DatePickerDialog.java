/*
 * A dialog shell whose own click handler does nothing. Its holder gathers the context, wheel
 * picker, title view and listener that DatePickerConfirmListener reads when confirming.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.callback.DatePickListener;

import com.landavel.antiobsession.view.wheelpicker.widgets.WheelDatePicker;

import java.util.ArrayList;

public class DatePickerDialog extends Dialog implements View.OnClickListener
{
    public DatePickerDialog(Context context, int theme)
    {
        super(context, theme);
    }


    @Override
    public void onClick(View view) {
    }

    /**
     * 上下文
     */
    public static class DatePickerHolder {
        public Context context;
        public WheelDatePicker datePicker;
        public TextView titleView;
        /**
         * Static, so all holders share one dialog reference, and the confirm listener dismisses
         * the dialog through it.
         */
        public static DatePickerDialog dialog;

        /**
         * These default to 0; the confirm path reads the date from the picker, not from these
         * fields.
         */
        public int year = 0;
        public int month = 0;
        public int day = 0;
        public DatePickListener listener = null;

        public DatePickerHolder(Context context) {
            new ArrayList<>();
            this.context = context;
        }
    }
}
