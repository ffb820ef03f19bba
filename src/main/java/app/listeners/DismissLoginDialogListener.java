/*
 * Click listener that closes MainActivity's current loginDialog. The field is read at click time
 * and must not be null then.
 */
package app.listeners;

import android.view.View;

import com.landavel.antiobsession.activity.MainActivity;

public class DismissLoginDialogListener implements View.OnClickListener {
    public final MainActivity activity;

    public DismissLoginDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        activity.loginDialog.dismiss();
    }
}
