/*
 * Result listener for the interval drop-down list that stores each selected text in the builder's
 * intervalText field.
 */
package app.dialog;

import app.callback.ResultListener;

// 动作间隔时间 --callback
class IntervalSelectListener implements ResultListener {

    private final ShortcutAddDialog.ShortcutAddBuilder builder;

    IntervalSelectListener(ShortcutAddDialog.ShortcutAddBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onResult(String result) {
        this.builder.intervalText = result;
    }
}
