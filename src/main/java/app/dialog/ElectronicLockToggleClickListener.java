/*
 * Each click flips state.lockOptions.autoLock and sets electronicLockIv to open_icon when it
 * becomes true or close_icon when false, so the icon tracks the flag.
 */
package app.dialog;

import android.view.View;

import com.landavel.antiobsession.R;

public class ElectronicLockToggleClickListener implements View.OnClickListener{
    public final HeartbeatDialog.HeartbeatCallback state;
    public ElectronicLockToggleClickListener(HeartbeatDialog.HeartbeatCallback state) {
        this.state = state;
    }
    @Override
    public void onClick(View view){
        state.lockOptions.autoLock = !state.lockOptions.autoLock;
        state.electronicLockIv.setImageResource(state.lockOptions.autoLock ? R.mipmap.open_icon : R.mipmap.close_icon );
    }
}
