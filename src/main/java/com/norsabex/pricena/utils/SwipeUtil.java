/*
 * Paints a red delete strip, an icon and a centred remove label behind a RecyclerView row while it
 * is swiped, then lets ItemTouchHelper move the row itself. Drawing resources are created lazily
 * on the first draw call, and only rows of view type 0 get the decoration. Dragging never reorders
 * rows because onMove refuses every move, and subclasses still supply what happens when a swipe
 * completes.
 */
package com.norsabex.pricena.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.View;

import com.norsabex.pricena.R;

public abstract class SwipeUtil extends ItemTouchHelper.SimpleCallback {

    private final Context context;
    private boolean initiated;
    private Drawable deleteIcon;
    private int xMarkMargin;
    private Drawable background;
    private int leftcolorCode;

    /**
     * The context is kept for the resource lookups made later in init and on each draw.
     */
    public SwipeUtil(int dragDirs, int swipeDirs, Context context) {
        super(dragDirs, swipeDirs);
        this.context = context;
    }

    /**
     * Runs once, from the first onChildDraw. xMarkMargin is a raw pixel inset from the row edge
     * and is not converted from dp.
     */
    private void init(){
        background = new ColorDrawable();
        xMarkMargin = 96;
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.icon_clear_filter);

        initiated = true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;

        if(!initiated) {
            init();
        }

        if (viewHolder.getItemViewType() == 0) {
            int itemHeight = itemView.getBottom() - itemView.getTop();
            int intrinsicWidth = deleteIcon.getIntrinsicWidth();
            int intrinsicHeight = deleteIcon.getIntrinsicHeight();
            int xMarkLeft;
            int xMarkRight;
            // Centres the icon vertically, then lifts it by half its height to leave room for the
            // label below. For example, a 200 px row with a 48 px icon gives a top offset of 76 -
            // 24 = 52, a bottom of 100, and a text baseline at 148.
            int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2 - intrinsicHeight / 2;
            int xMarkBottom = xMarkTop + intrinsicHeight;


            set_red_dd4b39_background:
            {
                ((ColorDrawable) background).setColor(ContextCompat.getColor(context, R.color.red_dd4b39));

                // Draw the red delete background
                if (dX > 0) {
                    background.setBounds(itemView.getLeft() - (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                } else {
                    background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                }

                background.draw(c);
            }


            // Positive dX is a swipe toward the right, so the icon sits 96 px in from the left
            // edge; otherwise it sits 96 px in from the right edge.
            if (dX > 0) {
                xMarkLeft = itemView.getLeft() + xMarkMargin;
                xMarkRight = itemView.getLeft() + xMarkMargin + intrinsicWidth;
            } else {
                xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                xMarkRight = itemView.getRight() - xMarkMargin;
            }
            deleteIcon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
            deleteIcon.draw(c);
            // A new Paint is built and the typeface loaded on every frame of the swipe.
            Paint myPaint = new Paint();
            myPaint.setColor(Color.WHITE);
            int _12sp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                    context.getResources().getDisplayMetrics());
            myPaint.setTextSize(_12sp);
            myPaint.setTypeface(FontLoader.load(context, "ProximaRegular.otf"));
            myPaint.setTextAlign(Paint.Align.CENTER);
            String removeText = context.getString(R.string.remove);
            // The x value is the icon's horizontal centre, which with Align.CENTER puts the label
            // directly under the icon.
            c.drawText(removeText, xMarkLeft + (xMarkRight - xMarkLeft) / 2f, xMarkBottom + 48, myPaint);
        }

        // The base call applies the swipe offset to the row, which is then drawn over the strip
        // painted above.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means a drag never reorders rows.
        return false;
    }
}
