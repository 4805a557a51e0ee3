/*
 * Lists audio files in a vertical list and lets taps add them to SendActivity's selection, showing
 * a check mark on selected rows. onAttach builds the adapter over an empty list and onCreateView
 * attaches it, so the attach step must come first. onViewCreated starts an asynchronous FetchData
 * load of AUDIO items unless one is still pending or running, and its callback replaces the
 * adapter's list. A long press opens a dialog to play the file or show its details.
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

public class MusicFragment extends Fragment {

    private RecyclerView recyclerView;
    private ListRecyclerAdapter mAdapter;
    private TextView txt_nodata;
    private FetchData fetchData;
    private ProgressBar progressBar;
    /**
     * Starts empty; results from FetchData reach the adapter through updateList instead of this
     * list.
     */
    private List<MediaData> data=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tabfragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        txt_nodata = (TextView) rootView.findViewById(R.id.txt_nodata);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));

        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the options dialog for this row; returning true consumes the long press.
                showOptions(i,view);
                return true;
            }
        });

        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                final MediaData mediaData = mAdapter.getItem(i);
                // The activity decides whether the path is added; the fly animation runs only when
                // add reports true.
                boolean isAdded=((SendActivity)getActivity()).add(mediaData.getMediaPath(), mediaData);

                if(isAdded)
                    ((SendActivity)getActivity()).animate(view);
                View selectionview=view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
                // The check mark follows isExist after the add call, so it reflects whatever
                // selection state add left rather than add's return value.
                if(((SendActivity)getActivity()).isExist(mediaData.getMediaPath()))
                {
                    selectionview.setVisibility(View.VISIBLE);
                }
                else
                {
                    selectionview.setVisibility(View.GONE);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAdapter=new ListRecyclerAdapter(getActivity(),data);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An AsyncTask instance can run only once, so a finished task is replaced by a new one; a
        // task still pending or running is left alone and no second load starts.
        if (fetchData == null || fetchData.getStatus()== AsyncTask.Status.FINISHED) {
            fetchData = new FetchData(getActivity(), new FetchData.IProgressUpdate() {
                @Override
                public void onUpdate(int i, List<MediaData> list, String message,List<MediaData> textList) {
                    // The no-data text appears only for an empty result; the list is passed to the
                    // adapter and the spinner hidden in every case. The int, message and second
                    // list arguments are unused.
                    if(list.size()==0)
                    txt_nodata.setVisibility(View.VISIBLE);
                    mAdapter.updateList(list);
                    progressBar.setVisibility(View.GONE);

                }
            });
            fetchData.execute(FetchData.AUDIO);
        }
    }

    public void clearSelection() {
        // The adapter is null until onAttach runs, so an earlier call does nothing.
        if(mAdapter!=null)
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Choice 0 opens the file with its own MIME type; choice 1 moves to a details screen, passing
     * the tapped row view for the transition.
     */
    private void showOptions(final int position, final View clickedView) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        CharSequence[] items = {getString(R.string.option_play), getString(R.string.option_details)};
        builderSingle.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                dialog.dismiss();
                // The item is read by position when the choice is made, not when the dialog opens.
                final MediaData mediaData = mAdapter.getItem(position);
                if (which == 0) {
                    FileUtils.openFile(getActivity(), mediaData.getMediaPath(), mediaData.getMediaMimeType());
                } else if (which == 1) {
                    TransitionHelper.transitionToActivity(getActivity(), clickedView, mediaData, true);
                }
            }
        });
        builderSingle.show();
    }
}
