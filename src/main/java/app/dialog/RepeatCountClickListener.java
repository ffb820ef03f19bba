package app.dialog;

import android.view.View;

public class FirstPickClickListener implements View.OnClickListener {
    public final ShortcutAddDialog.ShortcutAddBuilder state;

    public FirstPickClickListener(ShortcutAddDialog.ShortcutAddBuilder state) {
        this.state = state;
    }
    // 开始时间点击
    @Override
    public void onClick(View view) {
        ShortcutAddDialog.ShortcutAddBuilder.showPicker(state,ShortcutAddDialog.context,ShortcutAddDialog.durationView,state.repeatCount,0);
    }
}
