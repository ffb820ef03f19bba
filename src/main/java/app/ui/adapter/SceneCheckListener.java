/*
 * Records a row's checkbox state as the "checked" entry at the position captured at bind time, in
 * the activity's sceneItems list, reached by casting the adapter's listener to
 * DeviceSettingListener. With no listener set, nothing is recorded.
 */
package app.ui.adapter;

import android.widget.CompoundButton;

import app.callback.SceneCheckCallback;
import app.ui.device.listener.DeviceSettingListener;

public class SceneCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int position;
    public final SceneAdapter adapter;
    public SceneCheckListener(SceneAdapter adapter,int position) {
        this.adapter=adapter;
        this.position = position;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SceneCheckCallback listener=adapter.listener;
     if(listener!=null){
         ((DeviceSettingListener)listener).activity.sceneItems.get(position).put("checked",isChecked);
     }
    }
}
