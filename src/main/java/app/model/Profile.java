/*
 * Wraps one ReminderConfig, created eagerly so config starts non-null.
 */
package app.model;

public class Profile {
    public ReminderConfig config = new ReminderConfig();

    public Profile() {

    }
}
