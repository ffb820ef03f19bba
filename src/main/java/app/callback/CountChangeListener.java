/*
 * Implementers get true from onCountChanged for a step up and false for a step down.
 */
package app.callback;

/**
 * Told when a count goes up or down by one.
 */
public interface CountChangeListener {
    void onCountChanged(boolean increase);
}
