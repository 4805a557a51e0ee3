/*
 * Lists document files in a single column that the user can tap to select for sending or
 * long-press to open or view details. Three FetchData tasks run one after another, each started
 * from the previous one's callback, for the DOC_TEXT, PDF and ODT types. Each stage appends to the
 * shared data list, and the last one sorts the list by title and refreshes the adapter. The
 * adapter is created in onAttach over that same list, before onCreateView attaches it to the
 * RecyclerView and sets its listeners. The host activity must be a SendActivity, which holds the
 * selection keyed by media path.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DocsFragment extends Fragment {

    /**
     * These type codes are passed to FetchData.execute for the second and third fetch stages,
     * after FetchData.DOC_TEXT.
     */
    private static final int PDF = 8;
    private static final int ODT = 10;
    private ListRecyclerAdapter mAdapter;
    /**
     * Shared by the adapter and all three fetch callbacks; it is cleared only when a new fetch
     * chain starts.
     */
    private List<MediaData> data = new ArrayList<>();
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView txt_nodata;
    private FetchData fetchDocText;

    public DocsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabfragment, container,
                false);


        txt_nodata = (TextView) view.findViewById(R.id.txt_nodata);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        // mAdapter already exists here because onAttach runs before onCreateView. It is attached
        // while data is still empty, and its rows appear when the fetch chain calls
        // notifyDataSetChanged.
        recyclerView.setAdapter(mAdapter);


        // A long press opens the options dialog and returns true, so the press counts as handled.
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
                // The selection is keyed by the media path, and the row is animated only when add
                // returns true.
                boolean isAdded = ((SendActivity) getActivity()).add(mediaData.getMediaPath(), mediaData);
                if (isAdded) {
                    ((SendActivity) getActivity()).animate(view);
                }

                View select = view.
                        findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
                // The check mark is set from isExist after the add, whatever add returned, so it
                // shows whether the path is now in the host's set.
                if (((SendActivity) getActivity()).isExist(mediaData.getMediaPath())) {
                    select.setVisibility(View.VISIBLE);
                } else {
                    select.setVisibility(View.GONE);
                }

            }
        });


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here, before onCreateView, over the fragment's own data list, which the fetch
        // callbacks later fill.
        mAdapter = new ListRecyclerAdapter(getActivity(), data);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Start a new chain only when none exists or the last one has finished; fetchDocText holds
        // the chain's running stage.
        if (fetchDocText == null || fetchDocText.getStatus() == AsyncTask.Status.FINISHED) {

            // A new chain starts from an empty list, so results of an earlier finished chain are
            // not added twice.
            data.clear();
            // Fetch the document types one after another, then show the combined list
            fetchDocText = new FetchData(getActivity(), new FetchData.IProgressUpdate() {
                @Override
                public void onUpdate(int type, List<MediaData> data, String datacount, List<MediaData> data2) {
                    // The callback's data parameter shadows the field, so the field is reached
                    // through DocsFragment.this.
                    DocsFragment.this.data.addAll(data);

                    // Each stage starts the next from inside its callback, so the order is always
                    // DOC_TEXT, then PDF, then ODT.
                    FetchData   fetchPdf = new FetchData(getActivity(), new FetchData.IProgressUpdate() {
                        @Override
                        public void onUpdate(int type, List<MediaData> data, String datacount, List<MediaData> data2) {
                            DocsFragment.this.data.addAll(data);


                            FetchData fetchOdt = new FetchData(getActivity(), new FetchData.IProgressUpdate() {
                                @Override
                                public void onUpdate(int type, List<MediaData> data, String datacount, List<MediaData> data2) {
                                    // Only the last stage updates the views. For example, two text
                                    // files, one PDF and no ODT files give three items, which are
                                    // sorted and shown; zero items in total show txt_nodata
                                    // instead.
                                    if (data != null && DocsFragment.this.data != null) {
                                        DocsFragment.this.data.addAll(data);

                                        if (DocsFragment.this.data.size() == 0) {
                                            txt_nodata.setVisibility(View.VISIBLE);
                                        } else {
                                            sort(DocsFragment.this.data);
                                        }
                                        // The progress bar is hidden whether or not any documents
                                        // were found.
                                        mAdapter.notifyDataSetChanged();
                                        progressBar.setVisibility(View.GONE);

                                    }
                                }

                            });
                            fetchOdt.execute(ODT);
                            fetchDocText = fetchOdt;


                        }

                    });
                    fetchPdf.execute(PDF);
                    fetchDocText = fetchPdf;

                }

            });
            fetchDocText.execute(FetchData.DOC_TEXT);
        }
    }

    public void clearSelection() {
        // mAdapter is created in onAttach, so it is non-null once the fragment has been attached;
        // this call only rebinds the rows.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sort by media title
     *
     * @param list
     */
    private void sort(List<MediaData> list) {
        if (list.size() > 0) {
            Collections.sort(list, new Comparator<MediaData>() {
                public int compare(MediaData object1, MediaData object2) {
                    // The ordering is by character code and case-sensitive: "Report" sorts before
                    // "notes" because 'R' is below 'n'.
                    return object1.getMediaTitle().compareTo(object2.getMediaTitle());
                }
            });

        }
    }

    /**
     * position is captured at long-press time, and the item is read from the adapter only when an
     * option is chosen.
     */
    private void showOptions(final int position, final View clickedView) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

        builderSingle.setItems(new CharSequence[]{
                getString(R.string.option_open),
                getString(R.string.option_details)
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MediaData mediaData = mAdapter.getItem(position);
                // which follows the order of the array above: 0 opens the file with its stored
                // MIME type, and 1 opens the details screen.
                if (which == 0) {
                    FileUtils.openFile(getActivity(), mediaData.getMediaPath(), mediaData.getMediaMimeType());
                } else if (which == 1) {
                    TransitionHelper
                            .transitionToActivity(getActivity(), clickedView, mediaData, true);

                }

            }
        });
        builderSingle.show();
    }

}
