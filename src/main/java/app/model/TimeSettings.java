/*
 * Holds a shortcut's time limits plus a ranges list, which both constructors create empty so
 * ranges starts non-null. ShortcutConfig builds one with 10, 10, 15, 30 for its shortcut-key mode.
 * duration has no setter and is written only through the constructor or the public field.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class TimeSettings {
    public int longLimit;
    public int shortLimit;
    public int warnTime;
    public int duration;
    public List<ShortcutRecord> ranges;

    public TimeSettings() {
        ranges = new ArrayList<>();
    }

    public TimeSettings(int longLimit, int shortLimit, int warnTime, int duration) {
        this.longLimit = longLimit;
        this.shortLimit = shortLimit;
        this.warnTime = warnTime;
        this.duration = duration;
        ranges = new ArrayList<>();
    }

    public void setShortLimit(int shortLimit) {
        this.shortLimit = shortLimit;
    }

    public void setWarnTime(int warnTime) {
        this.warnTime = warnTime;
    }

    public void setLongLimit(int longLimit) {
        this.longLimit = longLimit;
    }

}
