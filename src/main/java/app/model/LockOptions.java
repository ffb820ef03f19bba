/*
 * Holds five lock switches for a shortcut. The no-arg constructor leaves them all false, and
 * ShortcutConfig passes all false explicitly for its lock mode.
 */
package app.model;

public class LockOptions {
    public boolean allowAll;
    public boolean showIcon;
    public boolean autoLock;
    public boolean hideApp;
    public boolean confirm;

    public LockOptions() {

    }

    public LockOptions(boolean allowAll, boolean showIcon, boolean autoLock, boolean hideApp, boolean confirm) {
        this.allowAll = allowAll;
        this.showIcon = showIcon;
        this.autoLock = autoLock;
        this.hideApp = hideApp;
        this.confirm = confirm;
    }
}
