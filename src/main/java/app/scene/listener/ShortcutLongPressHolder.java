/*
 * Keeps the shortcut activity reachable wherever this object is passed as a LongPressCallback; the
 * reference is fixed at construction.
 */
package app.scene.listener;

import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;

import app.callback.LongPressCallback;

/**
 * Holds the shortcut activity for LongPressCallback and adds no behaviour of its own.
 */
public class ShortcutLongPressHolder implements LongPressCallback {
    public final SceneShotcutKeyActivity activity;

    public ShortcutLongPressHolder(SceneShotcutKeyActivity activity){
        this.activity=activity;
    }
}
