/*
 * Lets a WebView scroll inside a vertical nested scrolling parent. Every NestedScrollingChild
 * method forwards to one helper. onTouchEvent opens a nested scroll on a press and splits each
 * drag between the parent and the WebView's own scrolling. It closes the nested scroll on release
 * or cancel, keeping the drag state in fields between events.
 */
package com.norsabex.pricena.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;

/**
 * WebView that acts as a nested scrolling child, passing vertical drags to its nested scrolling parent.
 * Multi-touch is not handled.
 */
public class NestedWebView extends WebView implements NestedScrollingChild {
    /**
     * Set once in the constructor and used by every nested scrolling method.
     */
    private NestedScrollingChildHelper childHelper;

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must exist before the next line, since setNestedScrollingEnabled delegates to it.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    /**
     * How far the parent has moved this view in its window during the current gesture. It is added
     * to each copied event so the WebView sees steady coordinates, and it is reset on each press.
     */
    private int nestedYOffset;
    /**
     * Y of the previous event in unshifted coordinates, corrected whenever the parent moves the
     * view.
     */
    private int lastMotionY;
    /**
     * Both arrays are reused out-arrays filled by the helper, one with the window shift and the
     * next with the distance the parent took; only index 1 of each is read.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean superResult = false;
        // The copy can be offset without changing the caller's event.
        MotionEvent ev = MotionEvent.obtain(event);
        int action = MotionEventCompat.getActionMasked(ev);

        if (action == MotionEvent.ACTION_DOWN) {
            nestedYOffset = 0;
        }
        // Read before the offset is added, so deltas are measured in the view's own coordinates.
        int y = (int) ev.getY();
        ev.offsetLocation(0, nestedYOffset);

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. For example, going from 200 to 170 gives 30;
                // if the parent pre-consumes 10, 20 remain, and if the WebView scrolls 12, the
                // last 8 are offered back to the parent.
                int deltaY = lastMotionY - y;
                lastMotionY = y;
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    lastMotionY = y - scrollOffset[1];
                    ev.offsetLocation(0, -scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                }
                // The WebView's own share is taken from the change in scrollY, since onTouchEvent
                // returns only a boolean.
                int oldScrollY = getScrollY();
                superResult = super.onTouchEvent(ev);
                int scrolledDeltaY = getScrollY() - oldScrollY;

                // After the WebView has handled the event, the part of deltaY it did not scroll is
                // offered to the parent.
                if (dispatchNestedScroll(0, scrolledDeltaY, 0, deltaY - scrolledDeltaY, scrollOffset)) {
                    ev.offsetLocation(0, scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                    lastMotionY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_DOWN:
                superResult =  super.onTouchEvent(ev);
                lastMotionY = y;
                // Later dispatch calls reach a parent only if this call found one that accepts
                // vertical scrolling.
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                superResult =  super.onTouchEvent(ev);
                stopNestedScroll();
                break;
        }
        // Any other action, such as a second pointer going down, reaches neither the WebView nor
        // the parent and returns false.
        return superResult;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }
}
