package app.scene.listener;

import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;

import app.callback.Message2;

/**
 * Holds the shortcut activity for Message2 and adds no behaviour of its own.
 */
public class ShortcutMessageHolder implements Message2 {
    public final SceneShotcutKeyActivity activity;

    public ShortcutMessageHolder(SceneShotcutKeyActivity activity){
        this.activity=activity;
    }
}
