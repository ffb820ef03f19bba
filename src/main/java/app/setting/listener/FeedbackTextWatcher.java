/*
 * Enforces the feedback text limit while the user types. onTextChanged keeps the latest text and
 * shows a toast once its length reaches maxTextLength. afterTextChanged updates the counter label.
 * When the saved text is at or over the limit, it deletes the character before the cursor, writes
 * the text back and restores the cursor. lastText must be set by onTextChanged before
 * afterTextChanged reads it.
 */
package app.setting.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.setting.SuggestionsFeedbackActivity;

import app.util.ToastUtils;

public class FeedbackTextWatcher implements TextWatcher {
    /**
     * Cursor range captured in afterTextChanged and used to cut the excess character.
     */
    public int selectionStart;
    public int selectionEnd;
    public CharSequence lastText;

    public final SuggestionsFeedbackActivity activity;

    public FeedbackTextWatcher(SuggestionsFeedbackActivity activity){
        this.activity=activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        lastText = s;
        int input_num = s.length();
        if (input_num >= activity.maxTextLength) {
            ToastUtils.showToastResId(activity, R.string.feedback_content_max_info);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        int number;
        number = (0 + s.length());
        // The label always ends in "/100" whatever maxTextLength is.
        activity.publish_num_tv.setText(number + "/100");
       selectionStart = activity.content_et.getSelectionStart();
       selectionEnd = activity.content_et.getSelectionEnd();
        // Over the limit: drop the last typed character and restore the cursor
        if (lastText.length() >= activity.maxTextLength) {
            s.delete(selectionStart - 1, selectionEnd);
            // The cursor position is saved before setText, which resets the selection.
            int tempSelection = selectionEnd;
            activity.content_et.setText(s);
            activity.content_et.setSelection(tempSelection);
            ToastUtils.showToastResId(activity, R.string.feedback_content_max_info);
        }
    }
}
