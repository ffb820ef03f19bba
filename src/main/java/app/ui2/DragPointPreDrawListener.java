/*
 * Gives a DragPointView its background on its first pre-draw pass, built from its backgroundColor,
 * and then lets later passes through unchanged.
 */
package app.ui2;

import android.view.ViewTreeObserver;

import com.landavel.antiobsession.view.DragPointView;

public class DragPointPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final DragPointView view;

    @Override
    public boolean onPreDraw() {
        if (view.backgroundInitialized) {
            return true;
        } else {
            view.setBackgroundDrawable(DragPointView.createBackground(view.backgroundColor));
            view.backgroundInitialized = true;
            // Returning false cancels this draw pass, so the next pass draws with the new
            // background.
            return false;
        }
    }

    public DragPointPreDrawListener(DragPointView view) {
        this.view = view;
    }
}
