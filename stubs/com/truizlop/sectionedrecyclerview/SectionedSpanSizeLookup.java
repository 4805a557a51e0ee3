// Stand-in: part of the small working replacement for the sectioned-grid library
// com.truizlop.sectionedrecyclerview, which is not served here.
package com.truizlop.sectionedrecyclerview;

import android.support.v7.widget.GridLayoutManager;

/** Gives section headers and footers the whole row of the grid and each item one column. */
public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final SectionedRecyclerViewAdapter<?, ?, ?> adapter;
    private final GridLayoutManager layoutManager;

    public SectionedSpanSizeLookup(SectionedRecyclerViewAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isItemPosition(position) ? 1 : layoutManager.getSpanCount();
    }
}
