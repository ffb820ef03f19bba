package app.dialog;

import android.view.View;

public class SecondPickClickListener implements View.OnClickListener{
    public final ShortcutAddDialog.ShortcutAddBuilder state;

    public SecondPickClickListener(ShortcutAddDialog.ShortcutAddBuilder state) {
        this.state = state;
    }
    // 结束时间点击
    @Override
    public void onClick(View view) {
        ShortcutAddDialog.ShortcutAddBuilder.showPicker(state,ShortcutAddDialog.context,ShortcutAddDialog.durationView,state.intervalMinutes,2);
    }
}
