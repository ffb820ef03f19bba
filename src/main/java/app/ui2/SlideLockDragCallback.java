/*
 * Drives the slider of a SlideLockView through ViewDragHelper. Only the slider can be captured;
 * its left edge is clamped between the padded edges and its top is pinned to the top padding. On
 * release it settles at the nearer end, or at the right end on a fast rightward fling. When
 * dragging goes idle with the slider at the right end, it runs the unlock steps on the
 * LockScreenService reached through the view's unlockListener. capturedTop carries the slider's
 * top from capture to release.
 */
package app.ui2;

import android.os.Build;
import android.os.Message;
import android.view.View;

import com.landavel.antiobsession.service.LockScreenService;
import com.landavel.antiobsession.view.SlideLockView;

import androidx.customview.widget.ViewDragHelper;

public class SlideLockDragCallback extends ViewDragHelper.Callback {
    public final SlideLockView slideLockView;
    /**
     * container supplies the width behind the right-hand bound; padding is read from
     * slideLockView.
     */
    public final SlideLockView container;

    public int capturedTop;

    public SlideLockDragCallback(SlideLockView slideLockView, SlideLockView container) {
        this.slideLockView = slideLockView;
        this.container = container;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return child == slideLockView.slider;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        int childWidth = slideLockView.slider.getWidth();
        int containerWidth = container.getWidth();
        int minLeft = slideLockView.getPaddingStart();
        // Example: container 600 wide, end padding 20 and slider 100 wide give maxLeft 480.
        int maxLeft = containerWidth - slideLockView.getPaddingEnd() - childWidth;

        if (left < minLeft) {
            left = minLeft;
        }
        else if (left > maxLeft) {
            left = maxLeft;
        }

        return left;
    }

    @Override
    public void onViewDragStateChanged(int state) {
        int childWidth = slideLockView.slider.getWidth();

        int containerWidth = container.getWidth();
        int maxLeft = containerWidth - slideLockView.getPaddingEnd() - childWidth;

        final int childLeft = slideLockView.slider.getLeft();
        // Acts only when the state is idle and the slider sits exactly at maxLeft. The unlocking flag
        // stops a second run while one is in progress.
        if (state == ViewDragHelper.STATE_IDLE && childLeft == maxLeft) {
            if (slideLockView.unlocking) {
                return;
            }

            slideLockView.unlocking = true;

            // The listener must be a LockScreenService.SlideListener; its service supplies the
            // handler, window manager and view used below.
            if (slideLockView.unlockListener != null) {
                LockScreenService service = ((LockScreenService.SlideListener) slideLockView.unlockListener).service;
                service.getApplicationContext();
                service.openAccessibilitySettings();

                Message message = service.checkHandler.obtainMessage();
                message.what = 1;
                // Message 1 always follows after service.mTime; message 2 only after
                // lockView was removed.
                service.checkHandler.sendMessageDelayed(message, service.mTime);

                View lockView = service.mView;
                if (lockView != null) {
                    // The overlay held in mView is removed from the window manager; the mView
                    // field itself is not cleared here.
                    service.mWindowManager.removeView(lockView);
                    String brand = Build.BRAND;
                    // The follow-up message is skipped on vivo devices.
                    if (brand == null || !brand.toLowerCase().equals("vivo")) {
                        Message followUp = service.checkHandler.obtainMessage();
                        followUp.what = 2;
                        service.checkHandler.sendMessageDelayed(followUp, 1000L);
                    }
                }
                // unlocking is reset only inside this branch, so with no unlockListener it stays
                // true and later idle events at maxLeft return early.
                slideLockView.unlocking = false;
            }
        }
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        final int childLeft = releasedChild.getLeft();
        int childWidth = slideLockView.slider.getWidth();
        int containerWidth = container.getWidth();

        int settleLeft;
        int settleTop;

        // Example: container 600 wide, released at left 250 at 500 px/s, settles at the start
        // padding; released at left 350, or with xvel of 1000 or more, it settles at the right
        // end. Leftward flings have negative xvel and never count as fast.
        if (childLeft <= containerWidth / 2 && xvel < 1000) {
            settleLeft = slideLockView.getPaddingStart();
            // The top recorded at capture is reused, so settling moves the slider only
            // horizontally.
            settleTop = capturedTop;
            slideLockView.dragHelper.settleCapturedViewAt(settleLeft, settleTop);
        }
        else {
            settleLeft = containerWidth - slideLockView.getPaddingEnd() - childWidth;
            settleTop = capturedTop;
            slideLockView.dragHelper.settleCapturedViewAt(settleLeft, settleTop);
        }

        slideLockView.invalidate();
    }

    @Override
    public void onViewCaptured(View capturedChild, int activePointerId) {
        // Recorded here so onViewReleased can settle the slider at the same height.
        capturedTop = capturedChild.getTop();
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        // The requested top is ignored, so the slider never moves vertically.
        return slideLockView.getPaddingTop();
    }
}
