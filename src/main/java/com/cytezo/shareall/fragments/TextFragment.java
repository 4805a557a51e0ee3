/*
 * Shows the text files that FetchData finds for FetchData.TEXT in a vertical list, for picking
 * files to send or for opening and inspecting them. The adapter is created in onAttach over the
 * data list and attached to the RecyclerView in onCreateView. onViewCreated starts the
 * asynchronous load, and its callback swaps in the results, hides the progress bar and shows the
 * empty text when nothing came back. A tap hands the file to SendActivity, and a long press offers
 * to open it or show its details.
 */
package com.cytezo.shareall.fragments;

import android.content.Context;
import android.content.DialogInterface;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextFragment extends Fragment {

    private RecyclerView recyclerView;
    private ListRecyclerAdapter mAdapter;
    /**
     * Initial backing list for the adapter; fetched results are pushed with updateList rather than
     * written here.
     */
    private List<MediaData> data = new ArrayList<>();
    private ProgressBar progressBar;
    private TextView txt_nodata;

    /**
     * Public no-argument constructor required for the framework to re-instantiate the fragment.
     */
    public TextFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the shared tabfragment layout, which holds the list, a progress bar and the
        // no-data text.
        View view = inflater.inflate(R.layout.tabfragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txt_nodata = (TextView) view.findViewById(R.id.txt_nodata);

        // Depends on onAttach having created mAdapter first; without it setAdapter would get null
        // and the listener calls would throw NullPointerException.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(mAdapter);
        // The long press consumes the event (returns true) and opens the open/details dialog for
        // that position.
        mAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showOptions(position);
                return true;
            }
        });
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host must be a SendActivity; the result of add is ignored here and only the
                // tapped row is rebound afterwards.
                MediaData mediaData = mAdapter.getItem(position);
                ((SendActivity) getActivity()).add(mediaData.getMediaPath(), mediaData);
                mAdapter.notifyItemChanged(position);
            }
        });
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The adapter is built here so it exists before any view is created.
        mAdapter = new ListRecyclerAdapter(getActivity(), data);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new FetchData task is started each time the view is created, with no check for an
        // earlier task.
        FetchData fetchData = new FetchData(getActivity(),
                new FetchData.IProgressUpdate() {
                    @Override
                    public void onUpdate(int fileType, List<MediaData> data, String filesize, List<MediaData> mediafiles) {
                        // Shows the no-data text for an empty result; the adapter is updated and
                        // the progress bar hidden in either case.
                        if (data.size() == 0)
                            txt_nodata.setVisibility(View.VISIBLE);

                        mAdapter.updateList(data);
                        progressBar.setVisibility(View.GONE);
                    }

                });
        fetchData.execute(FetchData.TEXT);

    }

    /**
     * Forces every row to rebind; the null check lets it be called before the fragment is
     * attached.
     */
    public void clearSelection() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Index 0 of the dialog items opens the file with its own MIME type, and index 1 shows the
     * details dialog.
     */
    private void showOptions(final int position) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setItems(new CharSequence[]
                        {getString(R.string.option_open), getString(R.string.option_details)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The item is fetched by the captured position when the choice is made,
                        // not when the dialog opens.
                        MediaData mediaData = mAdapter.getItem(position);
                        if (which == 0) {
                            FileUtils.openFile(getActivity(),
                                    mediaData.getMediaPath(), mediaData.getMediaMimeType());
                        } else if (which == 1) {
                            showFileInfo(mediaData);
                        }

                    }
                });
        builderSingle.show();
    }


    /**
     * Title is the file name; the message holds size, path and last-modified date separated by
     * blank lines.
     */
    private void showFileInfo(MediaData mediaData) {
        StringBuilder message = new StringBuilder();
        File file = new File(mediaData.getMediaPath());
        final CharSequence title = file.getName();
        message.append(getString(R.string.size_s, FileUtils.formatFileSize(file))).append("\n\n");
        message.append(getString(R.string.path_s, mediaData.getMediaPath())).append("\n\n");
        message.append(getString(R.string.date_s, FileUtils.getDate(file.lastModified()))).append("\n");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(message).setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
}
