package com.cytezo.shareall.fmanager.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter of titled sections: each section is one header row (view type -2)
 * followed by its items (view type -1 unless a subclass says otherwise). A header shows even when
 * its section is empty. An item's absolute position counts items only, so its adapter position is
 * absolute + section + 1.
 */
public abstract class SectionedRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected static final int VIEW_TYPE_HEADER = -2;
    protected static final int VIEW_TYPE_ITEM = -1;

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(VH holder, int section);

    public abstract void onBindViewHolder(VH holder, int section, int relativePosition, int absolutePosition);

    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        return VIEW_TYPE_ITEM;
    }

    /**
     * Returns {section, position within the section} for an adapter position; a header row gives
     * -1 as its position within the section.
     */
    public int[] getSectionIndexAndRelativePosition(int position) {
        int sectionStart = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int sectionEnd = sectionStart + 1 + getItemCount(section);
            if (position < sectionEnd)
                return new int[]{section, position - sectionStart - 1};
            sectionStart = sectionEnd;
        }
        return new int[]{-1, -1};
    }

    /**
     * Makes every header span the whole row of the grid.
     */
    public void setLayoutManager(final GridLayoutManager manager) {
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == VIEW_TYPE_HEADER ? manager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++)
            count += 1 + getItemCount(section);
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        int[] sectionAndPosition = getSectionIndexAndRelativePosition(position);
        if (sectionAndPosition[1] < 0)
            return VIEW_TYPE_HEADER;
        return getItemViewType(sectionAndPosition[0], sectionAndPosition[1], position - sectionAndPosition[0] - 1);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        int[] sectionAndPosition = getSectionIndexAndRelativePosition(position);
        if (sectionAndPosition[1] < 0)
            onBindHeaderViewHolder(holder, sectionAndPosition[0]);
        else
            onBindViewHolder(holder, sectionAndPosition[0], sectionAndPosition[1], position - sectionAndPosition[0] - 1);
    }
}
