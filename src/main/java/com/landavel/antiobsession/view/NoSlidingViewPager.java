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

    // Unless scrollable, touch handling is swallowed; otherwise swiping is ViewPager's own
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When false, touches go on to the pages' children. When true, ViewPager decides whether
        // a swipe takes them from the children.
        return scrollable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN stops the rest of that gesture from coming here.
        return scrollable && super.onTouchEvent(event);
    }

    public void setScrollable(boolean value) {
        scrollable = value;
    }
}
