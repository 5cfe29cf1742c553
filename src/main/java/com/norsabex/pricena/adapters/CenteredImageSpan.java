/*
 * Draws an image span with its midpoint on the midpoint of the font's ascent-to-descent band, and
 * widens the line metrics to fit it. getSize reports that box and uses the drawable's right bound
 * as the width; draw applies the same centring.
 */
package com.norsabex.pricena.adapters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import android.support.annotation.NonNull;

/**
 * An {@link ImageSpan} whose drawable is vertically centered on the text line.
 */
class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // For example, baseline y 100 with ascent -20 and descent 5 puts the text middle at
        // 100+5-12=93; a 30px drawable then starts at 93-15=78.
        int transY = y + fm.descent - (fm.descent - fm.ascent) / 2 - (b.getBounds().bottom - b.getBounds().top) / 2;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            // Metrics are relative to the baseline: ascent -20 and descent 5 give centerY -8, so a
            // 30px drawable sets ascent and top to -23 and bottom and descent to 7.
            int centerY = fmPaint.ascent + fontHeight / 2;

            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }

        // The width is the drawable's right bound, which equals its width only when its bounds
        // start at 0.
        return rect.right;
    }
}
