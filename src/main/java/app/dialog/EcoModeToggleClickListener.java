package app.dialog;

import android.view.View;

import com.landavel.antiobsession.R;

public class EcoModeToggleClickListener  implements View.OnClickListener{
    public final HeartbeatDialog.HeartbeatCallback state;
    public EcoModeToggleClickListener(HeartbeatDialog.HeartbeatCallback state) {
        this.state = state;
    }
    @Override
    public void onClick(View view){
        state.shortcutData.ecoMode = !state.shortcutData.ecoMode;
        state.ecoModeIcon.setImageResource(state.shortcutData.ecoMode ? R.mipmap.open_icon : R.mipmap.close_icon );
    }
}
