/*
 * Implementers get hour and minute as plain ints; nothing here checks their ranges.
 */
package app.callback;

/**
 * Single callback receiving the picked hour and minute together in one call.
 */
public interface TimeSetListener {
    void onTimeSet(int hour, int minute);
}
