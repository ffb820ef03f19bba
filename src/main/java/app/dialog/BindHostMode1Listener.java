/*
 * Click handler that opens BindHostDeviceActivity with the extra "MODE" set to 1, starting it from
 * the context in the shared CodeDialog.ContextHolder, and then dismisses the code dialog.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.landavel.antiobsession.activity.device.BindHostDeviceActivity;

public class BindHostMode1Listener implements View.OnClickListener {
    public final CodeDialog.ContextHolder holder;
    public final CodeDialog dialog;
    public BindHostMode1Listener(CodeDialog.ContextHolder holder, CodeDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Context context = holder.context;
        Intent intent = new Intent(context, BindHostDeviceActivity.class);
        intent.putExtra("MODE", 1);
        // The activity is started from the holder's context rather than the clicked view's, so the
        // holder must carry a live context when the button is pressed.
        context.startActivity(intent);
        dialog.dismiss();
    }
}
