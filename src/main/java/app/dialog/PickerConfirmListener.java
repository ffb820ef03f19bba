/*
 * Handles the wheel picker's confirm button. It reads the wheel's current value, stores it on the
 * listener's state as the repeat count, duration or interval, and shows it in the matching
 * ShortcutAddDialog text view. It then dismisses the picker. It works only through static fields
 * of ShortcutAddDialog and WheelPickerBuilder, so it acts on the most recently built dialogs.
 */
package app.dialog;

import android.view.View;
import android.widget.TextView;

import com.landavel.antiobsession.R;

import app.callback.WheelPickerListener;

class PickerConfirmListener implements View.OnClickListener {

    private final WheelPickerDialog.WheelPickerBuilder builder;

    PickerConfirmListener(WheelPickerDialog.WheelPickerBuilder
                                  builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the wheel value is dropped and the picker just closes.
        if (this.builder.listener != null) {
            // 监听接口，选择完成后回调
            // 当前滚轮选中的值
            int currentData = this.builder.wheelPicker.getCurrentData();
            WheelPickerListener listener =
                    this.builder.listener;
            // The listener must be a CountPickerListener. Code 0 sets the count, code 1 the
            // duration, and any other code the interval.
            CountPickerListener
                    cb = (CountPickerListener) listener;
            // 动作重复次数
            if (cb.code == 0) {
                cb.state.repeatCount = currentData;

                // The count is formatted with the shortcut_count_txt resource and shown in the
                // shared count view.
                String s = cb.context.getResources()
                        .getString(R.string.shortcut_count_txt, cb.state.repeatCount);

                ShortcutAddDialog.countView.setText(s);


                // With 0 or 1 repeats the interval view is disabled. Picking 1 disables it and 2
                // enables it, the same rule buildDialog applies in edit mode.
                if (currentData <= 1) {
                    ShortcutAddDialog.intervalView.setEnabled(false);
                } else {
                    ShortcutAddDialog.intervalView.setEnabled(true);
                }

                // 动作时间跨度
            } else if (cb.code == 1) {
                cb.state.durationMinutes = currentData;
                String txt = cb.context.getResources().getString(R.string.shortcut_time_txt, cb.state.durationMinutes);
                ShortcutAddDialog.durationView.setText(txt);
            }
            // 选择动作重复间隔时间
            else {
                cb.state.intervalMinutes = currentData;
                String txt = cb.context.getResources().getString(R.string.shortcut_interval_time_txt, cb.state.intervalMinutes);
                ShortcutAddDialog.intervalView.setText(txt);
            }
        }
        // Dismisses the static instance, the last WheelPickerDialog built, whether or not a value
        // was stored.
        WheelPickerDialog.WheelPickerBuilder.instance.dismiss();
    }
}
