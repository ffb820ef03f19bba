/*
 * Keeps a reference to the shortcut-key screen's activity while implementing DeleteListener; only
 * the constructor is shown.
 */
package app.scene.listener;

import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;

import app.callback.DeleteListener;

public class ShortcutActivityHolder implements DeleteListener {
    public final SceneShotcutKeyActivity activity;

    public ShortcutActivityHolder(SceneShotcutKeyActivity activity){
        this.activity=activity;
    }
}
