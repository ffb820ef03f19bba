/*
 * Opens ShortcutAddDialog's picker seeded with state.intervalMinutes and selector 2, using the
 * static context and durationView held by ShortcutAddDialog.
 */
package app.dialog;

import android.view.View;

public class IntervalClickListener implements View.OnClickListener{
    public final ShortcutAddDialog.ShortcutAddBuilder state;

    public IntervalClickListener(ShortcutAddDialog.ShortcutAddBuilder state) {
        this.state = state;
    }
    // 间隔时间点击
    @Override
    public void onClick(View view) {
        ShortcutAddDialog.ShortcutAddBuilder.showPicker(state,ShortcutAddDialog.context,ShortcutAddDialog.durationView,state.intervalMinutes,2);
    }
}
