/*
 * Scans app caches with JunkDataAPI, lists them with checkboxes and clears the checked ones
 * through a queue of package names. clean() fills the queue, and clearNext() takes one name per
 * call and opens its settings page. Each return to the activity calls clearNext() again until the
 * queue is empty, and then a rescan reports how much was freed. If the accessibility service is
 * off, the accessibility settings open instead, and the service's broadcast starts the queue
 * later. A package list passed in the intent is checked and cleaned straight after the first scan.
 */
package com.cytezo.shareall.cachecleaner;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.campaign.FullAdsUtil;
import app.fcm.MapperUtils;

import com.app.share.activity.BaseActivity;
import com.cytezo.shareall.R;
import com.cytezo.shareall.cleanexpert.GlobalAccessService;
import com.cytezo.shareall.cleanexpert.api.JunkDataAPI;
import com.cytezo.shareall.cleanexpert.model.JunkGroup;
import com.cytezo.shareall.cleanexpert.model.JunkInfo;
import com.cytezo.shareall.cleanexpert.util.CleanUtil;

import java.util.ArrayList;

/**
 * Lists the apps with their cache sizes and clears the checked ones. Only the system may clear
 * another app's cache, so each app's settings page is opened in turn together with the
 * clear_cache_m toast, on which GlobalAccessService taps Storage and Clear Cache there.
 */
public class CleanerActivity extends BaseActivity {
    /**
     * Packages whose caches are to be cleared at once, as the junk screen hands them on.
     */
    public static final String EXTRA_PACKAGES = "packages";
    private TextView txt_total_size;
    private CacheAdapter mAdapter;
    private ArrayList<JunkInfo> mCaches = new ArrayList<>();
    /**
     * Package names still to be cleared, in list order; clearNext removes them from the front one
     * at a time.
     */
    private ArrayList<String> mPending = new ArrayList<>();
    /**
     * Set while a settings page is open for a queued app, so onResume knows to continue the queue;
     * false once the queue runs out.
     */
    private boolean mClearing;
    private long mTotalSize;
    /**
     * mTotalSize as it was when a cleaning run started, or -1 when no run is waiting for its
     * result.
     */
    private long mTotalBeforeClean = -1;

    /**
     * GlobalAccessService sends this once it is turned on; the clearing waits for it.
     */
    private BroadcastReceiver mServiceConnected = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips when a step is already under way, since onResume moves the queue on then. Also
            // skips when clean() queued nothing, so a stray signal starts no run.
            if (!mClearing && !mPending.isEmpty()) {
                clearNext();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(getString(R.string.cache_cleaner_title));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        txt_total_size = (TextView) findViewById(R.id.total_size);
        mAdapter = new CacheAdapter();
        ((ListView) findViewById(R.id.junk_list)).setAdapter(mAdapter);
        findViewById(R.id.btn_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
            }
        });
        // Registered for the activity's whole life, until onDestroy, so the signal still arrives
        // while the accessibility settings are in front.
        registerReceiver(mServiceConnected, new IntentFilter("com.quantum.settings.junk_clean.action"));
        scan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from an app's settings page: on to the next app, or rescan once all are done.
        if (mClearing) {
            clearNext();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mServiceConnected);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void scan() {
        txt_total_size.setText(getString(R.string.junk_scanning));
        final JunkDataAPI junkDataAPI = new JunkDataAPI(this);
        junkDataAPI.getCacheSize(new JunkDataAPI.ICacheSizeListener() {
            @Override
            public void onDone(long size, String formatShortFileSize) {
                // Replaces the list with the cache group's entries; the adapter reads mCaches anew
                // on every call, so the notify below is enough.
                mCaches = junkDataAPI.getJunkGroup(JunkGroup.GROUP_CACHE).mChildren;
                mTotalSize = size;
                mAdapter.notifyDataSetChanged();
                txt_total_size.setText(getString(R.string.cache_total, formatShortFileSize));
                // Only a rescan that ends a cleaning run passes here. Example: 50 MB before and 12
                // MB now report 38 MB freed; max keeps the figure at 0 if caches grew meanwhile.
                if (mTotalBeforeClean >= 0) {
                    long freed = Math.max(0, mTotalBeforeClean - size);
                    // Reset so a later plain rescan shows no result screen.
                    mTotalBeforeClean = -1;
                    new FullAdsUtil().showFullAdsCustom(CleanerActivity.this, MapperUtils.KEY_CACHE_CLEANER, getString(R.string.cache_cleaned), CleanUtil.formatShortFileSize(CleanerActivity.this, freed) + " " + getString(R.string.junk_freed), true);
                }
                ArrayList<String> packages = getIntent().getStringArrayListExtra(EXTRA_PACKAGES);
                if (packages != null) {
                    // Without this, the rescan that ends the run would check and clean the same
                    // packages again, over and over.
                    getIntent().removeExtra(EXTRA_PACKAGES);
                    for (JunkInfo info : mCaches) {
                        // Entries not named in the list are unchecked, overriding the default that
                        // every entry starts checked.
                        info.mIsChecked = packages.contains(info.mPackageName);
                    }
                    clean();
                }
            }
        });
    }

    private void clean() {
        mPending.clear();
        for (JunkInfo info : mCaches) {
            if (info.mIsChecked) {
                mPending.add(info.mPackageName);
            }
        }
        // With nothing checked, no run starts and mTotalBeforeClean stays -1.
        if (mPending.isEmpty()) {
            Toast.makeText(this, getString(R.string.junk_select), Toast.LENGTH_SHORT).show();
            return;
        }
        mTotalBeforeClean = mTotalSize;
        if (isAccessServiceEnabled()) {
            clearNext();
        } else {
            // The queue stays filled but idle; mServiceConnected starts it once the service
            // reports in.
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            Toast.makeText(this, getString(R.string.cache_enable_access), Toast.LENGTH_LONG).show();
        }
    }

    private boolean isAccessServiceEnabled() {
        // Colon-separated flattened component names, or null when no service is enabled.
        String services = Settings.Secure.getString(getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        ComponentName service = new ComponentName(this, GlobalAccessService.class);
        if (services != null) {
            for (String name : services.split(":")) {
                // Comparing parsed ComponentNames rather than raw strings matches both the short
                // ".Class" form and the full class name.
                if (service.equals(ComponentName.unflattenFromString(name))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the next pending app's settings page with the toast GlobalAccessService acts on, or
     * rescans when none is left.
     */
    private void clearNext() {
        // Example with apps A and B queued: the first call opens A; on return, onResume opens B;
        // on the next return the queue is empty, mClearing turns false and the rescan reports the
        // result.
        mClearing = !mPending.isEmpty();
        if (!mClearing) {
            scan();
            return;
        }
        // remove(0) takes the apps in list order.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mPending.remove(0))));
        Toast.makeText(this, getString(R.string.clear_cache_m), Toast.LENGTH_LONG).show();
    }

    private class CacheAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on every call, so the list that scan() swaps in is picked up.
            return mCaches.size();
        }

        @Override
        public JunkInfo getItem(int position) {
            return mCaches.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final JunkInfo info = getItem(position);
            return CleanUtil.bindItemView(convertView, parent, info.mName, info.mSize, info.mIsChecked, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the model flag flips; clean() reads it to build the queue.
                    info.mIsChecked = !info.mIsChecked;
                }
            });
        }
    }
}
