/*
 * Shows the device's video folders (MediaStore buckets) in a three-column grid, built
 * synchronously from a MediaStore query in init rather than through FetchData. onAttach creates
 * the adapter over buffer and requires the host to implement IBucketClick. onViewCreated calls
 * init, which walks video rows newest first and adds an entry only when buffer does not already
 * contain an equal one. For each new entry it counts the bucket's videos with searchContent and
 * keeps it only if the video's parent folder exists, then hands the list to the adapter. A tap
 * reports the bucket name to the host through onBucketClick, while a long press is consumed
 * without action.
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

public class VideosBucketFragment extends Fragment {

    private RecyclerView recyclerView;
    private BucketGridAdapter mAdapter;
    /**
     * Accumulates one entry per bucket found by init; the adapter is built over this same list in
     * onAttach.
     */
    private ArrayList<BucketEntry> buffer = new ArrayList<>();
    /**
     * Set from the attaching context in onAttach; receives bucket taps.
     */
    private IBucketClick iBucketClick;
    private FetchData fetchData;
    private ProgressBar progressBar;
    private TextView txt_nodata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tabfragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txt_nodata = (TextView) view.findViewById(R.id.txt_nodata);

        // Three columns per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns true so the long press counts as handled, but nothing else happens.
                return true;
            }
        });
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BucketEntry mediaData = mAdapter.getItem(position);

                if (iBucketClick != null) {
                    // Passes the constant 2 and the tapped bucket's name to the host.
                    iBucketClick.onBucketClick(2, mediaData.bucketName);
                }
            }
        });
        return view;
    }

    /**
     * Returns null if called before onAttach.
     */
    public BucketGridAdapter getAdapter() {
        return mAdapter;

    }

    public void clearSelection() {
        // No null check, so this must only be called after onAttach has created the adapter.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The adapter gets a back reference to this fragment through videosFragment.
        mAdapter = new BucketGridAdapter(getActivity(), 0, buffer, true);
        mAdapter.videosFragment = this;
        // Rethrows with a message naming the context, so a host that lacks IBucketClick fails at
        // attach time rather than on the first tap.
        try {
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

    private void init() {
        // Runs on the calling thread, here the main thread from onViewCreated, sorted by
        // DATE_TAKEN with newest first.
        Cursor mCursor = getActivity().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                DataManager.projectionVideo, null, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        try {
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    BucketEntry entry = new BucketEntry(
                            mCursor.getInt(mCursor
                                    .getColumnIndex(MediaStore.Video.Media.BUCKET_ID)),
                            mCursor.getString(mCursor
                                    .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)),
                            mCursor.getString(mCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)),
                            false);
                    // MediaStore stores date_added in seconds; multiplying by 1000L gives
                    // milliseconds, e.g. 60 becomes 60000, and the long literal keeps the product
                    // in long arithmetic.
                    entry.date_added = mCursor.getLong(mCursor.getColumnIndex("date_added")) * 1000L;

                    // Deduplication relies on BucketEntry's equality; searchContent runs one extra
                    // query only for entries not yet in buffer.
                    if (!buffer.contains(entry)) {
                        entry.datacount = (searchContent(entry.bucketId));
                        // bucketUrl holds the video's file path from the DATA column, so the check
                        // is on that video's containing folder.
                        File file = new File(entry.bucketUrl);
                        if (file.getParentFile().exists())
                            buffer.add(entry);
                    }

                }
            }
            // With a null or empty cursor the adapter is left as is.
            if (mCursor != null && (mCursor.getCount() > 0)) {

                // Only called when the cursor had rows, so the adapter receives the whole
                // accumulated buffer at once.
                mAdapter.updateList(buffer);

            }
            // The progress bar is hidden whatever the outcome, and the no-data text appears when
            // no bucket was kept.
            progressBar.setVisibility(View.GONE);
            if (buffer.isEmpty())
                txt_nodata.setVisibility(View.VISIBLE);
        } finally {
            // The finally block closes the cursor even if reading a row throws.
            if (mCursor != null) {
                mCursor.close();
            }
        }

    }

    /**
     * Counts the external video rows whose BUCKET_ID equals mBucketID, e.g. a bucket holding 5
     * videos returns 5. The id is concatenated into the selection in quotes rather than passed as
     * a selection argument.
     */
    public int searchContent(int mBucketID) {
        Cursor mCursor = null;
        try {
            String selection = MediaStore.Video.Media.BUCKET_ID
                    + " = \"" + mBucketID + "\"";
            String[] projection = new String[]{MediaStore.MediaColumns.DATA,
                    MediaStore.Video.Media.BUCKET_ID};
            mCursor = getActivity().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null,
                    null);
            // A null cursor from the resolver counts as zero.
            if (mCursor == null) return 0;
            return mCursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (mCursor != null) {
                mCursor.close();
            }
        }
        // Reached only when the query threw; the exception is printed and 0 is returned.
        return 0;
    }

    private void showOptions(final int position) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setItems(new CharSequence[]
                        {getString(R.string.option_view), getString(R.string.option_details)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BucketEntry mediaData = mAdapter.getItem(position);
                        if (which == 0) {
                            FileUtils.openFile(getActivity(),
                                    mediaData.bucketUrl, "*/*");
                        } else if (which == 1) {
                            showFileInfo(mediaData);
                        }
                    }
                });
        builderSingle.show();
    }


    /**
     * Details are read from the file at bucketUrl: name as title, then size, path and
     * last-modified date.
     */
    private void showFileInfo(BucketEntry mediaData) {
        StringBuilder message = new StringBuilder();
        File file = new File(mediaData.bucketUrl);
        final CharSequence title = file.getName();
        message.append(getString(R.string.size_s, FileUtils.formatFileSize(file))).append("\n\n");
        message.append(getString(R.string.path_s, mediaData.bucketUrl)).append("\n\n");
        message.append(getString(R.string.date_s, FileUtils.getDate(file.lastModified()))).append("\n");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(message).setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
}
