/*
 * Static helpers that show and hide views with alpha fades and circular clip animations. Fades run
 * on the view's ViewCompat animator for 150 ms, and fading out sets the view GONE when the
 * animation ends, restoring alpha for the next show. The circular reveal and shrink both center on
 * the middle of the view's right edge and default to 250 ms. Only the reveal changes visibility.
 */
package com.norsabex.pricena.deeplink;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewCompat;

public class ViewAnimations {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void revealCircularDuration(View view, int duration) {
        // get the center for the clipping circle
        int centerX = view.getWidth();
        // For example, a 400 x 200 view gives center (400, 100) and radius hypot(400, 100) ≈
        // 412.3, the distance to the far left corners, so the circle covers the whole view.
        int centerY = view.getHeight() / 2;

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(centerX, centerY);

        // create the animator for this view (the start radius is zero)
        Animator anim =
                ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0, finalRadius);
        // A duration of zero or less falls back to 250 ms.
        if (duration > 0) {
            anim.setDuration(duration);
        } else {
            anim.setDuration(250);
        }
        // make the view visible and start the animation
        view.setVisibility(View.VISIBLE);
        anim.start();
    }

    public static void fadeIn(final View view) {
        fadeInDuration(view, 150);
    }

    public static void fadeOut(final View view) {
        fadeOutDuration(view, 150);
    }

    private static void fadeInDuration(final View view, int duration) {
        // Visibility and zero alpha are set before animating, so the view appears from fully
        // transparent.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        ViewPropertyAnimatorCompat viewPropertyAnimator = ViewCompat.animate(view);
        viewPropertyAnimator.alpha(1f);
        viewPropertyAnimator.setDuration(duration);
        // Clears any listener left on the view's shared animator by fadeOut, which would otherwise
        // set the view GONE when this fade ends.
        viewPropertyAnimator.setListener(null);
    }

    private static void fadeOutDuration(final View view, int duration) {
        ViewPropertyAnimatorCompat viewPropertyAnimator = ViewCompat.animate(view);
        viewPropertyAnimator.alpha(1f);
        viewPropertyAnimator.setDuration(duration);
        viewPropertyAnimator.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationEnd(View view ) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
                view.setDrawingCacheEnabled(false);
            }

            @Override
            public void onAnimationStart(View view) {
                // The drawing cache is enabled for the animation and disabled again in
                // onAnimationEnd.
                view.setDrawingCacheEnabled(true);
            }

            @Override
            public void onAnimationCancel(View view) {

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void circularReveal(View view) {
        revealCircularDuration(view, 250);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void circularRevealWithListener(View view, AnimatorListenerAdapter listenerAdapter) {
        // Runs the animation from full radius down to zero for 250 ms with the caller's listener
        // attached. Visibility is not changed here.
        circularHideWithListener(view, 250, listenerAdapter);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void circularHideWithListener(View view, int duration, AnimatorListenerAdapter listenerAdapter) {
        // get the center for the clipping circle
        int centerX = view.getWidth();
        int centerY = view.getHeight() / 2;

        // get the initial radius for the clipping circle
        float initialRadius = (float) Math.hypot(centerX, centerY);

        // create the reverse animation for this view (the final radius is zero)
        Animator anim =
                ViewAnimationUtils.createCircularReveal(view, centerX, centerY, initialRadius, 0);
        anim.addListener(listenerAdapter);
        if (duration > 0) {
            anim.setDuration(duration);
        } else {
            anim.setDuration(250);
        }
        anim.start();
    }

}
