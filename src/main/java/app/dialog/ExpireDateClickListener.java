/*
 * Handles the confirm click of a date-input dialog. When a callback is present, it settles the end
 * date and saves the scene through that callback, then dismisses the dialog.
 */
package app.dialog;

import android.view.View;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import app.dialog.DateInputDialog.DateInputHolder;
import app.ui.device.listener.SceneSaveCallback;
import app.util.InputValidator;
import app.util.ToastUtils;
import app.text.StringUtils;

public class ExpireDateClickListener implements View.OnClickListener {
    public final DateInputHolder holder;
    public final DateInputDialog dialog;
    public final long timestamp;

    public ExpireDateClickListener(DateInputHolder holder, long timestamp, DateInputDialog dialog) {
        this.holder = holder;
        this.timestamp = timestamp;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Without a callback, the click only dismisses the dialog.
        if (holder.callback != null) {
            String days = StringUtils.getTrimmedText(holder.daysInput);
            if (InputValidator.isEmpty(days)) {
                // One day, as the dialog shows: the end is timestamp plus one day minus one
                // second. For example, midnight of day D gives 23:59:59 on day D.
                Date dte = new Date(timestamp + TimeUnit.DAYS.toMillis(1) - 1000);
                holder.endDate = holder.dateFormat.format(dte);
            } else {
                // A day count below 1 stops here with a toast and leaves the dialog open. A valid
                // count keeps whatever endDate the holder already has.
                if (Integer.parseInt(days)<1){
                    ToastUtils.showToastText(holder.context, "天数不能小于1!");
                    return;
                }
            }
            try {
                ((SceneSaveCallback) holder.callback).saveScene(holder.number, holder.endDate,true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dialog.dismiss();
    }
}
