/*
 * Every chip view is rebuilt from chipList with the style fields' current values, so a style
 * change reaches existing chips only through refresh. onMeasure and onLayout walk the children in
 * the same order and wrap by the same rule, so the measured height matches the layout. The click
 * listener is read at click time, so it may be set before or after the chips.
 */
package com.norsabex.pricena.views.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.norsabex.pricena.R;
import com.norsabex.pricena.views.FontTextView;

import java.util.ArrayList;

/**
 * Shows tags as chips, side by side and wrapped onto new lines (from the right in right-to-left
 * layouts). Removable chips carry a clear mark; a click on a chip is passed to the listener.
 */
public class ChipView extends ViewGroup {

    private OnChipClickListener onChipClickListener;
    /**
     * Holds the caller's list itself; later changes to it appear only at the next refresh.
     */
    private ArrayList<Tag> chipList = new ArrayList<>();

    private int chipSpacing;
    private int chipPaddingHorizontal;
    private int chipPaddingVertical;
    private float chipCornerRadius;
    /**
     * The defaults of transparent background and zero padding give plain text chips.
     */
    private int chipBackgroundColor = Color.TRANSPARENT;
    private int chipTextColor = Color.parseColor("#626365");

    public ChipView(Context context) {
        super(context);
        // Used both between chips on a line and between lines.
        chipSpacing = dp(4);
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        chipSpacing = dp(4);
    }

    public ChipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        chipSpacing = dp(4);
    }

    /**
     * Truncates to whole pixels; example: 4 dp at density 2.75 gives 11.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnChipClickListener(OnChipClickListener onChipClickListener) {
        this.onChipClickListener = onChipClickListener;
    }

    /**
     * Sets up the chip layout: rounded grey chips with inner padding. Without it chips are plain
     * text.
     */
    public void setChipLayoutRes() {
        // The new values only affect chips created afterwards, which is why refresh rebuilds them.
        chipSpacing = dp(6);
        chipPaddingHorizontal = dp(10);
        chipPaddingVertical = dp(4);
        chipCornerRadius = dp(14);
        chipBackgroundColor = Color.parseColor("#E8E8E8");
        refresh();
    }

    public void setChipList(ArrayList<Tag> chipList) {
        // A null list gives an empty one, so refresh then just removes all chips.
        this.chipList = chipList == null ? new ArrayList<Tag>() : chipList;
        refresh();
    }

    private void refresh() {
        // Clearing first stops repeated calls from adding duplicate chips.
        removeAllViews();
        for (Tag tag : chipList) {
            addView(createChip(tag));
        }
    }

    private View createChip(final Tag tag) {
        FontTextView chip = new FontTextView(getContext());
        chip.setText(tag.getText());
        chip.setTextColor(chipTextColor);
        chip.setSingleLine(true);
        chip.setPadding(chipPaddingHorizontal, chipPaddingVertical, chipPaddingHorizontal, chipPaddingVertical);
        // Each chip gets its own drawable built from the current colour and radius.
        GradientDrawable background = new GradientDrawable();
        background.setColor(chipBackgroundColor);
        background.setCornerRadius(chipCornerRadius);
        chip.setBackground(background);
        // The clear icon is only drawn; a click anywhere on the chip, icon included, calls the
        // same onChipClick.
        if (tag.isRemovable()) {
            chip.setDrawableRightCompat(R.drawable.abc_ic_clear_material);
            chip.setCompoundDrawablePadding(dp(4));
        }
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChipClickListener != null) {
                    onChipClickListener.onChipClick(tag);
                }
            }
        });
        return chip;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, maxWidth is Integer.MAX_VALUE and every chip fits on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are limited to the available width, with unlimited height.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childWidth = child.getMeasuredWidth();
            // A line that already holds a chip wraps when the next one would overflow, and a first
            // chip too wide for the line still stays on it. Example: maxWidth 300, spacing 11 and
            // chips 120, 120, 80 give 120, then 251, then 342 > 300, so the third chip wraps.
            if (lineWidth > 0 && lineWidth + chipSpacing + childWidth > maxWidth) {
                usedHeight += lineHeight + chipSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? chipSpacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // Adds the last line's height; with no children the height is only the padding.
        usedHeight += lineHeight;
        // resolveSize keeps the result within the parent's spec, for example capping it under
        // AT_MOST.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The same test as onMeasure, since x already includes the spacing after the previous
            // chip.
            if (x > 0 && x + childWidth > maxWidth) {
                x = 0;
                y += lineHeight + chipSpacing;
                lineHeight = 0;
            }
            // In right-to-left layouts, x is counted from the right edge. Example: width 400, no
            // padding, x 0 and a child of 120 give left 280.
            int left = rtl ? r - l - getPaddingRight() - x - childWidth : getPaddingLeft() + x;
            child.layout(left, y, left + childWidth, y + childHeight);
            x += childWidth + chipSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
