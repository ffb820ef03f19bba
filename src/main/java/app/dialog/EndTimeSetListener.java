/*
 * Time-picker callback that writes a chosen time into the shortcut builder and into its label.
 * With pickKind 0 it takes the start time as given. Otherwise it checks the new end against the
 * stored start. When isTimeRangeInvalid reports the pair, it shows an error toast and leaves both
 * the builder and the label unchanged.
 */
package app.dialog;

import android.content.Context;
import android.widget.TextView;

import app.callback.TimeSetListener;
import app.util.ToastUtils;
import com.landavel.antiobsession.R;

public class EndTimeSetListener implements TimeSetListener {
    public final ShortcutAddDialog.ShortcutAddBuilder owner;
    public final Context context;
    public final int pickKind;
    public final TextView timeText;

    public EndTimeSetListener(ShortcutAddDialog.ShortcutAddBuilder owner, Context context, int pickKind, TextView timeText) {
        this.owner = owner;
        this.context = context;
        this.pickKind = pickKind;
        this.timeText = timeText;
    }
    @Override
    public void onTimeSet(int hour, int minute) {
        // Formatted before the branch, but only applied when the value is accepted.
        String timeTextz = context.getResources().getString(R.string.show_time_text,hour,minute);
        if(pickKind==0) {
            owner.startHour = hour;
            owner.startMinute = minute;
            timeText.setText(timeTextz);
        }else{
            if(ShortcutAddDialog.ShortcutAddBuilder.isTimeRangeInvalid(owner,owner.startHour,owner.startMinute,hour,minute)){
                ToastUtils.showToastResId(ShortcutAddDialog.context,R.string.dialog_set_time_error);
            }else {
                owner.endHour = hour;
                owner.endMinute = minute;
                timeText.setText(timeTextz);
            }
        }
    }
}
