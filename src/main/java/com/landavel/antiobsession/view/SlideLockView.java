/*
 * A RelativeLayout whose touch input is handed to a ViewDragHelper, with the dragging rules in
 * SlideLockDragCallback. The slider is fixed once inflation ends, and any callback given is only
 * stored.
 */
package com.landavel.antiobsession.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import app.ui2.SlideLockDragCallback;

/**
 * Slide-to-unlock rail; its last child is the slider.
 */
public class SlideLockView extends RelativeLayout {
    public View slider;
    public boolean unlocking;
    public Callback unlockListener;
    public ViewDragHelper dragHelper;

    public SlideLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new SlideLockDragCallback(this, this));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only set after XML inflation, so the slider must be declared last in the layout.
        slider = getChildAt(getChildCount() - 1);
    }

    public void setCallback(Callback callback) {
        unlockListener = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to the helper.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            // Redraws while the helper is still settling a released view, so the settle animation
            // keeps getting frames.
            invalidate();
        }
    }

    public interface Callback {
    }
}
