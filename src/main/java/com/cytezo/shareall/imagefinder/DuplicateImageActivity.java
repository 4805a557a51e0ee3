/*
 * Finds duplicate images under the public DCIM directory with a background DuplicateImageFindTask,
 * shows each group it reports as a section of a three-column grid, and lets the user delete the
 * selected copies. onCreate builds the grid and starts the scan. The task's callbacks post section
 * additions and the final summary through runOnUiThread, so the adapter is only changed on the UI
 * thread. The two delete controls ask for confirmation and then run DeleteTask. That task deletes
 * files in the background, prunes the adapter on the UI thread, closes the screen and shows a
 * full-screen ad with the deleted count held in valueToBShown.
 */
package com.cytezo.shareall.imagefinder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.adshandler.AHandler;
import app.campaign.FullAdsUtil;
import app.fcm.MapperUtils;

import com.app.share.activity.BaseActivity;
import com.cytezo.shareall.R;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the scan's callback receiver, so the task reports straight into this screen.
 */
public class DuplicateImageActivity extends BaseActivity implements DuplicateImageFindTask.DuplicateFindCallback {
    private RecyclerView tabGrid;
    private CountSectionAdapter mAdapter;
    private TextView txt_message;
    private Button btn_clean;
    /**
     * Gets every section the scan reports, in arrival order, and is appended to only inside the
     * runOnUiThread block next to the adapter's own addSection.
     */
    private List<DuplicateImageFindTask.SectionItem> images = new ArrayList<>();
    private TextView txt_image_count;
    private TextView txt_total_size;
    private int imagesDeleted;
    private LinearLayout adsBannerPhoto;
    /**
     * Number of files really deleted, written by DeleteTask.doInBackground and read later by the
     * delayed runnable that builds the ad message.
     */
    int valueToBShown;
    /**
     * Kept so onDestroy can cancel a scan that is still running.
     */
    private DuplicateImageFindTask mDuplicateImageFindTask;

    private void initAds() {
        adsBannerPhoto = (LinearLayout) findViewById(R.id.adsBannerPhoto);
        adsBannerPhoto.addView(new AHandler().getBannerFooter(this));
    }

