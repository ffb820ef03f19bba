/*
 * Holds short and long reminder defaults, both at level 2 and volume 80, plus a reminders list
 * that starts empty.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class ReminderConfig {
    public ReminderSetting shortReminder = new ReminderSetting(false, false, false, 2, "使用时间提醒.mp3", 80);
    public ReminderSetting longReminder = new ReminderSetting(false, false, false, 2, "使用时间提醒.mp3", 80);
    public List<ReminderGroup> reminders = new ArrayList<>();
}
