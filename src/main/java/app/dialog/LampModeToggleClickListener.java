package app.dialog;

import android.view.View;

import com.landavel.antiobsession.R;

public class LampModeToggleClickListener  implements View.OnClickListener{
    public final HeartbeatDialog.HeartbeatCallback state;
    public LampModeToggleClickListener(HeartbeatDialog.HeartbeatCallback state) {
        this.state = state;
    }
    @Override
    public void onClick(View view){
        state.shortcutData.lampMode = !state.shortcutData.lampMode;
        state.lampModeIcon.setImageResource(state.shortcutData.lampMode ? R.mipmap.open_icon : R.mipmap.close_icon );
    }
}