    /**
     * Empty state: the no-data text appears and the clean button is hidden, leaving nothing to
     * delete.
     */
    private void noData() {
        findViewById(R.id.txt_nodata).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_clean).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_images);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        toolbar.setTitle(getResources().getString(R.string.photo_cleaner_title));
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tabGrid = (RecyclerView) findViewById(R.id.junk_list);
        mAdapter = new CountSectionAdapter(DuplicateImageActivity.this);
        tabGrid.setAdapter(mAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // The sectioned lookup lets each section header take the full row while each image takes
        // one of the three columns.
        SectionedSpanSizeLookup lookup = new SectionedSpanSizeLookup(mAdapter, layoutManager);
        layoutManager.setSpanSizeLookup(lookup);

        tabGrid.setLayoutManager(layoutManager);
        // The column count here must match the 3 given to the GridLayoutManager, or spacing and
        // columns disagree.
        tabGrid.addItemDecoration(new GridSpacingItemDecoration(3, 10, false));
        tabGrid.setItemAnimator(new DefaultItemAnimator());
        // The scan starts before the text views below are looked up; they are touched only in the
        // finish callback, which goes through runOnUiThread.
        startDuplicateScan();
        Switch aSwitch = (Switch) findViewById(R.id.enable);
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch hands the choice to the adapter, which decides which images
                // of each group are marked.
                mAdapter.setAutoSelect(isChecked);
            }
        });
        txt_image_count = (TextView) findViewById(R.id.txt_image_count);
        txt_total_size = (TextView) findViewById(R.id.txt_total_size);
        txt_message = (TextView) findViewById(R.id.txt_message);
        btn_clean = (Button) findViewById(R.id.btn_clean);
        findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no selection a toast asks the user to pick images; any exception from
                    // the adapter or dialog is only logged, so a tap never crashes the screen.
                    if (mAdapter.getSelectedCount() > 0) {
                        showAlertDialog(mAdapter.getSelectedCount(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each confirmation starts a new DeleteTask, because an AsyncTask
                                // instance can run only once.
                                new DeleteTask().execute();

                            }
                        });

                    } else {
                        Toast.makeText(DuplicateImageActivity.this, getString(R.string.select_images), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Same confirm-then-delete flow as the delete icon, so both controls behave the same.
        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mAdapter.getSelectedCount() > 0) {
                        showAlertDialog(mAdapter.getSelectedCount(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DeleteTask().execute();

                            }
                        });

                    } else {
                        Toast.makeText(DuplicateImageActivity.this, getString(R.string.select_images), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        initAds();

    }


    /**
     * Refreshes the selection readouts from the adapter; with 4 images selected the button reads
     * the delete label followed by "(4)", and the size field shows their total size formatted by
     * StringUtils.
     */
    public void updateValues() {
        txt_image_count.setText(String.valueOf(mAdapter.getSelectedCount()));
        txt_total_size.setText(StringUtils.convertFileSize(mAdapter.getSelectedItemsSize()));
        btn_clean.setText(getResources().getString(R.string.delete) + "(" + String.valueOf(mAdapter.getSelectedCount()) + ")");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key, and the item is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A scan still running stops, so it reports nothing to this closed screen.
        if (mDuplicateImageFindTask != null)
            mDuplicateImageFindTask.cancel(true);
        // Clearing the recycled views and Picasso's cache frees the thumbnails held for this grid
        // once the screen is gone.
        if (tabGrid != null) {
            tabGrid.getRecycledViewPool().clear();
        }
        com.squareup.picasso.ClearCache.clearCache(com.squareup.picasso.Picasso.get());
    }

    private void startDuplicateScan() {
        mDuplicateImageFindTask = new DuplicateImageFindTask(this, this);
        // The thread-pool executor lets the scan run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        mDuplicateImageFindTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
    }

    @Override
    public void onDuplicateFindStart(String baseDir, int fileCount) {
        // Progress callbacks here only log; the screen shows its spinner until the finish
        // callback.
        System.out.println("MainActivity.onDuplicateFindStart " + baseDir + " " + fileCount);
    }

    @Override
    public void onDuplicateFindExecute(String matchFilePath, long matchFileSize) {
        System.out.println("MainActivity.onDuplicateFindExecute " + matchFilePath + " " + matchFileSize);


    }

    @Override
    public void onDuplicateFindProgressUpdate(double baseCompleteScore) {
        System.out.println("MainActivity.onDuplicateFindProgressUpdate " + baseCompleteScore);
    }

    @Override
    public void onDuplicateFindFinished(final int totalFileCount, final long totalFileSize) {
        System.out.println("MainActivity.onDuplicateFindFinished " + totalFileCount + " " + StringUtils.convertFileSize(totalFileSize).toString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With 120 files of 300 MB scanned, the message reads the count, the formatted
                // size in brackets, then the scanned label.
                txt_message.setText(String.valueOf(totalFileCount) + " (" + StringUtils.convertFileSize(totalFileSize) + ") " + getString(R.string.image_scanned));
                // Auto-select is switched on only once every section has arrived, so the adapter
                // marks images across all groups.
                mAdapter.setAutoSelect(true);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                // An empty adapter after the full scan means no duplicates were found.
                if (mAdapter.getItemCount() == 0) {
                    noData();
                }
            }
        });
    }

    @Override
    public void onDuplicateSectionFind(final DuplicateImageFindTask.SectionItem sectionItem) {
        System.out.println("MainActivity.onDuplicateSectionFind " + sectionItem.getHeader() + " " + sectionItem.getImages().size());
        // The section's images are sorted on the calling thread before the section reaches the UI,
        // so the adapter gets them already ordered; this needs the image type to be Comparable.
        Collections.sort(sectionItem.getImages());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                images.add(sectionItem);
                mAdapter.addSection(sectionItem);
            }
        });

    }

    /**
     * The dialog can't be dismissed by tapping outside it, so the user must pick delete or cancel;
     * delete runs the caller's listener.
     */
    public void showAlertDialog(int imageCount, DialogInterface.OnClickListener okButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.photo_delete) + " " + imageCount + " " + getString(R.string.delete_photos))
                .setCancelable(false)
                .setMessage(getString(R.string.delete_msg))
                .setPositiveButton(getString(R.string.photo_delete), okButtonClickListener)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                })
                .show();

    }

    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressBar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate, non-cancelable progress dialog keeps the user from acting while
            // files are deleted.
            progressBar = ProgressDialog.show(DuplicateImageActivity.this, "", getString(R.string.duplicate_deleting), true, false);
            progressBar.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the files are deleted off the UI thread, and only those deleted are counted.
            // The adapter's list changes in onPostExecute, back on the UI thread.
            valueToBShown = mAdapter.deleteAll();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Sections emptied by the deletion are dropped before the grid is told its data
            // changed.
            mAdapter.removeDeletedSections();
            mAdapter.notifyDataSetChanged();
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
            }
            // After a 450 ms pause the screen closes and a full-screen ad reports the result; with
            // 3 files deleted its message reads "3 " followed by the cleaned-photos label.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                    System.out.println("DeleteTask.run " + valueToBShown);
                    new FullAdsUtil().showFullAdsCustom(DuplicateImageActivity.this, MapperUtils.KEY_JUNKPHOTO, getString(R.string.duplicate_photo_cleaned), valueToBShown + " " + getString(R.string.duplicate_photo_cleaned_photos), true);
                }
            }, 450);

        }
    }
}
