package com.evvino.yizhan.common.widget.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's whole window content. A drag that starts within EDGE_SIZE_DP of the left
 * edge moves the content to the right with the finger; let go past FINISH_FRACTION of the width,
 * the activity closes, otherwise the content goes back into place.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Width of the left-edge strip where a swipe may start.
     */
    private static final int EDGE_SIZE_DP = 20;

    /**
     * Share of the width the content must be moved before letting go closes the activity.
     */
    private static final float FINISH_FRACTION = 0.3f;

    private final int mEdgeSize;
    private final int mTouchSlop;
    private Activity mActivity;
    private View mContentView;
    private float mDownX;
    private float mDownY;
    // The current gesture started at the left edge.
    private boolean mTracking;
    // The current gesture has become a horizontal swipe, so the content follows it.
    private boolean mDragging;

    public SwipeBackLayout(Context context) {
        super(context);
        // Rounded to pixels: 20 dp at density 3 is 60 px.
        mEdgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        // The touch slop keeps small jitters and taps from counting as a swipe.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Moves the activity's window content (the decor view's first child) into this layout and puts
     * this layout in its place. Call once the content view is set (onPostCreate).
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // A view has one parent, so the child must leave the decor before it is added here.
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        // Index 0 puts this layout where the content was, beneath any other views the decor holds.
        decor.addView(this, 0);
    }

    /**
     * Slides the content out to the right and finishes the activity.
     */
    public void scrollToFinishActivity() {
        if (mContentView != null) {
            // One full width to the right, at once and without animation, so the content is off
            // screen.
            mContentView.setTranslationX(getWidth());
        }
        // mActivity is only set by attachToActivity; calling this earlier fails.
        mActivity.finish();
        // The content has already left the screen, so no closing animation is played.
        mActivity.overridePendingTransition(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the state of a gesture that never became a swipe.
                mTracking = false;
                mDragging = false;
                break;
            default:
                break;
        }
        // Once the swipe starts, the children get a cancel and the rest comes to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event.
                startGesture(ev);
                // Returning true only for an edge down keeps the rest of that gesture coming here.
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    return false;
                }
                checkDragStart(ev);
                if (mDragging) {
                    // max with 0 keeps the content from moving left of its place. Example: down at
                    // 10 px, finger at 300 px, content moved 290 px.
                    mContentView.setTranslationX(Math.max(0f, ev.getX() - mDownX));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Example: at width 1080, more than 324 px (0.3 of it) closes the activity.
                    if (mContentView.getTranslationX() > getWidth() * FINISH_FRACTION) {
                        scrollToFinishActivity();
                    } else {
                        mContentView.setTranslationX(0f);
                    }
                }
                mTracking = false;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mContentView.setTranslationX(0f);
                }
                mTracking = false;
                mDragging = false;
                return true;
            default:
                return mTracking;
        }
    }

    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        // Nothing is tracked before attachToActivity, or when the down is outside the edge strip.
        mTracking = mContentView != null && mDownX <= mEdgeSize;
        mDragging = false;
    }

    /**
     * A tracked gesture becomes a swipe once it has moved right more than the touch slop, and
     * more sideways than up or down.
     */
    private void checkDragStart(MotionEvent ev) {
        if (mTracking && !mDragging) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            // Only rightward moves count. A move at 45 degrees or steeper stays with the children.
            if (dx > mTouchSlop && dx > Math.abs(dy)) {
                mDragging = true;
            }
        }
    }
}
