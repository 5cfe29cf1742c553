// Stand-in for the Code Scanner library (com.budiyev.android.codescanner), which no package
// registry serves. Own code written from this app's calls; it is not the real library.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The scanner's view. There is no camera picture here; the view draws the scanning frame (a
 * centred square) and the mask that darkens the area around it.
 */
public class CodeScannerView extends FrameLayout {

    private static final float FRAME_SIZE = 0.75f;

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frameColor = 0xFFFFFFFF;
    private int maskColor = 0x77000000;

    public CodeScannerView(Context context) {
        this(context, null);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        // XML attributes such as frame and mask colour are not read in this stub, unlike the
        // library, which applies them.
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        maskPaint.setStyle(Paint.Style.FILL);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public int getFrameColor() {
        return frameColor;
    }

    public void setMaskColor(int color) {
        maskColor = color;
        invalidate();
    }

    public int getMaskColor() {
        return maskColor;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int size = (int) (Math.min(width, height) * FRAME_SIZE);
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        int right = left + size;
        int bottom = top + size;
        maskPaint.setColor(maskColor);
        canvas.drawRect(0, 0, width, top, maskPaint);
        canvas.drawRect(0, top, left, bottom, maskPaint);
        canvas.drawRect(right, top, width, bottom, maskPaint);
        canvas.drawRect(0, bottom, width, height, maskPaint);
        framePaint.setColor(frameColor);
        canvas.drawRect(left, top, right, bottom, framePaint);
    }
}
