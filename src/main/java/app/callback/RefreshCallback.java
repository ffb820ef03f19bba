/*
 * Implementers get refreshData with no arguments, so they must find their own data source.
 */
package app.callback;

/**
 * Asks the implementer to reload its data.
 */
public interface RefreshCallback {
    void refreshData();
}
