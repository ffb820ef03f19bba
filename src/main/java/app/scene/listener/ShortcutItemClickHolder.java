/*
 * Keeps the shortcut activity reachable wherever this object is passed as an ItemClickCallback;
 * the reference is set once and never changes.
 */
package app.scene.listener;

import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;

import app.callback.ItemClickCallback;

/**
 * Holds the shortcut activity for ItemClickCallback and adds no behaviour of its own.
 */
public class ShortcutItemClickHolder implements ItemClickCallback {
    public final SceneShotcutKeyActivity activity;

    public ShortcutItemClickHolder(SceneShotcutKeyActivity activity){
        this.activity=activity;
    }
}
