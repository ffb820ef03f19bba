/*
 * Drives a TextView from a CountDownTimer. Each tick shows the whole seconds left, colours up to
 * the first two characters red and keeps the view disabled; finishing clears the text and enables
 * the view again.
 */
package app.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 在TextView上显示倒计时
 */

public class CountdownTextTimer extends CountDownTimer
{
    public TextView textView;

    public CountdownTextTimer(TextView tv, long millisecond, long interval)
    {
        super(millisecond, interval);
        textView = tv;
    }

    @Override
    public void onFinish()
    {
        textView.setText("");
        textView.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        // Integer division truncates, so 9500 ms left shows "9".
        textView.setText( (millisUntilFinished/1000) + "");
        textView.setEnabled(false);

        SpannableString spanString = new SpannableString(textView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        spanString.setSpan(span, 0, Math.min(2, spanString.length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spanString);
    }
}
