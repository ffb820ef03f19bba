/*
 * Removes a DragPointView.BubbleView from its parent once its animation ends.
 */
package app.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.landavel.antiobsession.view.DragPointView;

public class DragPointAnimatorEndListener extends AnimatorListenerAdapter {
    public final DragPointView.BubbleView holder;

    public DragPointAnimatorEndListener(DragPointView.BubbleView holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ((ViewGroup) holder.getParent()).removeView(holder);
    }
}
