/*
 * Shows the results of a search whose text arrives in the launching intent's "query" extra, lets
 * the user pick files from them, and hands the picked files to the device-sending screen. onCreate
 * builds the layout, saves the query as a recent suggestion and starts a background FetchData
 * search. The search calls back with the results in titled groups, which go to a sectioned adapter
 * in a three-column grid. A tap toggles an item in the shared files list, which drives the send
 * panel, back-press handling and the send button. A long press opens an open/details dialog, and a
 * banner ad may be added when the ads flag is set and the network is up.
 */
package com.cytezo.shareall.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.adshandler.AHandler;

import com.app.share.activity.BaseActivity;
import com.app.share.activity.SenderDeviceActivity;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.FetchData;
import com.cytezo.shareall.fmanager.MediaData;
import com.cytezo.shareall.fmanager.adapters.SearchRecyclerAdapter;
import com.cytezo.shareall.fmanager.utils.FileUtils;
import com.cytezo.shareall.provider.MySuggestionProvider;
import com.cytezo.shareall_pro.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchActivityNew extends BaseActivity implements View.OnClickListener {
    private RecyclerView list;
    private LinearLayout ll_send;
    private SearchRecyclerAdapter mAdapter;
    private Button btn_cancel, btn_send;
    /**
     * Selected files, toggled by item taps; its size decides whether the send panel shows and what
     * back does, and it is passed to the sender screen as the "files_list" extra.
     */
    private ArrayList<File> files = new ArrayList<>();
    private AHandler aHandler;
    /**
     * Kept so that a second doSearch returns early while a fetch is still pending or running, and
     * so that onDestroy can cancel it.
     */
    private FetchData apkfetch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = getIntent().getStringExtra("query");
        // doSearch inflates the layout through setUI, so it has to run before doEngineWork, which
        // looks up the ad container in that layout.
        doSearch(query);
        doEngineWork();
    }

    @Override
    public void onBackPressed() {
        // Back first clears a non-empty selection and only leaves when nothing is selected: with
        // two files picked, the first press hides the panel and the second closes the screen.
        if (files.size() > 0)
            clearSelection();
        else
            super.onBackPressed();
    }

    private void setUI() {
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String query = getIntent().getStringExtra("query");
        // Storing the query through the suggestion provider makes it show up among later search
        // suggestions.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE);
        suggestions.saveRecentQuery(query, null);
        setTitle(query);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_send = findViewById(R.id.btn_send);
        ll_send = findViewById(R.id.ll_send);

        btn_send.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

    }

    public SearchRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Home closes the screen, but the item is still passed to the base class and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    private void doSearch(String query) {
        setUI();

        list = findViewById(R.id.list);
        // The same manager is later given to the adapter as well as to the list.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        if (list != null) {
            list.setVisibility(View.VISIBLE);
            list.setLayoutManager(manager);
        }

        showProgressDialog();

        // A fetch that is pending or running is not restarted; only a finished or absent task lets
        // a new one begin.
        if (apkfetch != null && apkfetch.getStatus() != AsyncTask.Status.FINISHED)
            return;

        // The callback gets parallel lists, where months.get(k) titles section k and data.get(k)
        // holds its items; the search is started with the SEARCH action and the query.
        apkfetch = new FetchData(SearchActivityNew.this, new FetchData.IProgressUpdateSearchNew() {
            @Override
            public void onUpdate(int i, List<String> months, List<List<MediaData>> data) {
                hideProgressDialog();

                // With no groups or no titles, the no-data text is shown and the list gets no
                // adapter, so nothing can be tapped.
                if (data == null || data.size() == 0 || months.size() == 0) {
                    findViewById(R.id.txt_nodata).setVisibility(View.VISIBLE);
                    return;
                }

                mAdapter = new SearchRecyclerAdapter(SearchActivityNew.this, months, data);
                mAdapter.setOnItemClickListener(new SearchRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int sectionIndex, int relativePosition, int absolutePosition, long id) {
                        // sectionIndex picks the group and relativePosition the item inside it,
                        // for example section 1 and position 2 is the third item of the second
                        // group; absolutePosition is not used.
                        List<MediaData> mediaDatas = data.get(sectionIndex);
                        MediaData mediaData = mediaDatas.get(relativePosition);
                        add(mediaData.getMediaPath());

                        View select = view.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
                        // add toggles the item, so the check mark is read back afterwards: visible
                        // if the item is now selected, hidden if this tap removed it.
                        if (isExist(mediaData.getMediaPath()))
                            select.setVisibility(View.VISIBLE);
                        else
                            select.setVisibility(View.GONE);
                    }

                });
                mAdapter.setOnItemLongClickListener(new SearchRecyclerAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemClick(View view, int sectionIndex, int relativePosition, int absolutePosition, long id) {
                        List<MediaData> mediaDatas = data.get(sectionIndex);
                        final MediaData mediaData = mediaDatas.get(relativePosition);
                        showOptions(mediaData);
                    }

                });
                int size = 0;
                for (List<MediaData> datas : data)
                    size += datas.size();

                mAdapter.setLayoutManager(manager);
                list.setAdapter(mAdapter);
            }

            @Override
            public void onUpdate(int i, List<MediaData> result, String type, List<MediaData> result1) {
            }
        }, query, true);
        apkfetch.execute(FetchData.SEARCH);
    }

    private void showOptions(final MediaData mediaData) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(SearchActivityNew.this);
        builderSingle.setItems(new CharSequence[]{
                getString(R.string.option_open),
                getString(R.string.option_details)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the index in the items array: 0 is open and 1 is details.
                        if (which == 0) {
                            // Media type 4 is an app package: launch it if it is installed
                            if (mediaData.getMediaType() == 4
                                    && appInstalledOrNot(mediaData.getAppPackage())) {
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(mediaData.getAppPackage());
                                // An installed package can still have no launcher entry, in which
                                // case nothing is started.
                                if (launchIntent != null) {
                                    SearchActivityNew.this.startActivity(launchIntent);
                                }
                            } else {
                                FileUtils.openFile(SearchActivityNew.this, mediaData.getMediaPath(), mediaData.getMediaMimeType());
                            }
                        }
                        else if (which == 1) {
                            showFileInfo(mediaData);
                        }
                    }
                });

        builderSingle.show();
    }

    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            // The lookup throws NameNotFoundException for a package that is not installed, which
            // is read as false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void showFileInfo(MediaData mediaData) {
        StringBuilder message = new StringBuilder();

        // Name, size and date come from the file on disk, while the path shown is the one stored
        // in the media record.
        File file = new File(mediaData.getMediaPath());

        CharSequence title = file.getName();
        message.append(getString(R.string.size_s, FileUtils.formatFileSize(file))).append("\n\n");
        message.append(getString(R.string.path_s, mediaData.getMediaPath())).append("\n\n");
        message.append(getString(R.string.date_s, FileUtils.getDate(file.lastModified()))).append("\n");

        new AlertDialog.Builder(SearchActivityNew.this)
                .setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void add(String file) {
        add(new File(file));
    }

    public void add(File file) {
        // File.equals compares paths, so the same path string matches an existing entry: adding
        // "/a.jpg" twice makes the count 1 and then 0, and the panel hides again.
        if (files.contains(file)) {
            files.remove(file);
        } else {
            files.add(file);
        }

        // The send button's label is filled in with the current number of selected files.
        btn_send.setText(String.format(Locale.getDefault(), getString(R.string.addfile_search), files.size()));
        // The panel is shown on the first selection and hidden again once the list is empty.
        if (ll_send.getVisibility() == View.GONE && files.size() > 0) {
            ll_send.setVisibility(View.VISIBLE);
        }
        if (files.size() == 0) { // Hide the selection panel
            ll_send.setVisibility(View.GONE);
        }
    }

    public boolean isExist(File file) {
        return files.contains(file);
    }

    public boolean isExist(String file) {
        return isExist(new File(file));
    }

    @Override
    public void onClick(View v) {
        if (v == btn_cancel) {
            clearSelection();
        } else if (v == btn_send) {
            // An empty selection only shows a snackbar; otherwise the list goes to the sender
            // screen and this one finishes, so back does not return to it.
            if (files.size() == 0) {
                Snackbar.make(v, "Please add files to send.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                Intent intent = new Intent(SearchActivityNew.this, SenderDeviceActivity.class);
                intent.putExtra("files_list", files);
                startActivity(intent);
                finish();
            }
        }
    }

    private void clearSelection() {
        files.clear();
        ll_send.setVisibility(View.GONE);
        // Redraws the grid so the check marks follow the emptied list.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (apkfetch != null)
            apkfetch.cancel(true);
        System.gc();
    }

    private void doEngineWork() {
        // The banner is added only when the ads flag is set, the network is connected and the
        // layout has the container.
        if (Constants.IS_ADS_FILE) {
            aHandler = new AHandler();
            LinearLayout ads_layout = findViewById(R.id.adsbanner);

            if (FileUtils.isNetworkConnected(this) && ads_layout != null) {
                ads_layout.setVisibility(View.VISIBLE);
                ads_layout.addView(aHandler.getBannerHeader(this));
            }
        }
    }

    private void showFullAd() {
        if (!Constants.IS_ADS_FILE)
            return;

        if (!FileUtils.isNetworkConnected(this))
            return;

        // aHandler is created only in doEngineWork when the ads flag is set, so without that there
        // is nothing to show.
        if (aHandler != null)
            aHandler.showFullAds(this, false);
    }
}
