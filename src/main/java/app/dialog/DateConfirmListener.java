/*
 * Confirm-button handler for the date input dialog. It reads the day count, makes sure
 * holder.endDate is set, and hands the scene number and end date to the holder's callback as a
 * SceneSaveCallback. It then closes the dialog.
 */
package app.dialog;

import android.view.View;

import java.util.Date;

import org.json.JSONException;

import app.ui.device.listener.SceneSaveCallback;
import app.util.InputValidator;
import app.util.ToastUtils;

/**
 * 日期确认按钮监听器
 * 负责处理日期选择完成后的逻辑，包括：
 * 1. 计算结束日期（考虑天数输入）
 * 2. 验证天数合法性
 * 3. 回调结果给外部
 */
public class DateConfirmListener implements View.OnClickListener {
    public final DateInputDialog.DateInputHolder holder;
    public final long timestamp;
    public final DateInputDialog dialog;

    public DateConfirmListener(DateInputDialog.DateInputHolder holder, long timestamp_, DateInputDialog dialog_) {
        this.holder = holder;
        this.timestamp = timestamp_;
        this.dialog = dialog_;
    }

    @Override
    public void onClick(View v) {
        if (holder.callback != null) {
            try {
                String daysStr = holder.daysInput.getText().toString().trim();
                if (InputValidator.isEmpty(daysStr)) {
                    // With no day count, the end date is one second before the next day begins
                    // after timestamp. For example, a timestamp at 00:00:00 gives 23:59:59 on the
                    // same day.
                    Date startDate = new Date(timestamp + 86400000 - 1000);
                    Date endDate = startDate;
                    holder.endDate = holder.dateFormat.format(endDate);
                } else {
                    int days = Integer.parseInt(daysStr);
                    // A count of 1 or more leaves holder.endDate as DaysTextWatcher last computed
                    // it. A count below 1 shows a toast and returns without dismissing, so the
                    // user can correct the value.
                    if (days >= 1) {
                    } else {
                        ToastUtils.showToastText(holder.context, "天数不能小于1!");
                        return;
                    }
                }
                ((SceneSaveCallback) holder.callback).saveScene(holder.number, holder.endDate, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Also reached when the callback is null or saving throws JSONException, so the dialog
        // closes in those cases too.
        dialog.dismiss();
    }
}
