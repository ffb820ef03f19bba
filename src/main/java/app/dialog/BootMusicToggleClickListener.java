/*
 * Each click flips state.lockOptions.confirm on the shared HeartbeatCallback and shows open_icon
 * on bootPlayMusicIv when it becomes true, close_icon when false, so the icon always matches the
 * flag.
 */
package app.dialog;

import android.view.View;

import com.landavel.antiobsession.R;

public class BootMusicToggleClickListener implements View.OnClickListener{
    public final HeartbeatDialog.HeartbeatCallback state;
    public BootMusicToggleClickListener(HeartbeatDialog.HeartbeatCallback state) {
        this.state = state;
    }
    @Override
    public void onClick(View view){
        state.lockOptions.confirm = !state.lockOptions.confirm;
        state.bootPlayMusicIv.setImageResource(state.lockOptions.confirm ? R.mipmap.open_icon : R.mipmap.close_icon);
    }
}
