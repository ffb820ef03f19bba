/*
 * Handles the date picker's confirm button. It reads the wheel picker's date and checks it against
 * the other end of the scene's period. For the card with index 3, it also checks against the "快捷键"
 * scene's period. It then stores the new start or end string, sends the period to the device when
 * the saved account number matches the adapter's device, and updates the target text. It requires
 * holder.listener to be a DatePickCallback and DatePickerHolder.dialog to be set, because the
 * dialog is always dismissed, even when the listener is null.
 */
package app.dialog;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import app.data.AppUtils;
import app.model.ShortcutConfig;
import app.model.ShortcutItem;
import app.ui.adapter.DatePickCallback;
import app.ui.adapter.SceneAdapter;
import app.util.CommonUtils;
import app.util.Stm32Commands;
import app.util.ToastUtils;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;

import java.util.ArrayList;

public class DatePickerConfirmListener implements View.OnClickListener {
    private final DatePickerDialog.DatePickerHolder holder;
    public DatePickerConfirmListener(DatePickerDialog.DatePickerHolder holder) { this.holder = holder; }

    @Override
    public void onClick(View v) {
        if(holder.listener != null)
        {
            final int year = holder.datePicker.getCurrentYear();
            final int month = holder.datePicker.getCurrentMonth();
            final int day = holder.datePicker.getCurrentDay();

            // The picked date goes into SceneAdapter's shared static fields first; every string
            // below is formatted from those fields.
            SceneAdapter.pickedYear = year;
            SceneAdapter.pickedMonth = month;
            SceneAdapter.pickedDay = day;

            final boolean isStartTime = ((DatePickCallback)holder.listener).isStart;

            final Resources res = ((DatePickCallback)holder.listener).context.getResources();
            final String fixText = res.getString(R.string.show_date_text5, SceneAdapter.pickedYear, SceneAdapter.pickedMonth, SceneAdapter.pickedDay);

            final TextView textView = ((DatePickCallback)holder.listener).targetView;
            final String startTime = ((DatePickCallback)holder.listener).sceneInfo.subtitle;
            final String endTime = ((DatePickCallback)holder.listener).sceneInfo.description;
            // The candidate is always formatted with hour and minute 0, so validation compares the
            // start of the chosen day.
            final String selectTime = res.getString(R.string.show_date_text3, SceneAdapter.pickedYear, SceneAdapter.pickedMonth, SceneAdapter.pickedDay, 0, 0);

            final boolean isCurrentCard = ((DatePickCallback)holder.listener).sceneInfo.index == 3;
            // Assigned only inside the condition below, and only when isCurrentCard is true,
            // because && short-circuits.
            ShortcutConfig sceneInfo;

            // The pair is always passed earlier-first: for a start pick, (selected, stored end);
            // for an end pick, (stored start, selected).
            final boolean isValidTime = (isStartTime) ? CommonUtils.isInRangeInclusive(selectTime, endTime) : CommonUtils.isInRangeInclusive(startTime, selectTime);

            // An invalid range shows one error; overlap with the "快捷键" period shows another. In
            // both cases nothing is stored or sent.
            if(!isValidTime)
                ToastUtils.showToastResId(((DatePickCallback)holder.listener).adapter.context, R.string.dialog_set_time_error);

            // 与“快捷键”场景的时间段冲突
            else if(isCurrentCard
                    && (sceneInfo = MyApplication.instance.getSceneData(((DatePickCallback)holder.listener).adapter.deviceId, "快捷键")) != null
                    && ((isStartTime)
                        ? CommonUtils.isInRangeInclusive(sceneInfo.subtitle, endTime) || CommonUtils.isInRangeInclusive(selectTime, sceneInfo.description)
                        : CommonUtils.isInRangeInclusive(selectTime, sceneInfo.subtitle) || CommonUtils.isInRangeInclusive(startTime, sceneInfo.description)))
                ToastUtils.showToastResId(((DatePickCallback)holder.listener).adapter.context, R.string.dialog_back_home_set_time_error);

            else {
                // A start pick is stored at 00:00. An end pick is replaced by the same day at
                // 23:59, so the whole chosen day is covered, although validation above used the
                // 00:00 form.
                if(((DatePickCallback)holder.listener).isStart)
                    ((DatePickCallback)holder.listener).sceneInfo.subtitle = selectTime;
                else {
                    final String endDay = res.getString(R.string.show_date_text3, SceneAdapter.pickedYear, SceneAdapter.pickedMonth, SceneAdapter.pickedDay, 23, 59);
                    ((DatePickCallback)holder.listener).sceneInfo.description = endDay;
                }


                // The account number saved in preferences must equal the adapter device's number
                // before any command goes to the hardware.
                final String tag = AppUtils.getPrefString(((DatePickCallback)holder.listener).adapter.context, "account", "number");
                final MyApplication app = MyApplication.instance;
                ArrayList<ShortcutItem> devices = app.devices;
                if(devices != null && devices.size() > 0) {
                    final String number = AppUtils.getPrefString(((DatePickCallback) holder.listener).context, "account", "number");
                    AppUtils.findDevByNumber(number);
                }
                if(tag.equals(((DatePickCallback)holder.listener).adapter.device.number)) {
                    final ShortcutConfig sceneInfo2 = ((DatePickCallback) holder.listener).sceneInfo;
                    // Index 0 sends a rule time and index 3 sends back-home data with its flags.
                    // Other indexes only update the local text.
                    if(sceneInfo2.index == 0)
                        Stm32Commands.setRuleTime(CommonUtils.parseDateTime(sceneInfo2.subtitle), CommonUtils.parseDateTime(((DatePickCallback) holder.listener).sceneInfo.description));
                    else if (sceneInfo2.index == 3)
                        Stm32Commands.setBackHomeData(sceneInfo2.flags, CommonUtils.parseDateTime(sceneInfo2.subtitle), CommonUtils.parseDateTime(((DatePickCallback) holder.listener).sceneInfo.description));
                }

                // Reached only when both checks pass, so the label never shows a rejected date.
                textView.setText(fixText);
            }
        }
        // Runs outside the listener check, so the static dialog must be set even when no listener
        // is attached.
        DatePickerDialog.DatePickerHolder.dialog.dismiss();
    }
}
