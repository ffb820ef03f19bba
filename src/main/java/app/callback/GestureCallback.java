/*
 * A callback that is told of a gesture tied to a ShortcutItem and of a reset.
 */
package app.callback;

import app.model.ShortcutItem;

public interface GestureCallback {
    void onGesture(ShortcutItem item);
    void onReset();
}
