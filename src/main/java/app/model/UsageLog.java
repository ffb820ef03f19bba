/*
 * Counts uses under a name; UsageStats keeps a list of these.
 */
package app.model;

public class UsageLog {
    public String name;
    public int count;

    public UsageLog() {

    }
}
