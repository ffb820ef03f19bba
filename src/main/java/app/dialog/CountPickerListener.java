/*
 * Keeps the shortcut-add builder, an int code and a Context for a wheel picker callback; the class
 * declares no methods beyond its constructor.
 */
package app.dialog;

import android.content.Context;

import app.callback.WheelPickerListener;

public class CountPickerListener implements WheelPickerListener {
    public final ShortcutAddDialog.ShortcutAddBuilder state;
    public final Context context;
    public final int code;
    public CountPickerListener(ShortcutAddDialog.ShortcutAddBuilder state, int code, Context context) {
        this.state = state;
        this.code = code;
        this.context = context;
    }

}
