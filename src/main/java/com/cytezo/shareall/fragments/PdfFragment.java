/*
 * Lists the PDF files that FetchData finds in a vertical list, and lets the user pick them for
 * sending or open and inspect them. onAttach builds the adapter around the data list, and
 * onCreateView then wires that adapter into the RecyclerView. onViewCreated starts a FetchData
 * load for FetchData.PDF, and its callback fills the adapter and hides the progress bar. A tap
 * hands the item to the hosting SendActivity, and a long press opens a two-choice dialog that
 * either opens the file or shows its size, path and date.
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

public class PdfFragment extends Fragment {

    private RecyclerView recyclerView;
    private ListRecyclerAdapter mAdapter;
    /**
     * Handed to the adapter when it is built in onAttach; later results reach the adapter through
     * updateList, not through this field.
     */
    private List<MediaData> data = new ArrayList<>();
    private ProgressBar progressBar;
    private TextView txt_nodata;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them, for
     * example after a configuration change.
     */
    public PdfFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.tabfragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txt_nodata = (TextView) view.findViewById(R.id.txt_nodata);

        // mAdapter must already exist here; the framework calls onAttach, which creates it, before
        // onCreateView, so setAdapter and the listener calls below see a non-null adapter.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(mAdapter);
        // Returning true marks the long press as handled after the options dialog is shown.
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
                // Casts the host to SendActivity, so this fragment only works inside that
                // activity; any other host throws ClassCastException on the first tap.
                MediaData mediaData = mAdapter.getItem(position);
                ((SendActivity) getActivity()).add(mediaData.getMediaPath(), mediaData);
                // Rebinds only the tapped row instead of the whole list.
                mAdapter.notifyItemChanged(position);
            }
        });
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity() is non-null once super.onAttach has run, so the adapter gets a valid
        // context.
        mAdapter = new ListRecyclerAdapter(getActivity(), data);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so txt_nodata, progressBar and mAdapter used by the callback
        // are already set; each new view starts a fresh load.
        FetchData fetchData = new FetchData(getActivity(),
                new FetchData.IProgressUpdate() {
                    @Override
                    public void onUpdate(int fileType, List<MediaData> data, String filesize, List<MediaData> mediafiles) {
                        // The callback's data parameter shadows the field of the same name; an
                        // empty result shows the no-data text, and the list is still passed on.
                        if (data.size() == 0)
                            txt_nodata.setVisibility(View.VISIBLE);
                        mAdapter.updateList(data);
                        progressBar.setVisibility(View.GONE);
                    }

                });
        fetchData.execute(FetchData.PDF);

    }

    /**
     * Rebinds every row; the null check lets callers use it before onAttach has created the
     * adapter.
     */
    public void clearSelection() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the position is captured; the item is looked up again when an option is picked, and
     * "which" follows the array order: 0 opens, 1 shows details.
     */
    private void showOptions(final int position) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setItems(new CharSequence[]
                        {getString(R.string.option_open), getString(R.string.option_details)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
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
     * Builds a three-part message of size, full path and last-modified date, each filled into a
     * string resource, with the file name as the dialog title.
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
