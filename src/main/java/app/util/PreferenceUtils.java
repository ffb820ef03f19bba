/*
 * Stores the reminder mode as an int under reminder_mode in the setting preferences.
 */
package app.util;

import android.content.Context;

import app.data.AppUtils;

public class PreferenceUtils {
    public static void saveReminderMode(Context context, int mode) {
        AppUtils.putPrefInt(context, "setting", "reminder_mode", mode);
    }
}
