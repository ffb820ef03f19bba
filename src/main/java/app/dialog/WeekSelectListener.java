/*
 * Checkbox selection callback for the week list that holds the ShortcutAddBuilder it was created
 * with.
 */
package app.dialog;

import app.callback.CheckboxSelectListener;

// 选择星期的回调
public class WeekSelectListener implements CheckboxSelectListener {

    public final ShortcutAddDialog.ShortcutAddBuilder builder;

    WeekSelectListener(ShortcutAddDialog.ShortcutAddBuilder builder) {
        this.builder = builder;
    }
}
