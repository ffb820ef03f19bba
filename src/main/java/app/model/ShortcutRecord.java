/*
 * Plain mutable holder for one shortcut rule's schedule and counters, with public fields and no
 * validation of any value.
 */
package app.model;

/** One t_shortcut row / one "shortcutList" item of a rule. */
public class ShortcutRecord {
    public long id;
    public String number;
    public String name;
    public int week;
    public int startHour;
    public int endHour;
    public int startMinute;
    public int endMinute;
    public int duration;
    public int totalCount;
    public int pressCount;
    public int intervalTime;
    public boolean switchOn;
    public boolean selected;

    public ShortcutRecord() {
    }

    /**
     * Shorthand for the full constructor with switchOn set to true.
     */
    public ShortcutRecord(String name, int week, int startHour, int endHour, int startMinute, int endMinute,
                          int duration, int totalCount, int intervalTime) {
        this(name, week, startHour, endHour, startMinute, endMinute, duration, totalCount, intervalTime, true);
    }

    /**
     * Neither constructor sets id, number, pressCount or selected, so they stay 0, null, 0 and
     * false until assigned.
     */
    public ShortcutRecord(String name, int week, int startHour, int endHour, int startMinute, int endMinute,
                          int duration, int totalCount, int intervalTime, boolean switchOn) {
        this.name = name;
        this.week = week;
        this.startHour = startHour;
        this.endHour = endHour;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        this.duration = duration;
        this.totalCount = totalCount;
        this.intervalTime = intervalTime;
        this.switchOn = switchOn;
    }
}
