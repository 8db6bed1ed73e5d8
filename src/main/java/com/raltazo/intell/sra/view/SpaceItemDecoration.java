/*
 * RecyclerView decoration that gives every item the same bottom offset in pixels and leaves the
 * other sides of the rectangle untouched.
 */
package com.raltazo.intell.sra.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves space pixels below each row.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    /**
     * space is used as pixels, with no dp conversion.
     */
    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
