package app.dialog;

import app.callback.Feature;

// 选择星期的回调
class WeekSelectListener implements Feature {

    private final ShortcutAddDialog.ShortcutAddBuilder builder;

    /**
     * Only stores the builder; nothing in this class changes weekText.
     */
    WeekSelectListener(ShortcutAddDialog.ShortcutAddBuilder builder) {
        this.builder = builder;
    }
}
