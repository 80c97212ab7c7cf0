/*
 * Draws the theme's list divider drawable between RecyclerView items, either below each item in a
 * vertical list or to the right of each item in a horizontal one. The constructor loads the
 * drawable and checks the orientation. getItemOffsets reserves the divider's intrinsic size as
 * extra space after each item, and onDraw paints the divider into that space for each child view
 * currently laid out.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Holds a single attribute, so the drawable is read at index 0 of the styled attributes.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        // The TypedArray must be recycled once read; the drawable reference is kept in the field.
        styledAttributes.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only LinearLayout.HORIZONTAL or VERTICAL pass, which lets onDraw and getItemOffsets
        // treat every non-vertical value as horizontal.
        if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayout.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayout.VERTICAL) {
            // Only the bottom edge grows, by the divider height; the item's own margins are not
            // added here.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        // Only child views currently laid out get a divider; items scrolled out of view have no
        // child here.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int bottom = child.getBottom();
            // The strip starts below the child's bottom margin and spans the padded width. For
            // example, a child with bottom 200 and bottomMargin 8 and a 2 px divider gets a strip
            // from 208 to 210.
            final int top = bottom + params.bottomMargin;
            final int dividerBottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, dividerBottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int right = child.getRight();
            // Mirrors drawVertical sideways: the strip starts past the child's right margin and
            // spans the parent's padded height.
            final int left = right + params.rightMargin;
            final int dividerRight = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, dividerRight, bottom);
            divider.draw(c);
        }
    }
}
