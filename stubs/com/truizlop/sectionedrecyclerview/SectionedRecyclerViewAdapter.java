// Stand-in: a small working replacement for the sectioned-grid library
// com.truizlop.sectionedrecyclerview, which is not served here. It holds only the members that
// CountSectionAdapter and DuplicateImageActivity use, in the forms they use them.
package com.truizlop.sectionedrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Lays out sections as a header row, the section's items and an optional footer row. The row table
 * is built again on every notifyDataSetChanged, so sections added without a notify stay out of
 * the view until then.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SECTION_HEADER = -1;
    private static final int TYPE_SECTION_FOOTER = -2;
    private static final int TYPE_ITEM = -3;

    /** Section of each row. */
    private int[] sectionOfRow = new int[0];
    /** Item index within its section, or one of the header/footer types. */
    private int[] indexOfRow = new int[0];

    public SectionedRecyclerViewAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                setupRows();
            }
        });
    }

    private void setupRows() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getItemCountForSection(section) + (hasFooterInSection(section) ? 1 : 0);
        }
        sectionOfRow = new int[count];
        indexOfRow = new int[count];
        int row = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            sectionOfRow[row] = section;
            indexOfRow[row++] = TYPE_SECTION_HEADER;
            for (int index = 0; index < getItemCountForSection(section); index++) {
                sectionOfRow[row] = section;
                indexOfRow[row++] = index;
            }
            if (hasFooterInSection(section)) {
                sectionOfRow[row] = section;
                indexOfRow[row++] = TYPE_SECTION_FOOTER;
            }
        }
    }

    boolean isItemPosition(int position) {
        return indexOfRow[position] >= 0;
    }

    @Override
    public int getItemCount() {
        return indexOfRow.length;
    }

    @Override
    public int getItemViewType(int position) {
        return isItemPosition(position) ? TYPE_ITEM : indexOfRow[position];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = sectionOfRow[position];
        if (indexOfRow[position] == TYPE_SECTION_HEADER) {
            onBindSectionHeaderViewHolder((H) holder, section, position);
        } else if (indexOfRow[position] == TYPE_SECTION_FOOTER) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            onBindItemViewHolder((VH) holder, section, indexOfRow[position], position);
        }
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section, int realPosition);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position, int realPosition);
}
