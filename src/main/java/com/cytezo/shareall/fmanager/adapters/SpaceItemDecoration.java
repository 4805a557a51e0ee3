package com.cytezo.shareall.fmanager.adapters;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts space below every row, and in a grid half of it on each side of a cell as well.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            outRect.left = space / 2;
            outRect.right = space / 2;
        }
    }
}
