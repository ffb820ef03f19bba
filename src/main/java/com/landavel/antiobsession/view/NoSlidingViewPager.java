package com.landavel.antiobsession.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoSlidingViewPager extends ViewPager {
    public boolean scrollable = false;
    public NoSlidingViewPager(Context context) {
        super(context);

    }

    public NoSlidingViewPager(Context context, AttributeSet attrs){
        super(context, attrs);

    }

    // Touch handling is swallowed entirely; swiping between pages is not passed to ViewPager
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When false, touches go on to the pages' children. When true, this pager takes them from
        // the children.
        return scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN stops the rest of that gesture from coming here.
        return scrollable;
    }

    public void setScrollable(boolean value) {
        scrollable = value;
    }
}
