/*
 * Lists videos in a vertical list, either all of them or the bucket-level set, depending on the
 * KEY_LOADBUCKET argument, and lets the user pick them for sending. onCreateView reads the
 * argument and wires the adapter created in onAttach. onViewCreated starts a FetchData load of
 * VIDEOS or VIDEO_BUCKET unless an earlier load is still pending or running. A tap adds the video
 * to SendActivity, animates the row when the add reports success, and sets the row's check mark
 * from SendActivity.isExist. A long press offers play or a details transition.
 */
package com.cytezo.shareall.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.SendActivity;
import com.cytezo.shareall.fmanager.FetchData;
import com.cytezo.shareall.fmanager.MediaData;
import com.cytezo.shareall.fmanager.adapters.ListRecyclerAdapter;
import com.cytezo.shareall.fmanager.adapters.SpaceItemDecoration;
import com.cytezo.shareall.fmanager.utils.FileUtils;
import com.cytezo.shareall.fmanager.utils.TransitionHelper;

import java.util.ArrayList;
import java.util.List;

public class VideosFileFragment extends Fragment {

    private RecyclerView recyclerView;
    private ListRecyclerAdapter mAdapter;
    private List<MediaData> data = new ArrayList<>();
    /**
     * Kept across view re-creation so onViewCreated does not start a second load while one is
     * unfinished.
     */
    private FetchData fetchData;
    private ProgressBar progressBar;
    private TextView txt_nodata;
    /**
     * Stays false when the fragment has no arguments; it is read in onViewCreated, which runs
     * after onCreateView has set it.
     */
    private boolean loadBucket;

    public VideosFileFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            loadBucket = args.getBoolean(VideosFragment.KEY_LOADBUCKET);
        }
        View view = inflater.inflate(R.layout.tabfragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txt_nodata = (TextView) view.findViewById(R.id.txt_nodata);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showOptions(position, view);
                return true;
            }
        });
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaData mediaData = mAdapter.getItem(position);

                // add reports whether the item was added; the animation runs only when it returns
                // true.
                boolean isAdded = ((SendActivity) getActivity()).add(mediaData.getMediaPath(), mediaData);
                if (isAdded)
                    ((SendActivity) getActivity()).animate(view);

                // The check mark follows SendActivity.isExist rather than add's result, so the row
                // shows the stored selection either way.
                View check = view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
                if (((SendActivity) getActivity()).isExist(mediaData.getMediaPath())) {
                    check.setVisibility(View.VISIBLE);
                } else {
                    check.setVisibility(View.GONE);
                }

            }
        });
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAdapter = new ListRecyclerAdapter(getActivity(), data);
        // Gives the adapter a back reference to this fragment.
        mAdapter.videosFragment = this;
    }

    /**
     * Returns mAdapter, which is null before onAttach.
     */
    public ListRecyclerAdapter getAdapter() {
        if (mAdapter != null)
            return mAdapter;
        else
            return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new task is created only if none exists or the last one has FINISHED; a pending or
        // running task is left to deliver its result.
        if (fetchData == null || fetchData.getStatus() == AsyncTask.Status.FINISHED) {
            fetchData = new FetchData(getActivity(),
                    new FetchData.IProgressUpdate() {
                        @Override
                        public void onUpdate(int fileType, List<MediaData> data, String filesize, List<MediaData> mediafiles) {

                            // The empty result shows the no-data text, but the adapter is still
                            // updated and the progress bar hidden.
                            if (data.size() == 0)
                                txt_nodata.setVisibility(View.VISIBLE);

                            mAdapter.updateList(data);
                            progressBar.setVisibility(View.GONE);

                        }
                    });
            // Loads all videos by default, or VIDEO_BUCKET when the argument asked for bucket
            // loading.
            int fileType = FetchData.VIDEOS;
            if (loadBucket)
                fileType = FetchData.VIDEO_BUCKET;

            fetchData.execute(fileType);

        }

    }


    /**
     * Delegates to the adapter, so it must not be called before onAttach.
     */
    public List<MediaData> getList() {
        return mAdapter.getList();
    }

    public void clearSelection() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The clicked row view is kept so the details option can start its transition from it; option
     * 0 plays the file with its own MIME type.
     */
    private void showOptions(final int position, final View clickedView) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setItems(new CharSequence[]
                        {getString(R.string.option_play), getString(R.string.option_details)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MediaData mediaData = mAdapter.getItem(position);
                        if (which == 0) {
                            FileUtils.openFile(getActivity(),
                                    mediaData.getMediaPath(), mediaData.getMediaMimeType());
                        } else if (which == 1) {
                            TransitionHelper.transitionToActivity(getActivity(), clickedView, mediaData, true);
                        }
                    }
                });
        builderSingle.show();
    }


}
