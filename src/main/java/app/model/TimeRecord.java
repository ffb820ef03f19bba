/*
 * Carries no state; UsageStats keeps a list of these in timeRecords.
 */
package app.model;

public class TimeRecord {
}
