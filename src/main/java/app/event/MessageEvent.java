/*
 * Event payload carrying an action string plus an optional tag, device list, single device, extra
 * text and flag; the settings code posts it through EventBus with only the action set. Each
 * constructor fills just its own fields and leaves the rest null or false.
 */
package app.event;

import app.model.ShortcutConfig;
import app.model.ShortcutItem;

import java.util.ArrayList;

public class MessageEvent {
    public String action;
    public String tag;
    public ArrayList<ShortcutConfig> devices;
    public ShortcutItem device;
    public String extra;
    public boolean flag;

    public MessageEvent(String action) {
        this.action = action;
    }

    public MessageEvent(String action, String tag) {
        this.action = action;
        this.tag = tag;
    }

    /**
     * Takes tag before action, the reverse of the two-string constructor, so argument order
     * differs between them.
     */
    public MessageEvent(String tag, String action, ArrayList<ShortcutConfig> devices, ShortcutItem device) {
        this.tag = tag;
        this.action = action;
        this.devices = devices;
        this.device = device;
    }

    public MessageEvent(String action, String extra, boolean flag) {
        this.action = action;
        this.extra = extra;
        this.flag = flag;
    }
}
