/*
 * One usage row holding a date string, record id, count and seconds; UsageStats lists these.
 */
package app.model;

public class UsageRecord {
    public String date;
    public int recordId;
    public int count;
    public int seconds;

    public UsageRecord() {

    }
}
