/*
 * Each click flips state.lockOptions.showIcon and sets lockTouchIv to open_icon when it becomes
 * true or close_icon when false, so the icon tracks the flag.
 */
package app.dialog;

import android.view.View;

import com.landavel.antiobsession.R;

public class LockTouchToggleClickListener  implements View.OnClickListener{
    public final HeartbeatDialog.HeartbeatCallback state;
    public LockTouchToggleClickListener(HeartbeatDialog.HeartbeatCallback state) {
        this.state = state;
    }
    @Override
    public void onClick(View view){
        state.lockOptions.showIcon = !state.lockOptions.showIcon;
        state.lockTouchIv.setImageResource(state.lockOptions.showIcon ? R.mipmap.open_icon : R.mipmap.close_icon );
    }
}
