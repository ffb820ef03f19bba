package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.landavel.antiobsession.view.wheelpicker.widgets.ShortcutWheelDataPicker;

import java.util.ArrayList;

import app.callback.Option;

public class ScenePickerDialog extends Dialog implements View.OnClickListener {

    public ScenePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Default wheel values are 10, 10 and 15. The static instance is shared, and
     * ScenePickerConfirmListener dismisses it.
     */
    public static class ScenePickerBuilder {
        public static ScenePickerDialog instance;
        public ShortcutWheelDataPicker countPicker;
        public ShortcutWheelDataPicker limitPicker;
        public ShortcutWheelDataPicker secondPicker;
        public TextView titleView;

        public int countValue;
        public int limitValue;
        public int secondValue;
        /**
         * Must be a SceneShotcutKeyActivity.LimitPickListener, because the confirm listener casts
         * it to that type.
         */
        public Option listener;

        public Context context;

        public ScenePickerBuilder(Context context) {
            new ArrayList<>();
            this.countValue = 10;
            this.limitValue = 10;
            this.secondValue = 15;
            this.listener = null;
            this.context = context;
        }
    }

}
