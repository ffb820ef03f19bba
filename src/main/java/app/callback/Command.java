package app.callback;

/**
 * Told when a count goes up or down by one.
 */
public interface Command {
    void onCountChanged(boolean increase);
}
