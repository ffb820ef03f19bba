/*
 * Carries no state; ShortcutConfig keeps a list of these in sections.
 */
package app.model;

public class Section {
    public Section() {
    }
}
