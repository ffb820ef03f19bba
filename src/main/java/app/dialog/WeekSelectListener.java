package app.dialog;

import app.callback.Feature;

// 选择星期的回调
public class WeekSelectListener implements Feature {

    public final ShortcutAddDialog.ShortcutAddBuilder builder;

    /**
     * Only stores the builder; nothing in this class changes weekText.
     */
    WeekSelectListener(ShortcutAddDialog.ShortcutAddBuilder builder) {
        this.builder = builder;
    }
}
