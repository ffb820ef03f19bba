package app.dialog;

import android.view.View;

import com.landavel.antiobsession.R;

public class SchedulerToggleClickListener implements View.OnClickListener{
    public final HeartbeatDialog.HeartbeatCallback state;
    public SchedulerToggleClickListener(HeartbeatDialog.HeartbeatCallback state) {
        this.state = state;
    }
    @Override
    public void onClick(View view){
        state.shortcutData.scheduler = !state.shortcutData.scheduler;
        state.schedulerIcon.setImageResource(state.shortcutData.scheduler ? R.mipmap.open_icon : R.mipmap.close_icon);
    }
}
