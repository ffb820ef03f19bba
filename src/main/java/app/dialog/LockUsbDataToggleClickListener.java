/*
 * Each click flips state.lockOptions.allowAll and sets lockUsbDataIv to open_icon when it becomes
 * true or close_icon when false, so the icon tracks the flag.
 */
package app.dialog;

import android.view.View;

import com.landavel.antiobsession.R;

public class LockUsbDataToggleClickListener  implements View.OnClickListener{
    public final HeartbeatDialog.HeartbeatCallback state;
    public LockUsbDataToggleClickListener(HeartbeatDialog.HeartbeatCallback state) {
        this.state = state;
    }
    @Override
    public void onClick(View view){
        state.lockOptions.allowAll = !state.lockOptions.allowAll;
        state.lockUsbDataIv.setImageResource(state.lockOptions.allowAll ? R.mipmap.open_icon : R.mipmap.close_icon );
    }
}
