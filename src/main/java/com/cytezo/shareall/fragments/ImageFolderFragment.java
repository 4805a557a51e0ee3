/*
 * Shows a three-column grid of image folders built from the device's MediaStore image records, and
 * reports a tapped folder to the host. onAttach creates the adapter over the shared buffer list
 * and requires the host context to implement IBucketClick. onCreateView attaches that adapter and
 * its listeners, so it relies on onAttach having run first. onViewCreated then runs init on the
 * main thread, which adds to buffer one entry per new bucket whose parent directory exists, each
 * with a row count from searchContent.
 */
package com.cytezo.shareall.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.BucketEntry;
import com.cytezo.shareall.fmanager.DataManager;
import com.cytezo.shareall.fmanager.FetchData;
import com.cytezo.shareall.fmanager.adapters.BucketGridAdapter;
import com.cytezo.shareall.fmanager.adapters.SpaceItemDecoration;
import com.cytezo.shareall.fmanager.media.IBucketClick;
import com.cytezo.shareall.fmanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageFolderFragment extends Fragment {

    private RecyclerView recyclerView;
    private BucketGridAdapter mAdapter;
    private TextView txt_nodata;
    private FetchData fetchData;
    /**
     * Shared with the adapter from onAttach and filled by init. It lives as long as the fragment,
     * so entries from an earlier view survive, and contains() skips entries that BucketEntry's
     * equality treats as already present.
     */
    private ArrayList<BucketEntry> buffer = new ArrayList();
    private ProgressBar progressBar;
    private IBucketClick iBucketClick;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tabfragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        txt_nodata = (TextView) rootView.findViewById(R.id.txt_nodata);
        // Three columns per row; the application context is used only to build the layout manager.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        // mAdapter was created in onAttach, which the fragment lifecycle runs before onCreateView.
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reports the long press as handled without acting on it.
                return true;
            }
        });

        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
               // Reads the entry at the tapped position from the adapter's current list, then
               // passes the constant 1 with its bucket name to the host callback.
               BucketEntry mediaData = mAdapter.getItem(i);
                if (iBucketClick != null)
                    iBucketClick.onBucketClick(1, mediaData.bucketName);

            }
        });

        return rootView;
    }


    /**
     * Only asks the adapter to redraw every item; no entries are added or removed.
     */
    public void clearSelection() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built here, before any view exists, so onCreateView can attach it; it starts out holding
        // the same buffer instance that init later fills.
        mAdapter = new BucketGridAdapter(getActivity(), 0, buffer,false);
        try {
            // Fails early with a message naming the host when the context does not implement the
            // callback interface.
            iBucketClick = (IBucketClick) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IBucketClick");
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    // Collects one entry per image bucket whose folder still exists
    private void init()
    {
        Cursor mCursor = null;
        try {
            // Rows come newest DATE_TAKEN first, so for each bucket the first row reached is its
            // most recently taken image.
            mCursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    DataManager.projectionImage, null, null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");

            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    BucketEntry entry = new BucketEntry(mCursor.getInt(mCursor.getColumnIndex("bucket_id")), mCursor.getString(mCursor.getColumnIndex("bucket_display_name")), mCursor.getString(mCursor.getColumnIndex("_data")), false);
                     // MediaStore stores date_added in seconds; multiplying by 1000 gives
                     // milliseconds, so a value of 5 becomes 5000.
                     entry.date_added= mCursor.getLong(mCursor.getColumnIndex("date_added"))*1000L;

                    if (!buffer.contains(entry)) {
                        // Runs one extra query for each entry not yet in the buffer, so a library
                        // with many folders costs that many more queries.
                        entry.datacount = searchContent(entry.bucketId);
                        // The entry's path points at an image, so its parent is the folder; if
                        // that folder no longer exists, the entry is dropped even though its count
                        // was already computed.
                        File folder = new File(entry.bucketUrl).getParentFile();
                        if (folder.exists())
                            buffer.add(entry);


                    }
                }
            }
            // When the query returns nothing, the adapter is left with the list it already holds.
            if (mCursor != null&&mCursor.getCount()>0)
            {
                mAdapter.updateList(buffer);
            }
            progressBar.setVisibility(View.GONE);
            // The empty message appears only when no folder made it into the buffer, whether the
            // cursor was null, empty or every folder was missing.
            if (buffer.isEmpty())
                txt_nodata.setVisibility(View.VISIBLE);

        } finally {
            // The finally block closes the cursor even if reading a row throws.
            if (mCursor != null)
                mCursor.close();
        }

    }

    /**
     * Returns the number of image rows whose bucket_id matches, or 0 when the cursor is null or
     * the query throws (the exception is printed, not rethrown).
     */
    public int searchContent(int bucketId) {
        int count = 0;
        Cursor mCursor = null;
        try {
            String strClause = "bucket_id = " + "\"" + bucketId + "\"";
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID};
            mCursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, strClause, null, null);

            if (mCursor != null) {
                count = mCursor.getCount();
                return count;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) mCursor.close();
        }

        return count;
    }

    /**
     * Builds a two-item dialog; the entry is read by position only when an item is chosen: choice
     * 0 opens its path with a wildcard MIME type, choice 1 shows its details.
     */
    private void showOptions(final int position) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        CharSequence[] items = {getString(R.string.option_view), getString(R.string.option_details)};
        builderSingle.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                dialog.dismiss();
               final BucketEntry mediaData = mAdapter.getItem(position);
                if (which == 0) {
                    FileUtils.openFile(getActivity(), mediaData.bucketUrl, "*/*");
                } else if (which == 1) {
                    showFileInfo(mediaData);
                }
            }
        });
        builderSingle.show();
    }


    /**
     * Describes the image file that bucketUrl points to: its name as the title, then its size,
     * path and last-modified date, separated by blank lines.
     */
    private void showFileInfo(BucketEntry mediaData) {
        StringBuilder sb = new StringBuilder();

        File f = new File(mediaData.bucketUrl);

        String title = f.getName();

        sb.append(getString(R.string.size_s, FileUtils.formatFileSize(f))).append("\n\n");

        sb.append(getString(R.string.path_s, mediaData.bucketUrl)).append("\n\n");

        sb.append(getString(R.string.date_s, FileUtils.getDate(f.lastModified()))).append("\n");

        new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(sb)
                .setPositiveButton(android.R.string.ok, null)
                .show();

    }
}
