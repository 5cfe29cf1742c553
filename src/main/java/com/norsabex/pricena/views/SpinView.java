/*
 * Rotating spinner image that implements KProgressHUD's Indeterminate interface. A runnable adds
 * 30 degrees per frame and redraws, and onDraw rotates the canvas about the view's center before
 * drawing the image. The loop starts when the view is attached and stops rescheduling once it is
 * detached.
 */
package com.norsabex.pricena.views;

import android.content.Context;
import android.graphics.Canvas;

import android.support.v7.widget.AppCompatImageView;

import com.kaopiz.kprogresshud.Indeterminate;
import com.norsabex.pricena.R;

public class SpinView extends AppCompatImageView implements Indeterminate {

    /**
     * Each frame lasts 83 ms and turns 30 degrees, so 12 frames make one turn in about one second.
     */
    private static final int FRAME_DURATION = 83;

    private boolean attached;
    private float rotation;
    private int frameDelay;
    private Runnable spinRunnable;

    public SpinView(Context context) {
        super(context);
        initSpinner();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        post(spinRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    public void setAnimationSpeed(float scale) {
        // A scale of 2 gives 41 ms frames, twice as fast; the cast truncates.
        frameDelay = (int) (FRAME_DURATION / scale);
    }

    private void initSpinner() {
        setImageResource(R.drawable.hud_spinner_grey);
        frameDelay = FRAME_DURATION;

        spinRunnable = new Runnable() {
            @Override
            public void run() {
                rotation += 30f;
                // Keeps rotation between 0 and 330: 330 + 30 becomes 0.
                rotation = rotation < 360 ? rotation : rotation - 360;
                invalidate();

                if (attached) {
                    postDelayed(this, frameDelay);
                }
            }
        };
    }

}
