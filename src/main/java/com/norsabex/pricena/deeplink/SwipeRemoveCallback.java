/*
 * Abstract RecyclerView callback that paints a red strip, a clear-filter icon and a "remove" label
 * behind an item being moved sideways. Drawables are created lazily on the first draw call. The
 * superclass draw call always runs after the custom painting.
 */
package com.norsabex.pricena.deeplink;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norsabex.pricena.R;

import b.h.e.a_2;

public abstract class SwipeRemoveCallback extends androidx.recyclerview.widget.f.i {

    private final Context context;
    private Drawable background;
    private boolean initialized;
    private Drawable deleteIcon;
    private int iconMargin;

    public SwipeRemoveCallback(int dragDirs, int swipeDirs, Context context) {
        super(dragDirs, swipeDirs);
        this.context = context;
    }

    /**
     * Runs from the draw method rather than the constructor. iconMargin is a raw pixel count and
     * is not scaled for density.
     */
    private void initDrawables() {

        background = new ColorDrawable();
        iconMargin = 96;

        deleteIcon = a_2.c(context, R.drawable.icon_clear_filter);
        initialized = true;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.d0 viewHolder, RecyclerView.d0 target) {
        return false;
    }

    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.d0 viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View itemView = viewHolder.b_4;
        if (!initialized) {
            initDrawables();
        }

        // Painting happens only when viewHolder.h() returns 0. Otherwise only the superclass call
        // runs.
        if (viewHolder.h() == 0) {
            int itemHeight = itemView.getBottom() - itemView.getTop();
            int intrinsicWidth = deleteIcon.getIntrinsicWidth();
            int intrinsicHeight = deleteIcon.getIntrinsicHeight();
            // Centers the icon vertically, then raises it by half its height. For example, item
            // height 200 and icon height 48 give top = itemTop + 76 - 24 = itemTop + 52 and bottom
            // = itemTop + 100.
            int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2 - (intrinsicHeight / 2);
            int deleteIconBottom = deleteIconTop + intrinsicHeight;
            int deleteIconLeft;
            int deleteIconRight;

            ((ColorDrawable) background).setColor(a_2.a(context, R.color.red_dd4b39));

            // swiping right
            if (dX > 0) {
                background.setBounds(itemView.getLeft() - (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            } else {// swiping left
                // For negative dX the strip runs from the moved edge to the item's right edge, so
                // right 1080 and dX -300 give 780 to 1080.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            }

            background.draw(c);

            // The icon sits iconMargin pixels inside the left edge for positive dX and inside the
            // right edge otherwise.
            if (dX > 0) {

                deleteIconLeft = itemView.getLeft() + iconMargin;
                deleteIconRight = itemView.getLeft() + iconMargin + intrinsicWidth;
            } else {
                deleteIconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                deleteIconRight = itemView.getRight() - iconMargin;
            }
            deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);

            deleteIcon.draw(c);
            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            // Converts 12sp to pixels with the display metrics, so the label follows the user's
            // font scale.
            int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(FontCache.getTypeface(context, "ProximaRegular.otf"));
            textPaint.setTextAlign(Paint.Align.CENTER);
            // With CENTER alignment, x at the icon's horizontal midpoint centers the label under
            // the icon. The baseline sits 48 px below the icon's bottom.
            c.drawText(context.getString(R.string.remove), deleteIconLeft + ((deleteIconRight - deleteIconLeft) / 2f), deleteIconBottom + 48, textPaint);


        }

        super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
