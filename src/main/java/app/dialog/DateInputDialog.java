/*
 * Dialog shell for choosing a scene end date. The working state lives in DateInputHolder, which
 * DateConfirmListener and DaysTextWatcher share to read the day count, write endDate and update
 * the preview views.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import app.callback.SceneSaveListener;

public class DateInputDialog extends Dialog {

    /**
     * Static, so these are shared by every instance of the dialog rather than held per dialog.
     */
    public static TextView titleView = null;
    public static TextView subtitleView = null;

    public DateInputDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 日期输入上下文持有者
     * 存储日期选择过程中需要的状态和数据
     */
    public static class DateInputHolder {
        public Context context;
        public SceneSaveListener callback;
        /**
         * The value -1 marks a date or time part that has not been chosen yet.
         */
        public int yearValue = -1;
        public int monthValue = -1;
        public int dayValue = -1;
        public int hourValue = -1;
        public String number;

        /**
         * The formatted end date, written by DaysTextWatcher or DateConfirmListener and sent to
         * the save callback. dateFormat must be set before the user confirms with an empty day
         * field.
         */
        public String endDate;
        public SimpleDateFormat dateFormat;
        public TextView startDateView, ruleAllowedView, ruleDeniedView;
        public EditText daysInput;
        public TextView daysLabel;

        public DateInputHolder(Context context, SceneSaveListener callback) {
            this.context = context;
            this.callback = callback;
        }
    }
}
