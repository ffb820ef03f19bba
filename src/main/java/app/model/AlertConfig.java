/*
 * Holds the alert switches, message, volume, sound file and three extra strings for a shortcut;
 * ShortcutConfig creates one only for the two modes that need an alert.
 */
package app.model;

public class AlertConfig {
    public AlertConfig() {

    }

    public AlertConfig(boolean enabled, boolean secondaryControlled, boolean popup, boolean vibrate, boolean exitWhitelist, boolean playSound, String message, int volume, String filename, String paramA, String paramB, String paramC) {
    }
}
