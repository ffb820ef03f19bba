/*
 * A round text badge that the user can drag anywhere and that snaps back on release unless pulled
 * far enough to burst. The touch handler moves it by translation in raw screen coordinates. A long
 * enough drag calls burst, which hides the badge and lays a full-window BubbleView over the root
 * view, driven by a 300 ms animator running from 0 to 100. What BubbleView draws depends only on
 * animatedValue at draw time.
 */
package com.landavel.antiobsession.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.DragPointAnimatorEndListener;
import app.ui2.DragPointAnimatorUpdateListener;
import app.ui2.DragPointPreDrawListener;
import android.view.Gravity;

/**
 * Unread-count badge. Dragged farther than three times its size and released, it bursts and hides.
 */
public class DragPointView extends TextView {
    public boolean backgroundInitialized = false;
    /**
     * Fill colour the bursting bubble is painted with.
     */
    public int backgroundColor = Color.RED;
    public float downX, downY;

    public DragPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        getViewTreeObserver().addOnPreDrawListener(new DragPointPreDrawListener(this));
    }

    public static Drawable createBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(9999f);
        return drawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because view-relative ones would shift as the
                // view itself is translated.
                downX = event.getRawX();
                downY = event.getRawY();
                // Keeps a scrolling parent from taking over the gesture once the drag has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - downX);
                setTranslationY(event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Bursts only past three times the larger side: a 20×20 badge dragged by (48, 36)
                // travels exactly 60 and stays.
                if (Math.hypot(getTranslationX(), getTranslationY()) > 3 * Math.max(getWidth(), getHeight())) {
                    burst();
                }
                // Reset in every case, so a burst badge that is later made visible again sits back
                // in its place.
                setTranslationX(0);
                setTranslationY(0);
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void burst() {
        ViewGroup root = (ViewGroup) getRootView();
        int[] at = new int[2], rootAt = new int[2];
        getLocationInWindow(at);
        root.getLocationInWindow(rootAt);
        BubbleView bubble = new BubbleView(getContext());
        // The badge's window position minus the root's window position gives its place inside the
        // root; half the size is added to reach its centre.
        bubble.centerX = at[0] - rootAt[0] + getWidth() / 2f;
        bubble.centerY = at[1] - rootAt[1] + getHeight() / 2f;
        bubble.radius = Math.max(getWidth(), getHeight()) / 2f;
        bubble.paint.setColor(backgroundColor);
        root.addView(bubble, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibility(View.GONE);
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(300);
        animator.addUpdateListener(new DragPointAnimatorUpdateListener(bubble));
        animator.addListener(new DragPointAnimatorEndListener(bubble));
        animator.start();
    }

    public static class BubbleView extends View {
        public int animatedValue;
        public float centerX, centerY, radius;
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public BubbleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // At animatedValue 50 the alpha is 127 and the radius doubled; at 100 the bubble is
            // transparent at three times the radius.
            paint.setAlpha(255 * (100 - animatedValue) / 100);
            canvas.drawCircle(centerX, centerY, radius * (1 + animatedValue / 50f), paint);
        }
    }
}
