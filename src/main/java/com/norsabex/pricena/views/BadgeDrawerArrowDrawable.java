/*
 * Draws the drawer (hamburger or arrow) icon with a red circle badge near its top-right corner and
 * optional white text centered in it. setText invalidates only when the text really changes. draw
 * paints the arrow first and then the badge over it, with the badge placed and sized from the
 * drawable's current bounds.
 */
package com.norsabex.pricena.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import android.support.v7.graphics.drawable.DrawerArrowDrawable;

import com.norsabex.pricena.utils.FontManager;

public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {

    private boolean visible;
    private String text;
    private Paint circlePaint;
    private Paint textPaint;

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);
        this.visible = true;
        this.circlePaint = new Paint();
        this.circlePaint.setColor(Color.RED);
        this.circlePaint.setAntiAlias(true);

        this.textPaint = new Paint();
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setAntiAlias(true);
        FontManager.get(context).set(this.textPaint, "ProximaRegular.otf");
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // The text height is set once, at 40% of the drawable's intrinsic height, and does not
        // follow later bounds changes.
        this.textPaint.setTextSize(getIntrinsicHeight() * 0.4f);
    }

    public void setText(String text) {
        if (!TextUtils.equals(this.text, text)) {
            this.text = text;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!visible) {
            return;
        }
        Rect bounds = getBounds();
        // draw red circle in top-right corner
        float centerX = bounds.width() * 0.8f;
        float centerY = bounds.height() * 0.2f;

        // For 96x96 bounds the center is at (76.8, 19.2) with a radius of 38.4, so the circle
        // reaches past the top and right edges.
        canvas.drawCircle(centerX, centerY, bounds.width()*0.4f, circlePaint);
        if (this.text != null && this.text.length() != 0) {
            Rect txtBounds = new Rect();
            textPaint.getTextBounds(this.text, 0, this.text.length(), txtBounds);
            // Adding half the text bounds height lowers the baseline so the glyphs sit roughly
            // centered on centerY; height() / 2 is integer division.
            canvas.drawText(this.text, centerX, centerY + txtBounds.height() / 2, textPaint);
        }

    }
}
