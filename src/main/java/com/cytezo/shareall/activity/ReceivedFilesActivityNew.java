/*
 * Shows the received files of one category in a three-column grid and lets the user select items,
 * then delete, share, select all or deselect all. setUI reads the category code, directory and
 * title data from the starting intent, and doSearch then runs a FetchData task whose callback
 * stores the sectioned data and builds the adapter with its tap and long-press listeners. The
 * shared files list holds the selection: add toggles an entry, and a contextual action mode is
 * open while the selection is non-empty. DeleteFiles removes the selected files from disk, from
 * the sections and from the headers, and adds to deletedCount. Back and share return RESULT_OK
 * with that count so the caller can lower its label.
 */
package com.cytezo.shareall.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.adshandler.AHandler;

import com.app.share.activity.BaseActivity;
import com.app.share.activity.SenderDeviceActivity;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.FetchData;
import com.cytezo.shareall.fmanager.MediaData;
import com.cytezo.shareall.fmanager.adapters.ReceivedRecyclerAdapter;
import com.cytezo.shareall.fmanager.utils.FileUtils;
import com.cytezo.shareall_pro.Constants;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ReceivedFilesActivityNew extends BaseActivity implements ActionMode.Callback {
    /**
     * The current selection, used by add/isExist, the item listeners, DeleteFiles and share; File
     * equality compares pathnames, so add's toggle keeps each path at most once.
     */
    private ArrayList<File> files = new ArrayList<>();
    /**
     * mediaType comes from the intent, and -1 closes the screen; deletedCount grows by one for
     * each file DeleteFiles removes and is returned as the "count" extra.
     */
    private int mediaType = -1, deletedCount;
    private ActionMode mActionMode;

    private String mediaDirectory = null;
    private ProgressDialog progress;
    private RecyclerView list;
    private FetchData apkfetch;
    private ReceivedRecyclerAdapter mAdapter;
    /**
     * Sections of items delivered by FetchData; DeleteFiles edits these lists in place and the
     * adapter is then refreshed with them.
     */
    private List<List<MediaData>> data;
    private AHandler aHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setUI must run first because it reads mediaType and mediaDirectory, which doSearch
        // passes to FetchData.
        setUI();
        doSearch();
        doEngineWork();
    }

    @Override
    public void onBackPressed() {
        // Back with a selection only clears it; back with no selection returns RESULT_OK with the
        // deleted count. For example, 3 deletions turn the caller's 10-file label into 7.
        if (files.size() > 0)
            clearSelection();
        else {
            Intent intent = new Intent();
            intent.putExtra("count", deletedCount);
            intent.putExtra("mediaType", mediaType);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    private void onListItemSelect(MediaData m, View v) {
        // add toggles, so tapping a selected item deselects it; the check mark is then shown or
        // hidden from the resulting state.
        add(m.getMediaPath());
        View select = v.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView);
        if (isExist(m.getMediaPath()))
            select.setVisibility(View.VISIBLE);
        else
            select.setVisibility(View.GONE);

        // The action mode opens on the first selection and closes when the last one is removed;
        // while open, its title tracks the selection size, for example "2 selected".
        boolean hasCheckedItems = files.size() > 0;

        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startSupportActionMode(ReceivedFilesActivityNew.this);
        else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
            // finish() calls onDestroyActionMode, which has nothing to clear because the list is
            // already empty; dropping the reference lets the next selection start a new mode.
            setNullToActionMode();
        }

        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(files.size()) + " selected");
    }

    /**
     * This only drops the reference and does not finish a running mode.
     */
    public void setNullToActionMode() {
        if (mActionMode != null)
            mActionMode = null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The inflated menu supplies the delete, copy, select-all and deselect-all items handled
        // in onActionItemClicked.
        mode.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Clear the translucent status flag and color the status bar
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            getWindow().setStatusBarColor(
                    getResources().getColor(R.color.colorPrimaryDark));
        }

        // Before Honeycomb the compat call moves delete and copy into the overflow; newer versions
        // always show them as action buttons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete),
                    MenuItemCompat.SHOW_AS_ACTION_NEVER);
            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_copy),
                    MenuItemCompat.SHOW_AS_ACTION_NEVER);
        } else {
            menu.findItem(R.id.action_delete).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.action_copy).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            progress = new ProgressDialog(ReceivedFilesActivityNew.this);
            progress.setCancelable(false);
            progress.setTitle(getString(R.string.moving_backups));
            progress.setIndeterminate(true);
            progress.show();
            try {
                // get() waits for doInBackground to return, so the code below sees every deletion;
                // the dialog is dismissed only when the result is true.
                if (new DeleteFiles().execute().get()) {
                    progress.dismiss();
                    setNullToActionMode();
                    files.clear();
                    mAdapter.updateList(data);
                    // The remaining count is the intent's original fileCount minus all deletions
                    // so far, so 10 minus 3 gives a title with 7. At 0 the screen leaves through
                    // onBackPressed, which sends the result because files was just cleared.
                    int count = getIntent().getIntExtra("fileCount", 0) - deletedCount;
                    setTitle(getString(R.string.file_count, getIntent().getStringExtra("fileType"), count));
                    if (count == 0)
                        onBackPressed();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // Finishing the mode calls onDestroyActionMode, which clears any selection that is
            // left.
            mode.finish();
        } else if (item.getItemId() == R.id.action_copy) {
            // share finishes the activity itself, and the mode is closed as well.
            share();
            mode.finish();
        } else if (item.getItemId() == R.id.action_select_all) {
            // Only unselected items are added because add toggles; nothing changes unless the
            // action mode is active.
            for (List<MediaData> section : data) {
                for (int i = 0; i < section.size(); i++) {
                    MediaData m = section.get(i);
                    if (mActionMode != null && !isExist(m.getMediaPath()))
                        add(m.getMediaPath());
                }
            }

            mAdapter.notifyDataSetChanged();
            if (mActionMode != null)
                mActionMode.setTitle(String.valueOf(files.size()) + " selected");
        } else if (item.getItemId() == R.id.action_deselect_all) {
            // Calling the toggling add on selected items removes them, so this empties the
            // selection; the mode stays open and its title reads "0 selected".
            for (List<MediaData> section : data) {
                for (int i = 0; i < section.size(); i++) {
                    MediaData m = section.get(i);
                    if (mActionMode != null && isExist(m.getMediaPath()))
                        add(m.getMediaPath());
                }
            }

            mAdapter.notifyDataSetChanged();
            if (mActionMode != null)
                mActionMode.setTitle(String.valueOf(files.size()) + " selected");
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // This covers the user closing the mode with its own control: the selection is cleared and
        // the grid is redrawn without check marks.
        if (files.size() > 0)
            clearSelection();
    }

    private void setUI() {
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // A missing mediaType extra defaults to -1 and closes the screen at once; the title reuses
        // the caller's fileType and fileCount.
        mediaType = getIntent().getIntExtra("mediaType", -1);
        mediaDirectory = getIntent().getStringExtra("mediaDirectory");
        setTitle(getString(R.string.file_count, getIntent().getStringExtra("fileType"), getIntent().getIntExtra("fileCount", 0)));

        if (mediaType == -1)
            finish();
    }


    public ReceivedRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed so that the result with the deleted count is set.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doSearch() {
        showProgressDialog();
        list = (RecyclerView) findViewById(R.id.list);
        // Three columns; this subclass logs index errors during layout instead of throwing them.
        final GridLayoutManager manager = new WrapContentGridLayoutManager(this, 3);

        if (list != null) {
            list.setVisibility(View.VISIBLE);
            list.setLayoutManager(manager);
        }

        showProgressDialog();

        // A new fetch starts only when none exists or the last one has finished, so two loads
        // never run at once.
        if (apkfetch == null || apkfetch.getStatus() == AsyncTask.Status.FINISHED) {
            apkfetch = new FetchData(this, new FetchData.IProgressUpdateSearchNew() {
                @Override
                public void onUpdate(int updateInt, List<String> sectionHeaders, final List<List<MediaData>> data) {
                    // Runs when FetchData reports. data is stored even when it is empty, and a
                    // null or empty result only shows a toast and builds no adapter.
                    ReceivedFilesActivityNew.this.data = data;
                    hideProgressDialog();
                    if (data != null && data.size() != 0) {
                        mAdapter = new ReceivedRecyclerAdapter(ReceivedFilesActivityNew.this, sectionHeaders, data);
                        mAdapter.setOnItemClickListener(new ReceivedRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int sectionIndex, int positionInSection, int position, long id) {
                                List<MediaData> section = data.get(sectionIndex);
                                MediaData m = section.get(positionInSection);
                                System.out.println("ReceivedFilesActivityNew.onItemClick " + m.getMediaMimeType());

                                // While a selection is active a tap toggles the item. Otherwise a
                                // type-4 item launches its package if that package is installed,
                                // and every other item opens through FileUtils.openFile.
                                if (mActionMode != null) {
                                    onListItemSelect(m, v);
                                } else if (m.getMediaType() != 4)
                                    FileUtils.openFile(ReceivedFilesActivityNew.this, m.getMediaPath(), m.getMediaMimeType());
                                else if (isPackageInstalled(m.getAppPackage()))
                                    launchApplication(m.getAppPackage());
                                else
                                    FileUtils.openFile(ReceivedFilesActivityNew.this, m.getMediaPath(), m.getMediaMimeType());
                            }
                        });

                        mAdapter.setOnItemLongClickListener(new ReceivedRecyclerAdapter.OnItemLongClickListener() {
                            @Override
                            public void onItemClick(View v, int sectionIndex, int positionInSection, int position, long id) {
                                List<MediaData> section = data.get(sectionIndex);
                                MediaData m = section.get(positionInSection);
                                // A long press selects the item, which opens the action mode on
                                // the first selection.
                                onListItemSelect(m, v);
                            }
                        });

                        mAdapter.setLayoutManager(manager);
                        list.setAdapter(mAdapter);
                    } else
                        showToast(R.string.no_data);
                }

                @Override
                public void onUpdate(int updateInt, List<MediaData> arrayList, String currentImageUrl, List<MediaData> arrayListVideo) {
                }
            }, mediaType, mediaDirectory);

            // any process which includes extraction of data from file system must be done in a separate thread
            apkfetch.execute(FetchData.RECEIVED, mediaType);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that leaves the flag
     * false.
     */
    private boolean isPackageInstalled(String packagename) {
        boolean found_package = false;
        try {
            getPackageManager().getPackageInfo(packagename, 0);
            found_package = true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return found_package;
    }

    private void launchApplication(String packagename) {
        try {
            // Any exception from getting or starting the launch intent is ignored, so a failed
            // launch does nothing.
            Intent i = getPackageManager().getLaunchIntentForPackage(packagename);
            startActivity(i);
        } catch (Exception e) {

        }
    }

    private void share() {
        Intent intent = new Intent(this, SenderDeviceActivity.class);
        // The selected File list goes as the files_list extra. RESULT_OK with deletedCount is set
        // before finishing so the caller still subtracts earlier deletions.
        intent.putExtra("files_list", files);
        startActivity(intent);
        setResult(RESULT_OK, new Intent().putExtra("count", deletedCount).putExtra("mediaType", mediaType));
        finish();
    }

    private void showFileInfo(MediaData item) {
        // Builds a message with size, path and modification date separated by blank lines, and
        // shows it in a dialog titled with the file name.
        StringBuilder message = new StringBuilder();
        File file = new File(item.getMediaPath());
        CharSequence title = file.getName();

        message.append(getString(R.string.size_s, FileUtils.formatFileSize(file))).append("\n\n");
        message.append(getString(R.string.path_s, item.getMediaPath())).append("\n\n");
        message.append(getString(R.string.date_s, FileUtils.getDate(file.lastModified()))).append("\n");

        new AlertDialog.Builder(ReceivedFilesActivityNew.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void add(String f) {
        add(new File(f));
    }

    /**
     * This toggles: a present path is removed and an absent one is added; every selection change
     * goes through here.
     */
    public void add(File f) {
        if (files.contains(f))
            files.remove(f);
        else
            files.add(f);
    }

    public boolean isExist(File f) {
        return files.contains(f);
    }

    public boolean isExist(String f) {
        return isExist(new File(f));
    }

    /**
     * Grid manager that doSearch uses with three columns.
     */
    public class WrapContentGridLayoutManager extends GridLayoutManager {

        public WrapContentGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler,
                                     RecyclerView.State state) {
            // swallow IndexOutOfBoundsException thrown while laying out children
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
            }
        }
    }

    /**
     * Drops the mode reference, empties the selection and redraws so no item shows a check mark;
     * selection can only start from the adapter's listeners, so mAdapter is set whenever there is
     * something to clear.
     */
    private void clearSelection() {
        setNullToActionMode();
        files.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes every selected file on a background thread and removes each one from data and from
     * the adapter's headers; it returns true once the loop ends.
     */
    private class DeleteFiles extends AsyncTask<Void, String, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            for (File file : files) {
                // Read before deleting because a deleted file reports 0; the time is used to
                // rebuild the section header below.
                long lastModified = file.lastModified();
                if (file.delete()) {
                    // Walks the sections from last to first, so removing section i does not shift
                    // the indexes of sections still to be visited.
                    for (int i = data.size() - 1; i >= 0; i--) {
                        List<MediaData> section = data.get(i);
                        boolean held = false;
                        for (MediaData m : section) {
                            if (m.getMediaPath().equals(file.getAbsolutePath())) {
                                // The break right after the removal stops the for-each from
                                // iterating a list it has just changed.
                                section.remove(m);
                                // Asks the media scanner to rescan the deleted path.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(new File(m.getMediaPath())));
                                sendBroadcast(intent);
                                held = true;
                                break;
                            }
                        }

                        if (!held) {
                            continue;
                        }
                        // An emptied section is removed together with the header at the same
                        // index. Otherwise the header is rewritten as weekday, month, day and year
                        // plus the new size, so a section of 5 ends in "(4)" after one deletion.
                        if (section.size() == 0) {
                            data.remove(section);
                            mAdapter.getHeaders().remove(i);
                        } else {
                            List<String> headers = mAdapter.getHeaders();
                            SimpleDateFormat sdf = new SimpleDateFormat("EEEE  MMM dd, yyyy");
                            try {
                                Date date = sdf.parse(sdf.format(new Date(lastModified)));
                                headers.set(i, sdf.format(date) + "  (" + section.size() + ")");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Counted for every successful delete, even when no matching item was found in
                    // data.
                    deletedCount++;
                }
            }

            return true;
        }
    }

    /**
     * Adds a header banner rather than the large native view that the category screen uses.
     */
    private void doEngineWork() {
        if (Constants.IS_ADS_FILE) {
            aHandler = new AHandler();
            LinearLayout ads_layout = (LinearLayout) findViewById(R.id.adsbanner);
            if (FileUtils.isNetworkConnected(this)) {
                if (ads_layout != null) {
                    ads_layout.setVisibility(View.VISIBLE);
                    ads_layout.addView(aHandler.getBannerHeader(this));
                }
            }
        }
    }

    private void showFullAd() {
        // Skipped when ads are off, when offline, or when doEngineWork created no handler.
        if (Constants.IS_ADS_FILE && FileUtils.isNetworkConnected(this) && aHandler != null) {
            aHandler.showFullAds(this, false);
        }
    }
}
