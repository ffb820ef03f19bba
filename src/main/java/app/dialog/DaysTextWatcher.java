/*
 * Recomputes the end date live as the day count is typed. Each text change parses the count and
 * writes the formatted end date into the shared holder. It then refreshes the date text and the
 * two rule texts that quote the number of days.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import com.landavel.antiobsession.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.CommonUtils;
import app.util.InputValidator;
import app.util.ToastUtils;

/**
 * 天数文本监听器
 * 负责监听天数输入框的变化，实时计算结束日期
 * 并更新UI显示
 */
public class DaysTextWatcher implements TextWatcher {
    public final DateInputDialog.DateInputHolder holder;

    public DaysTextWatcher(DateInputDialog.DateInputHolder holder) {
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the EditText again rather than using s. When the trimmed text is empty it does
        // nothing, so clearing the field leaves the last preview on screen.
        String daysStr = holder.daysInput.getText().toString().trim();
        if (!InputValidator.isEmpty(daysStr)) {
            holder.daysLabel.setText(daysStr);

            int days = 1;
            if (!InputValidator.isEmpty(daysStr)) {
                days = Integer.parseInt(daysStr);
                if (days < 1) {
                    ToastUtils.showToastText(holder.context, "天数不能小于1!");
                    return;
                }
            }

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long todayMillis = CommonUtils.getTodayZeroMillis();
            format.format(new Date(todayMillis));
            // The end is one second before midnight at the close of the last day, counting today
            // as day one. With days = 3 this is today 00:00 plus 2 days plus 86399 seconds, i.e.
            // 23:59:59 the day after tomorrow. The L suffix keeps the multiplication in long
            // arithmetic.
            Date endDate = new Date(todayMillis + (days-1) * 86400000L + 86400000 - 1000);
            holder.endDate = format.format(endDate);
            // The first ten characters of "yyyy-MM-dd HH:mm" are the date part, so only yyyy-MM-dd
            // is shown.
            holder.startDateView.setText(holder.endDate.substring(0, 10));
            holder.ruleDeniedView.setText(holder.context.getString(R.string.modify_rule_not_allow_info, days));
            holder.ruleAllowedView.setText(holder.context.getString(R.string.modify_rule_allow_info, days));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
