/*
 * Result listener that ShortcutAddBuilder registers on the duration drop-down list; it keeps the
 * builder it was given.
 */
package app.dialog;

import app.callback.ResultListener;

// 选择动作时间跨度 --callback
class DurationSelectListener implements ResultListener {

    private final ShortcutAddDialog.ShortcutAddBuilder builder;

    DurationSelectListener(ShortcutAddDialog.ShortcutAddBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onResult(String result) {
    }
}
