/*
 * Keeps the shortcut activity reachable wherever this object is passed as a SwitchCallback; the
 * reference is fixed at construction.
 */
package app.scene.listener;

import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;

import app.callback.SwitchCallback;

/**
 * Holds the shortcut activity for SwitchCallback and adds no behaviour of its own.
 */
public class ShortcutSwitchHolder implements SwitchCallback {
    public final SceneShotcutKeyActivity activity;

    public ShortcutSwitchHolder(SceneShotcutKeyActivity activity){
        this.activity=activity;
    }
}
