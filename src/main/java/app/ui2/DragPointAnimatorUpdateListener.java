/*
 * On each animator frame, copies the animated value into the bubble's animatedValue and
 * invalidates the bubble so it redraws with that value.
 */
package app.ui2;

import android.animation.ValueAnimator;

import com.landavel.antiobsession.view.DragPointView;

public class DragPointAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final DragPointView.BubbleView holder;

    public DragPointAnimatorUpdateListener(DragPointView.BubbleView holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, or this cast throws ClassCastException.
        holder.animatedValue = (Integer) animation.getAnimatedValue();
        holder.invalidate();
    }
}
