/*
 * Implements GestureCallback for the lost-lock scene with empty bodies: the constructor ignores
 * its activity, and onReset and onGesture do nothing.
 */
package app.scene.listener;

import com.landavel.antiobsession.activity.scene.SceneLostLockActivity;

import app.callback.GestureCallback;
import app.model.ShortcutItem;

public class LostLockListener implements GestureCallback {
    public LostLockListener(SceneLostLockActivity activity) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onGesture(ShortcutItem item) {

    }
}
