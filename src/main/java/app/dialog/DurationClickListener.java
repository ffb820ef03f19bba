/*
 * Opens the picker shared through ShortcutAddDialog for the holder's duration with selector 1;
 * IntervalClickListener and RepeatCountClickListener call the same method with 2 and 0.
 */
package app.dialog;

import android.view.View;

public class DurationClickListener implements View.OnClickListener {
    public final ShortcutAddDialog.ShortcutAddBuilder holder;

    public DurationClickListener(ShortcutAddDialog.ShortcutAddBuilder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Opens the picker for the duration field, seeded with the holder's current
        // durationMinutes.
        ShortcutAddDialog.ShortcutAddBuilder.showPicker(holder, ShortcutAddDialog.context,
                ShortcutAddDialog.durationView, holder.durationMinutes, 1);
    }
}
