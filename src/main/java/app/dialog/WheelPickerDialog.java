/*
 * Single-wheel number picker dialog. WheelPickerBuilder.buildDialog stores the listener and
 * default value, inflates the layout, configures the wheel and attaches PickerConfirmListener to
 * the save button. setRangeAndUnit can then change the wheel's range and unit. The built dialog
 * lives in the static instance field, which PickerConfirmListener dismisses, so building a new
 * picker replaces the one it reaches.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.view.wheelpicker.widgets.ShortcutWheelDataPicker;

import java.util.ArrayList;

import app.callback.WheelPickerListener;

public class WheelPickerDialog extends Dialog implements View.OnClickListener {

    public WheelPickerDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onClick(View v) {
    }

    public static class WheelPickerBuilder {

        /**
         * Replaced by each buildDialog call and read by PickerConfirmListener to close the picker.
         */
        public static WheelPickerDialog instance;
        public ShortcutWheelDataPicker wheelPicker;
        public TextView saveButton;
        public TextView titleView;

        public String unitText;
        public int rangeMin;
        public int rangeMax;
        public int selectedValue;

        public WheelPickerListener listener;

        public Context context;

        /**
         * A range of 0 to 0 means no range yet, because buildDialog applies a range only when both
         * ends are non-zero.
         */
        public WheelPickerBuilder(Context context) {
            new ArrayList<>();
            this.rangeMin = 0;
            this.rangeMax = 0;
            this.selectedValue = 0;
            this.listener = null;
            this.context = context;
        }

        /**
         * Only valid after buildDialog, which creates wheelPicker; calling it first throws
         * NullPointerException. The selected value is applied after the range so it is chosen
         * inside the new bounds, for example 3 on a 1 to 60 range.
         */
        public void setRangeAndUnit(int start, int end, String unit) {
            this.rangeMin = start;
            this.rangeMax = end;
            this.unitText = unit;
            wheelPicker.setUnit(unitText);
            wheelPicker.setDataRange(rangeMin, rangeMax);
            wheelPicker.setSelectedData(selectedValue);
        }


        public WheelPickerDialog buildDialog(WheelPickerListener listener, int defaultData) {
            // instance is cleared and rebuilt each time, so an earlier picker is no longer
            // reachable through it.
            instance = null;
            this.listener = listener;
            this.selectedValue = defaultData;

            Context context = this.context;
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            instance = new WheelPickerDialog(this.context,
                    R.style.Dialog);
            // Touching outside does not close the picker while the back key does;
            // ShortcutAddBuilder.showPicker later turns outside-touch cancel on.
            instance.setCanceledOnTouchOutside(
                    false);
            instance.setCancelable(true);
            View view = inflater.inflate(R.layout.pickerview_data_minute,
                    null);

            wheelPicker = view.findViewById(R.id.wp);

            saveButton = view.findViewById(R.id.save_btn);
            titleView = view.findViewById(R.id.title_tv);


            if (this.unitText != null) {
                wheelPicker.setUnit(unitText);
            }

            // A range with either end at 0, such as 0 to 9, is skipped here and must come from a
            // later setRangeAndUnit call.
            if (rangeMin != 0 && rangeMax != 0) {
                this.wheelPicker.setDataRange(rangeMin,
                        rangeMax);
            }
            wheelPicker.setSelectedData(selectedValue);

            // The confirm listener gets this builder and reads wheelPicker and listener from it
            // when pressed, so both must still be set then.
            saveButton.setOnClickListener(
                    new PickerConfirmListener(this));

            instance.setContentView(view);
            Window dialogWindow =
                    instance.getWindow();
            WindowManager.LayoutParams lp =
                    dialogWindow.getAttributes();
            // Unlike ShortcutAddDialog's fixed width, this dialog wraps its content in both
            // directions and sits centered.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            instance.getWindow().setAttributes(lp);
            return instance;
        }
    }

}
