/*
 * Bundles two switches and four integers for a shortcut; ShortcutConfig fills them with true,
 * true, 22, 6, 0, 0 when defaultSceneEnabled is on.
 */
package app.model;

public class ShortcutFlags {
    public boolean active;
    public boolean locked;
    public int mode;
    public int timeout;
    public int warnAt;
    public int maxUses;

    public ShortcutFlags(boolean active, boolean locked, int mode, int timeout, int warnAt, int maxUses) {
        this.active = active;
        this.locked = locked;
        this.mode = mode;
        this.timeout = timeout;
        this.warnAt = warnAt;
        this.maxUses = maxUses;
    }
}
