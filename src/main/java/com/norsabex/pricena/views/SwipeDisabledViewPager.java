/*
 * A ViewPager whose swiping can be switched off. While it is disabled, both touch hooks return
 * false before ViewPager sees the event, so the pager neither takes a drag from its children nor
 * turns pages itself.
 */
package com.norsabex.pricena.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.support.v4.view.ViewPager;

public class SwipeDisabledViewPager extends ViewPager {

    /**
     * Starts true, so the pager acts as a plain ViewPager until setSwipingEnabled(false) is
     * called.
     */
    boolean swipingEnabled = true;

    public SwipeDisabledViewPager(Context context) {
        super(context);
    }

    public SwipeDisabledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipingEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipingEnabled) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setSwipingEnabled(boolean swipingEnabled) {
        this.swipingEnabled = swipingEnabled;
    }

}
