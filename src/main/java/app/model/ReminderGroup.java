/*
 * Holds one reminder setting, defaulting to level 1 at volume 80.
 */
package app.model;

public class ReminderGroup {
    public ReminderSetting setting = new ReminderSetting(false, false, false, 1, "使用时间提醒.mp3", 80);
    public ReminderGroup() {

    }
}
