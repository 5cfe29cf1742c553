/*
 * Shrinks a FontTextView's text until it fits. Changes to the text, the view size or setTextSize
 * mark needsResize. onLayout then measures the content area inside the compound padding, and
 * resizeText steps the size down one pixel at a time from maxTextSize. Each candidate size is
 * checked with a StaticLayout until one fits or the 8sp floor is reached.
 */
package com.norsabex.pricena.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * FontTextView that shrinks its text, down to 8sp, until it fits the view's size and line limit.
 * The size it was given (in the layout or with setTextSize) is the largest it uses.
 */
public class AutoResizeTextView extends FontTextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    private float maxTextSize;
    private float minTextSize;
    private boolean needsResize;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Read after the super constructor has applied the layout's textSize, so that size becomes
        // the ceiling.
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        needsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real change in width or height forces a resize; onLayout also resizes whenever
        // its changed flag is true.
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || needsResize) {
            int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
            resizeText(width, height);
        }
    }

    private void resizeText(int width, int height) {
        // Cleared first, so empty text or a view with no room also ends the pending resize until
        // the next change.
        needsResize = false;
        CharSequence text = getText();
        if (text == null || text.length() == 0 || width <= 0 || height <= 0 || maxTextSize == 0) {
            return;
        }
        // A copy, so trying sizes never alters the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // For example, with max 40px and min 24px (8sp at density 3), it tries 40, 39 and so on,
        // stopping at the first size that fits, or at 24 even if that still overflows.
        while (size > minTextSize && !fits(text, paint, size, width, height)) {
            size = Math.max(size - 1, minTextSize);
        }
        if (size != getTextSize()) {
            // The platform setter, so the largest size stays the one that was given.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        int maxLines = getMaxLines();
        // A layout with more lines than maxLines fails even if its height fits; a non-positive
        // getMaxLines skips this check.
        if (maxLines > 0 && layout.getLineCount() > maxLines) {
            return false;
        }
        return layout.getHeight() <= height;
    }
}
