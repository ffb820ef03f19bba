/*
 * Holds a static pending flag that clearPending resets after dropping handler messages 6001.
 */
package app.util;

import com.landavel.antiobsession.MyApplication;

public class PendingMessageState {
    public static boolean pending = false;
    
    public static void clearPending() {
        MyApplication.instance.handler.removeMessages(6001);
        pending = false;
    }
    
}
