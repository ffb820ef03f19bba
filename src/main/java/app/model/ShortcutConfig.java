/*
 * Describes one shortcut entry and fills in mode-specific defaults when it is constructed.
 * MyApplication.instance.defaultSceneEnabled decides whether flags gets a preset. The sub-objects
 * alert, lockOptions and timeSettings are created only for the modes that use them, so code that
 * reads them must expect null for any other mode.
 */
package app.model;

import com.landavel.antiobsession.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class ShortcutConfig {
    public boolean valid;
    public int level;
    public String mode;
    public String subtitle;
    public String description;
    public ShortcutFlags flags;
    public int index;
    public List<HostGroup> groups;
    public List<Section> sections;

    public TimeSettings timeSettings;
    public AlertConfig alert;
    public LockOptions lockOptions;

    public Profile profile;

    /**
     * Unlike the full constructor, this one always creates empty groups and sections lists; flags
     * stays null unless defaultSceneEnabled is on.
     */
    public ShortcutConfig() {
        groups = new ArrayList<>();
        sections = new ArrayList<>();
        if (MyApplication.instance.defaultSceneEnabled) {
            flags = new ShortcutFlags(true, true,
                    22, 6, 0, 0);
        }
    }

    /**
     * Here groups, sections and flags stay null unless they are set below. Each mode check uses
     * equals on a string literal, so a null mode falls through every branch and leaves all
     * sub-objects null.
     */
    public ShortcutConfig(Long systemDate, int index, boolean valid, int level, String mode, String subtitle, String description) {
        this.valid = valid;
        this.level = level;
        this.mode = mode;
        this.subtitle = subtitle;
        this.description = description;
        this.index = index;
        profile = null;
        // The two alert modes share every setting and differ only in the sound file name passed
        // in.
        if ("支付锁".equals(mode) || "防近视".equals(mode)) {
            if("防近视".equals(mode)) {
                alert = new AlertConfig(false, false, true, false, false, false, "",
                        80, "距离过近提醒.mp3", "1分钟", "1分钟", "1分钟");
            } else {
                alert = new AlertConfig(false, false, true, false, false, false, "",
                        80, "非白名单提醒.mp3", "1分钟", "1分钟", "1分钟");
            }
        }
        if ("丢失锁定".equals(mode)) {
            lockOptions = new LockOptions(false, false, false, false, false);

        }
        if ("快捷键".equals(mode)) {
            timeSettings = new TimeSettings(10, 10, 15, 30);
        }
        // The flag preset applies only to the entry built with index 3; for example, index 2
        // leaves flags null even when the scene is enabled.
        if (MyApplication.instance.defaultSceneEnabled) {
            if (index == 3) {
                flags = new ShortcutFlags(true, true,
                        22, 6, 0, 0);
            }
        }
    }

    public String getDescription() {
        return description;
    }

    public TimeSettings getTimeSettings() {
        return timeSettings;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
