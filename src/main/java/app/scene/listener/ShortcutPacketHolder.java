package app.scene.listener;

import com.landavel.antiobsession.activity.scene.SceneShotcutKeyActivity;

import app.callback.Packet;

/**
 * Holds the shortcut activity for Packet and adds no behaviour of its own.
 */
public class ShortcutPacketHolder implements Packet {
    public final SceneShotcutKeyActivity activity;

    public ShortcutPacketHolder(SceneShotcutKeyActivity activity){
        this.activity=activity;
    }
}
