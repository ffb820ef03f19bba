/*
 * Click listener that closes MainActivity's current updateDialog. The field is read at click time
 * and must not be null then.
 */
package app.listeners;

import android.view.View;

import com.landavel.antiobsession.activity.MainActivity;

public class DismissUpdateDialogListener implements View.OnClickListener {
    public final MainActivity activity;

    public DismissUpdateDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        activity.updateDialog.dismiss();
    }
}
