/*
 * A ViewPager that tells a listener when a leftward swipe ends on its last page. Every event is
 * still passed to ViewPager, so normal paging is unchanged.
 */
package com.norsabex.pricena.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.support.v4.view.ViewPager;

public class SwipeOutViewPager extends ViewPager {

    public interface OnSwipeOutListener {
        void onSwipeOut();
    }

    private OnSwipeOutListener swipeOutListener;
    /**
     * X of the press that began the current touch on the last page; set to 0 on other pages.
     */
    private float downX;

    public SwipeOutViewPager(Context context) {
        super(context);
    }

    public SwipeOutViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures are tracked only on the last page; with 3 pages, for example, that is item 2.
        if (getCurrentItem() == getAdapter().getCount() - 1) {
            int action = event.getAction();
            float x = event.getX();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    break;
                case MotionEvent.ACTION_UP:
                    // A release left of the press, such as moving from x 300 to 120, counts as a
                    // swipe out.
                    if (x < downX) {
                        swipeOutListener.onSwipeOut();
                    } else {
                        downX = 0;
                    }
                    break;
            }
        } else {
            downX = 0;
        }
        return super.onTouchEvent(event);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        this.swipeOutListener = listener;
    }

}
