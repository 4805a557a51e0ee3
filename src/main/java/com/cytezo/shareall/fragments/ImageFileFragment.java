/*
 * Shows images in a three-column grid and lets the user pick them for sending through the host
 * activity. The adapter is built in onAttach over an empty list and attached to the grid in
 * onCreateView. A background FetchData task started in onViewCreated then fills the adapter. A
 * boolean argument decides whether that task loads single images or image buckets. Taps hand the
 * item to the activity and redraw its check mark, while long presses open a small view-or-details
 * dialog.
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
import android.support.v7.widget.GridLayoutManager;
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
import com.cytezo.shareall.fmanager.adapters.GridRecyclerAdapter;
import com.cytezo.shareall.fmanager.adapters.SpaceItemDecoration;
import com.cytezo.shareall.fmanager.utils.FileUtils;
import com.cytezo.shareall.fmanager.utils.TransitionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a SendActivity, because the click handler casts getActivity() to it.
 */
public class ImageFileFragment extends Fragment {
    /**
     * Starts empty and is handed to the adapter when it is built; the fetched results arrive later
     * through updateList.
     */
    private List<MediaData> data = new ArrayList<>();
    private GridRecyclerAdapter mAdapter;
    private FetchData fetchData;
    private ProgressBar progressBar;
    private TextView txt_nodata;
    /**
     * Set from the fragment arguments in onCreateView; when true, the fetch loads IMAGE_BUCKET
     * instead of IMAGES.
     */
    private boolean loadBucket;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bun = getArguments();
        if (bun != null) {
            loadBucket = bun.getBoolean(ImagesFragment.KEY_LOADBUCKET);
        }
        View v;

        v = inflater.inflate(R.layout.tabfragment, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        progressBar = v.findViewById(R.id.progressBar);
        txt_nodata = v.findViewById(R.id.txt_nodata);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        // The adapter already exists here because onAttach runs before onCreateView, so these
        // calls and the listener setup below cannot hit a null adapter.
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
                // add reports whether the path was added, and the fly-in animation plays only in
                // that case.
                boolean isAdded = ((SendActivity) getActivity()).add(mediaData.getMediaPath(), mediaData);

                if (isAdded)
                    ((SendActivity) getActivity()).animate(view);

                View checkText = view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);

                // The check mark follows the activity's isExist after add has run, not the add
                // result, so it shows the item's current state.
                if (((SendActivity) getActivity()).isExist(mediaData.getMediaPath()))
                    checkText.setVisibility(View.VISIBLE);
                else
                    checkText.setVisibility(View.GONE);
            }
        });

        return v;
    }

    /**
     * Redraws every item so each check mark is read again from the activity; the list itself is
     * unchanged.
     */
    public void clearSelection() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Built here rather than in onCreateView so that getList and the view setup both find a
        // ready adapter.
        mAdapter = new GridRecyclerAdapter(getActivity(), data);
        mAdapter.enableTitle(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An AsyncTask runs only once, so a new task is made when there is none or the last one
        // has finished. A task that is still running is left to deliver its result.
        if (fetchData == null || fetchData.getStatus() == AsyncTask.Status.FINISHED) {
            fetchData = new FetchData(getActivity(), new FetchData.IProgressUpdate() {
                @Override
                public void onUpdate(int viewtype, List<MediaData> list, String text, List<MediaData> files) {
                    // Only an empty result shows the no-data text; the progress bar is hidden in
                    // both cases.
                    if (list.size() == 0)
                        txt_nodata.setVisibility(View.VISIBLE);
                    mAdapter.updateList(list);
                    progressBar.setVisibility(View.GONE);
                }
            });
            int mediatype = FetchData.IMAGES;
            if (loadBucket)
                mediatype = FetchData.IMAGE_BUCKET;
            fetchData.execute(mediatype);
        }
    }



    private void showOptions(final int position, final View clickedView) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        // The order of this array sets the indexes checked below: 0 opens the file and 1 shows the
        // details screen.
        final CharSequence[] item = {getString(R.string.option_view), getString(R.string.option_details)};
        builderSingle.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The item is looked up by the long-pressed position when an option is chosen, not
                // when the dialog opens.
                MediaData mediaData = mAdapter.getItem(position);
                if (which == 0) {
                    FileUtils.openFile(getActivity(), mediaData.getMediaPath(), mediaData.getMediaMimeType());
                } else if (which == 1) {
                    TransitionHelper.transitionToActivity(getActivity(), clickedView, mediaData, false);
                }
            }
        });
        builderSingle.show();
    }

    /**
     * Reads mAdapter without a null check, so it must not be called before onAttach.
     */
    public List<MediaData> getList() {
        return mAdapter.getList();
    }


}
