/*
 * Shows a header with scan progress above an expandable list of junk groups. The list is filled
 * once JunkDataAPI reports the total size, and CleanTask runs when the clean button is tapped. The
 * adapter reads and changes mGroups directly: row taps flip mIsChecked and keep each group's
 * childSelected count in step, and CleanTask later reads those flags off the main thread. The
 * button is enabled in onDone, after the groups arrive, and disabled again on its first tap, so
 * only one clean runs.
 */
package com.cytezo.shareall.cleanexpert.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;

import app.campaign.FullAdsUtil;
import app.fcm.MapperUtils;

import com.app.share.activity.BaseActivity;
import com.cytezo.shareall.R;
import com.cytezo.shareall.cachecleaner.CleanerActivity;
import com.cytezo.shareall.cleanexpert.api.JunkDataAPI;
import com.cytezo.shareall.cleanexpert.model.JunkGroup;
import com.cytezo.shareall.cleanexpert.model.JunkInfo;
import com.cytezo.shareall.cleanexpert.ui.view.ListHeaderView;
import com.cytezo.shareall.cleanexpert.util.CleanUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Scans running apps, app caches and apk, tmp and log files into five groups, and cleans the
 * checked entries: processes are stopped, files deleted, and app caches handed to the cache
 * cleaner, which alone can clear them.
 */
public class JunkCleanActivity extends BaseActivity {
    private ListHeaderView mHeaderView;
    private Button btn_clean;
    private JunkAdapter mAdapter;
    /**
     * Holds the groups in GROUP_ constant order once loaded; it is empty until then, so the list
     * shows no rows during the scan.
     */
    private ArrayList<JunkGroup> mGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(getString(R.string.junk_clean_title));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ExpandableListView junkList = (ExpandableListView) findViewById(R.id.junk_list);
        mHeaderView = new ListHeaderView(this, junkList);
        junkList.addHeaderView(mHeaderView);
        mAdapter = new JunkAdapter();
        junkList.setAdapter(mAdapter);
        btn_clean = (Button) findViewById(R.id.btn_clean);
        btn_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays off from here on, because the activity finishes when the clean
                // ends.
                btn_clean.setEnabled(false);
                new CleanTask().execute();
            }
        });

        mHeaderView.mProgress.setText(getString(R.string.junk_scanning));
        // The header stays at 90 until onDone calls endProgress.
        mHeaderView.updateProgress(90);
        final JunkDataAPI junkDataAPI = new JunkDataAPI(this);
        junkDataAPI.getJunkSize(new JunkDataAPI.IJunkSizeListener() {
            @Override
            public void onDone(long size, String formatShortFileSize) {
                // Types run from 0 to 4, so each group's list position equals its type.
                for (int type = JunkGroup.GROUP_PROCESS; type <= JunkGroup.GROUP_LOG; type++) {
                    mGroups.add(junkDataAPI.getJunkGroup(type));
                }
                mAdapter.notifyDataSetChanged();
                mHeaderView.mSize.setText(formatShortFileSize);
                mHeaderView.mProgress.setText(getString(R.string.junk_found));
                mHeaderView.endProgress();
                btn_clean.setEnabled(true);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar behaves the same as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class JunkAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group must have a non-null children list, even when it holds no entries.
            return mGroups.get(groupPosition).mChildren.size();
        }

        @Override
        public JunkGroup getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public JunkInfo getChild(int groupPosition, int childPosition) {
            return mGroups.get(groupPosition).mChildren.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why hasStableIds reports false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final JunkGroup group = getGroup(groupPosition);
            // Checked when every entry is; a tap checks them all, or unchecks them all.
            final boolean checked = group.childSelected > 0 && group.childSelected == group.mChildren.size();
            return CleanUtil.bindItemView(convertView, parent, group.mName, group.mSize, checked, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (JunkInfo info : group.mChildren) {
                        info.mIsChecked = !checked;
                    }
                    group.childSelected = checked ? 0 : group.mChildren.size();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final JunkGroup group = getGroup(groupPosition);
            final JunkInfo info = getChild(groupPosition, childPosition);
            // Each row captures its own entry and group in the listener, so a recycled view acts
            // on the item it now shows.
            return CleanUtil.bindItemView(convertView, parent, info.mName, info.mSize, info.mIsChecked, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping one entry moves the count by one. With 2 of 3 checked, checking the
                    // third makes 3, and the group box turns checked on the refresh.
                    info.mIsChecked = !info.mIsChecked;
                    group.childSelected += info.mIsChecked ? 1 : -1;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Stops the checked processes and deletes the checked files, counting the bytes freed, then
     * hands the checked app caches to the cache cleaner and shows the result.
     */
    private class CleanTask extends AsyncTask<Void, Void, Long> {
        /**
         * Packages whose cache entry was checked; they are passed on to the cache cleaner, not
         * cleared here.
         */
        private ArrayList<String> mCachePackages = new ArrayList<>();

        @Override
        protected Long doInBackground(Void... params) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            long freed = 0;
            for (JunkGroup group : mGroups) {
                for (JunkInfo info : group.mChildren) {
                    if (!info.mIsChecked) {
                        continue;
                    }
                    if (group.junkGroupType == JunkGroup.GROUP_PROCESS) {
                        // The process's memory counts as freed as soon as the kill is requested,
                        // whatever the system then does.
                        am.killBackgroundProcesses(info.mPackageName);
                        freed += info.mSize;
                    } else if (group.junkGroupType == JunkGroup.GROUP_CACHE) {
                        // Caches add nothing to freed, since this task does not clear them.
                        mCachePackages.add(info.mPackageName);
                    } else if (new File(info.mPath).delete()) {
                        freed += info.mSize;
                    }
                }
            }
            return freed;
        }

        @Override
        protected void onPostExecute(Long freed) {
            // The cache cleaner starts only when at least one cache entry was checked.
            if (!mCachePackages.isEmpty()) {
                startActivity(new Intent(JunkCleanActivity.this, CleanerActivity.class).putStringArrayListExtra(CleanerActivity.EXTRA_PACKAGES, mCachePackages));
            }
            finish();
            // The message covers only stopped processes and deleted files; for example, 30 MB from
            // a process plus 10 MB of apks shows as about 40 MB freed.
            new FullAdsUtil().showFullAdsCustom(JunkCleanActivity.this, MapperUtils.KEY_JUNKFILE, getString(R.string.junk_cleaned), CleanUtil.formatShortFileSize(JunkCleanActivity.this, freed) + " " + getString(R.string.junk_freed), true);
        }
    }
}
