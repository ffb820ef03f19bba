package app.callback;

/**
 * Asks the implementer to reload its data.
 */
public interface Status {
    void refreshData();
}
