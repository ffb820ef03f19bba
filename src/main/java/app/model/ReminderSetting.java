/*
 * Holds one reminder's settings; ReminderConfig and ReminderGroup create default instances of it.
 */
package app.model;

public class ReminderSetting {
    public ReminderSetting() {
    }

    public ReminderSetting(boolean enabled, boolean vibrate, boolean popup, int level, String soundFile, int volume) {
    }
}
