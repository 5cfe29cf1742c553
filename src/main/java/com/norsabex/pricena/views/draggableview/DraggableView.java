/*
 * Gestures that start on the first child are taken over by this layout once they pass the touch
 * slop in an allowed direction, and the layout then moves that child itself. onInterceptTouchEvent
 * and onTouchEvent share the down position, the starting translations, dragMode and
 * touchOnDragView. A vertical drag changes the translation, the scale and the second child's alpha
 * together. On release the gesture ends in minimize, maximize, a close, or a snap back, and each
 * of these except the snap back reports to the listener. Until onFinishInflate has found the
 * children, every touch is ignored.
 */
package com.norsabex.pricena.views.draggableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Layout of two children: the first is the view that can be dragged (e.g. a video), the second the
 * view below it (e.g. a list). Dragging the first view down past half the way minimizes it to half
 * its size in the bottom-right corner and hides the second view; a tap or an upward drag maximizes
 * it again. A minimized view dragged a quarter of the width sideways closes to that side.
 */
public class DraggableView extends RelativeLayout {

    private static final float MINIMIZED_SCALE = 0.5f;
    private static final float CLOSE_FRACTION = 0.25f;
    private static final int ANIMATION_DURATION = 200;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_VERTICAL = 1;
    private static final int DRAG_HORIZONTAL = 2;

    private View dragView;
    private View secondView;
    private DraggableListener draggableListener;
    /**
     * Chooses which drag directions may start a drag and whether a tap maximizes. Only maximize
     * and minimize change it, so it stays true after a close.
     */
    private boolean minimized;

    private int touchSlop;
    /**
     * Set at each ACTION_DOWN; when false, onTouchEvent turns down every event of that gesture.
     */
    private boolean touchOnDragView;
    private int dragMode = DRAG_NONE;
    private float downX;
    private float downY;
    /**
     * Translations at the down event, so the finger's movement is added to where the view already
     * was rather than to zero.
     */
    private float startTranslationX;
    private float startTranslationY;

