/*
 * Forwards a tap on a device row to the DeviceOperationAdapter's listener as onGesture with the
 * ShortcutItem bound at creation; with no listener set the tap does nothing.
 */
package app.ui.adapter;

import android.view.View;

import app.model.ShortcutItem;

public class DeviceClickListener implements View.OnClickListener {
    public final  DeviceOperationAdapter adapter;
    public final ShortcutItem device;
    public DeviceClickListener( DeviceOperationAdapter adapter,ShortcutItem device){
        this.adapter=adapter;
        this.device=device;
    }
    @Override
    public void onClick(View view) {
        if(adapter.listener !=null){
            adapter.listener.onGesture(device);
        }
    }
}
