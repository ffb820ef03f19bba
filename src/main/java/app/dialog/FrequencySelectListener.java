/*
 * Result listener that ShortcutAddBuilder registers on the repeat-frequency drop-down list; it
 * keeps the builder it was given.
 */
package app.dialog;

import app.callback.ResultListener;

// 选择动作重复次数 --callback
class FrequencySelectListener implements ResultListener {

    private final ShortcutAddDialog.ShortcutAddBuilder builder;

    FrequencySelectListener(ShortcutAddDialog.ShortcutAddBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onResult(String result) {
    }
}