    public DraggableView(Context context) {
        super(context);
        init(context);
    }

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DraggableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Distance in pixels for this display that a finger must move before a drag starts.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            dragView = getChildAt(0);
        }
        if (getChildCount() > 1) {
            secondView = getChildAt(1);
        }
    }

    public void setDraggableListener(DraggableListener draggableListener) {
        this.draggableListener = draggableListener;
    }

    public void maximize() {
        minimized = false;
        if (dragView != null) {
            // Scaling about the bottom-right corner keeps that corner in place, so half scale ends
            // up in the bottom-right of the view.
            setBottomRightPivot();
            dragView.animate().translationX(0).translationY(0).scaleX(1).scaleY(1)
                    .setDuration(ANIMATION_DURATION).start();
        }
        if (secondView != null) {
            secondView.setVisibility(VISIBLE);
            secondView.animate().alpha(1).setDuration(ANIMATION_DURATION).start();
        }
        if (draggableListener != null) {
            draggableListener.onMaximized();
        }
    }

    private void minimize() {
        minimized = true;
        setBottomRightPivot();
        // translationX goes back to 0 as well, in case an earlier sideways drag left an offset.
        dragView.animate().translationX(0).translationY(getMaxTranslationY())
                .scaleX(MINIMIZED_SCALE).scaleY(MINIMIZED_SCALE)
                .setDuration(ANIMATION_DURATION).start();
        if (secondView != null) {
            secondView.setAlpha(0);
            // Touches outside the small view then reach the screen below.
            secondView.setVisibility(INVISIBLE);
        }
        if (draggableListener != null) {
            draggableListener.onMinimized();
        }
    }

    private void closeToLeft() {
        // Moves the view a full width off to the side at once, with no animation; it stays there
        // until maximize resets the translation.
        dragView.setTranslationX(-getWidth());
        if (draggableListener != null) {
            draggableListener.onClosedToLeft();
        }
    }

    private void closeToRight() {
        dragView.setTranslationX(getWidth());
        if (draggableListener != null) {
            draggableListener.onClosedToRight();
        }
    }

    /**
     * How far down the drag view moves so that its bottom edge meets this view's bottom edge.
     */
    private float getMaxTranslationY() {
        // Example: height 1920 and a drag view bottom of 600 give 1320. A drag view that already
        // reaches the bottom gives 0, and the release check then never minimizes.
        return Math.max(0, getHeight() - dragView.getBottom());
    }

    private void setBottomRightPivot() {
        dragView.setPivotX(dragView.getWidth());
        dragView.setPivotY(dragView.getHeight());
    }

    private void dragVertically(float translationY) {
        float max = getMaxTranslationY();
        // Clamped so that a drag above the start point or past the bottom stops at the edge.
        // Example: max 1320 and translationY 660 give fraction 0.5 and scale 1 − 0.5 × 0.5 = 0.75,
        // and the second view gets alpha 0.5.
        float translation = Math.max(0, Math.min(max, translationY));
        float fraction = max == 0 ? 0 : translation / max;
        float scale = 1 - fraction * (1 - MINIMIZED_SCALE);
        setBottomRightPivot();
        dragView.setTranslationY(translation);
        dragView.setScaleX(scale);
        dragView.setScaleY(scale);
        if (secondView != null) {
            // Made visible again because minimize hid it, so an upward drag from the minimized
            // state fades it back in.
            secondView.setVisibility(VISIBLE);
            secondView.setAlpha(1 - fraction);
        }
    }

    private boolean isOnDragView(float x, float y) {
        float scale = dragView.getScaleX();
        // With the pivot at the bottom-right, translation alone moves the right and bottom edges,
        // while scale pulls in the left and top edges. Example: right 800, width 800, scale 0.5
        // gives left 400.
        float right = dragView.getRight() + dragView.getTranslationX();
        float bottom = dragView.getBottom() + dragView.getTranslationY();
        float left = right - dragView.getWidth() * scale;
        float top = bottom - dragView.getHeight() * scale;
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * A drag starts past the touch slop: downward on a maximized view, upward or sideways on a
     * minimized one.
     */
    private boolean startDragIfMoved(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Once an axis is chosen it is kept until the next down, up or cancel, so a gesture never
        // switches axis halfway.
        if (dragMode == DRAG_NONE) {
            if (minimized && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                dragMode = DRAG_HORIZONTAL;
            } else if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && (minimized ? dy < 0 : dy > 0)) {
                dragMode = DRAG_VERTICAL;
            }
        }
        return dragMode != DRAG_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On a maximized view the down event is not intercepted, so the children still get
                // taps. Interception waits until a move starts a drag.
                touchOnDragView = isOnDragView(ev.getX(), ev.getY());
                downX = ev.getX();
                downY = ev.getY();
                startTranslationX = dragView.getTranslationX();
                startTranslationY = dragView.getTranslationY();
                dragMode = DRAG_NONE;
                // A minimized view takes the whole gesture, so a tap on it maximizes it.
                return touchOnDragView && minimized;
            case MotionEvent.ACTION_MOVE:
                // Returning true here makes the framework cancel the touch in the child and send
                // the rest of the gesture to onTouchEvent.
                return touchOnDragView && startDragIfMoved(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Down events that no child consumed also arrive here. Returning false for touches outside
        // the drag view lets them go on to the views behind.
        if (dragView == null || !touchOnDragView) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfMoved(ev)) {
                    if (dragMode == DRAG_VERTICAL) {
                        // Example: start translation 0, down at y 100 and a move to y 400 call
                        // dragVertically(300).
                        dragVertically(startTranslationY + ev.getY() - downY);
                    } else {
                        // Sideways moves are neither clamped nor scaled.
                        dragView.setTranslationX(startTranslationX + ev.getX() - downX);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragMode == DRAG_VERTICAL) {
                    float max = getMaxTranslationY();
                    // Example: with max 1320, a release at 700 (more than 660) minimizes and one
                    // at 600 maximizes. With max 0, the view always maximizes.
                    if (max > 0 && dragView.getTranslationY() > max / 2) {
                        minimize();
                    } else {
                        maximize();
                    }
                } else if (dragMode == DRAG_HORIZONTAL) {
                    float translationX = dragView.getTranslationX();
                    // Example: a width of 1080 gives a threshold of 270, so a release at −300
                    // closes to the left.
                    if (translationX < -getWidth() * CLOSE_FRACTION) {
                        closeToLeft();
                    } else if (translationX > getWidth() * CLOSE_FRACTION) {
                        closeToRight();
                    } else {
                        dragView.animate().translationX(0).setDuration(ANIMATION_DURATION).start();
                    }
                } else if (minimized) {
                    maximize();
                }
                dragMode = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag animates back to the current state, and the listener is
                // notified again.
                if (dragMode != DRAG_NONE) {
                    if (minimized) {
                        minimize();
                    } else {
                        maximize();
                    }
                }
                dragMode = DRAG_NONE;
                return true;
            default:
                return true;
        }
    }
}
