/*
 * Carries no state; ShortcutConfig keeps a list of these in groups.
 */
package app.model;

public class HostGroup {
    public HostGroup() {
    }
}
