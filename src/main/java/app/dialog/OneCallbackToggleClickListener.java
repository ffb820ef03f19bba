package app.dialog;

import android.view.View;

import com.landavel.antiobsession.R;

public class OneCallbackToggleClickListener implements View.OnClickListener{
    public final HeartbeatDialog.HeartbeatCallback state;
    public OneCallbackToggleClickListener(HeartbeatDialog.HeartbeatCallback state) {
        this.state = state;
    }
    @Override
    public void onClick(View view){
        state.shortcutData.oneCallback = !state.shortcutData.oneCallback;
        state.oneCallbackIcon.setImageResource(state.shortcutData.oneCallback ? R.mipmap.open_icon : R.mipmap.close_icon );
    }
}
