package app.dialog;

import android.content.Context;

import app.callback.Config;

public class CountPickerListener implements Config {
    public final ShortcutAddDialog.ShortcutAddBuilder state;
    public final Context context;
    public final int code;
    public CountPickerListener(ShortcutAddDialog.ShortcutAddBuilder state, int code, Context context) {
        this.state = state;
        this.code = code;
        this.context = context;
    }

}
