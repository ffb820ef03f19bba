/*
 * A single-method callback that is handed one String result by its caller.
 */
package app.callback;

public interface ResultListener {
    void onResult(String result);
}
