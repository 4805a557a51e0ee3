/*
 * Drives an anonymous SectionedRecyclerViewAdapter with sections of 2, 0 and 3 items, which make 8
 * positions: 3 headers and 5 items. Every position is bound with one holder and the header or item
 * callback it reaches is recorded. The test then checks the position-to-section map, the view
 * types and the span sizes in a 3-column grid.
 */
package com.cytezo.shareall.fmanager.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SectionedRecyclerViewAdapterTest {

    /** Sections of 2, 0 and 3 items; binds are recorded as "h<section>" or "<section>/<rel>/<abs>". */
    private final int[] sizes = {2, 0, 3};
    /**
     * Filled in position order by the bind loop below.
     */
    private final List<String> binds = new ArrayList<>();
    private final SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> adapter = new SectionedRecyclerViewAdapter<RecyclerView.ViewHolder>() {
        public int getSectionCount() { return sizes.length; }
        public int getItemCount(int section) { return sizes[section]; }
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder h, int section) { binds.add("h" + section); }
        public void onBindViewHolder(RecyclerView.ViewHolder h, int s, int rel, int abs) { binds.add(s + "/" + rel + "/" + abs); }
        // Never called; the test binds its own holder directly.
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return null; }
    };

    @Test
    public void headersAndItemsMapToSectionsAndHeadersSpanTheRow() {
        assertEquals(8, adapter.getItemCount());
        // ViewHolder is abstract, hence the empty anonymous subclass.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) {};
        for (int position = 0; position < adapter.getItemCount(); position++)
            adapter.onBindViewHolder(holder, position);
        // The empty section 1 still binds its header; the last number counts items only, so
        // section 2's items are 2, 3 and 4.
        String[] expected = {"h0", "0/0/0", "0/1/1", "h1", "h2", "2/0/2", "2/1/3", "2/2/4"};
        assertEquals(java.util.Arrays.asList(expected), binds);

        // Position 6 is the second item of section 2: h0, 0/0, 0/1, h1, h2, 2/0, then 2/1.
        assertArrayEquals(new int[]{2, 1}, adapter.getSectionIndexAndRelativePosition(6));
        // A header gives relative position -1; position 3 is section 1's header.
        assertArrayEquals(new int[]{1, -1}, adapter.getSectionIndexAndRelativePosition(3));
        // Position 4 is section 2's header, view type -2; position 5 is an item, type -1.
        assertEquals(-2, adapter.getItemViewType(4));
        assertEquals(-1, adapter.getItemViewType(5));

        GridLayoutManager manager = new GridLayoutManager(RuntimeEnvironment.getApplication(), 3);
        // Setting the layout manager installs the adapter's span lookup on it.
        adapter.setLayoutManager(manager);
        int[] spans = new int[adapter.getItemCount()];
        for (int position = 0; position < spans.length; position++)
            spans[position] = manager.getSpanSizeLookup().getSpanSize(position);
        // Headers at 0, 3 and 4 take all 3 columns, and each item takes one.
        assertArrayEquals(new int[]{3, 1, 1, 3, 3, 1, 1, 1}, spans);
    }
}
