/*
 * A determinate bar drawn with the platform's horizontal progress bar style by default, whose
 * setMaxValue and setCurrentValue pass straight to setMax and setProgress.
 */
package com.landavel.antiobsession.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DownLoadProgressbar extends ProgressBar {

    public DownLoadProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal);
    }

    public void setMaxValue(int max) {
        setMax(max);
    }

    public void setCurrentValue(int value) {
        setProgress(value);
    }
}
