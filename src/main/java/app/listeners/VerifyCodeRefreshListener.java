/*
 * On click, gives the activity's VerifyCode a freshly generated code, using its own length and
 * mixing settings, then rebuilds its bitmap and requests a redraw.
 */
package app.listeners;

import android.view.View;

import com.landavel.antiobsession.activity.SaveCheckActivity;
import com.landavel.antiobsession.view.VerifyCode;

public class VerifyCodeRefreshListener implements View.OnClickListener {
    public final SaveCheckActivity activity;

    public VerifyCodeRefreshListener(SaveCheckActivity saveCheckActivity) {
        this.activity = saveCheckActivity;
    }

    @Override
    public void onClick(View v) {
        VerifyCode verifyCode = activity.verifyCode;
        verifyCode.code = verifyCode.generateCode(verifyCode.codeLength, verifyCode.mixedChars);
        // Rebuilt after the new code is set. invalidate() then schedules the view to draw again.
        verifyCode.bitmap = verifyCode.createCodeBitmap();
        verifyCode.invalidate();
    }

}
