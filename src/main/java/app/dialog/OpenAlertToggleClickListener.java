/*
 * Each click flips state.lockOptions.hideApp and sets openAlertIv to open_icon when it becomes
 * true or close_icon when false, so the icon tracks the flag.
 */
package app.dialog;

import android.view.View;

import com.landavel.antiobsession.R;

public class OpenAlertToggleClickListener implements View.OnClickListener{
    public final HeartbeatDialog.HeartbeatCallback state;
    public OpenAlertToggleClickListener(HeartbeatDialog.HeartbeatCallback state) {
        this.state = state;
    }
    @Override
    public void onClick(View view){
        state.lockOptions.hideApp = !state.lockOptions.hideApp;
        state.openAlertIv.setImageResource(state.lockOptions.hideApp ? R.mipmap.open_icon : R.mipmap.close_icon);
    }
}
