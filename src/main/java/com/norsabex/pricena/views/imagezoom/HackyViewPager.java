package com.norsabex.pricena.views.imagezoom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.norsabex.pricena.callbacks.FullScreenImageSwipeUpCallback;

/**
 * ViewPager for the full-screen gallery. A quick upward swipe is reported to the swipe-up
 * callback. Touch errors that zoomable pages can cause in ViewPager (a pointer index out of range)
 * are swallowed.
 */
public class HackyViewPager extends ViewPager {

    private static final float MIN_SWIPE_UP_DP = 50f;

    private FullScreenImageSwipeUpCallback swipeUpCallback;
    private GestureDetector swipeUpDetector;

    public HackyViewPager(Context context) {
        super(context);
        init(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 50 dp in pixels, so the same physical distance on every density. Example: density 3
        // gives 150 px.
        final float minDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_SWIPE_UP_DP,
                context.getResources().getDisplayMetrics());
        final int minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        swipeUpDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling without a first event is ignored.
                if (e1 == null || swipeUpCallback == null) {
                    return false;
                }
                // Upward, further up than sideways, over a minimum distance and speed.
                float dy = e1.getY() - e2.getY();
                float dx = Math.abs(e1.getX() - e2.getX());
                // Upward motion has a negative velocityY, hence the sign flip.
                if (dy > dx && dy > minDistance && -velocityY > minVelocity) {
                    swipeUpCallback.onImageSwipedUp();
                    return true;
                }
                return false;
            }
        });
    }

    public void setSwipeUpCallback(FullScreenImageSwipeUpCallback swipeUpCallback) {
        this.swipeUpCallback = swipeUpCallback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event of the gesture passes here, whether the pager or a page handles it.
        swipeUpDetector.onTouchEvent(ev);
        // The detector only watches; the event goes on to the pager as usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Such an exception counts as not intercepted, and the gesture goes on to the page.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Such an exception counts as not handled instead of ending the app.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
