/*
 * Opens ShortcutAddDialog's picker seeded with state.repeatCount and selector 0, using the static
 * context and durationView held by ShortcutAddDialog.
 */
package app.dialog;

import android.view.View;

public class RepeatCountClickListener implements View.OnClickListener {
    public final ShortcutAddDialog.ShortcutAddBuilder state;

    public RepeatCountClickListener(ShortcutAddDialog.ShortcutAddBuilder state) {
        this.state = state;
    }
    // 重复次数点击
    @Override
    public void onClick(View view) {
        ShortcutAddDialog.ShortcutAddBuilder.showPicker(state,ShortcutAddDialog.context,ShortcutAddDialog.durationView,state.repeatCount,0);
    }
}
