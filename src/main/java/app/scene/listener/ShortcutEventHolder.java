package app.scene.listener;

import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;

import app.callback.Event;

/**
 * Holds the shortcut activity for Event and adds no behaviour of its own.
 */
public class ShortcutEventHolder implements Event {
    public final SceneShotcutKeyActivity activity;

    public ShortcutEventHolder(SceneShotcutKeyActivity activity){
        this.activity=activity;
    }
}
