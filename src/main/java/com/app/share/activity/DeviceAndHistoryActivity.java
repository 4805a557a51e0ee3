/*
 * Shows the list of devices the app has transferred with, plus the transfer history, in two tabs.
 * On create, and again on resume after a fragment reports a deletion, a background task reads the
 * stored history and sorts it newest first. It then stores the list in historyList and rebuilds
 * the UI through setUpUI. Layout choice and UI building go through overridable methods, so a
 * subclass can reuse the same load flow with a different screen.
 */
package com.app.share.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import app.adshandler.AHandler;

import com.app.share.fragments.DeviceHistoryFragment;
import com.app.share.models.TransferDataHistory;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.cytezo.shareall.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceAndHistoryActivity extends BaseActivity {
    

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    public List<TransferDataHistory> historyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before findViewById so a subclass can swap the layout; that layout must still
        // provide the toolbar and banner container used below.
        setContentViewData();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The list loads asynchronously. The pager is built only when loading finishes, in
        // updateHistory.
        loadDeviceList(true);

        LinearLayout linearLayout = (LinearLayout) findViewById(com.cytezo.shareall.R.id.adsBannerhistory);
        linearLayout.addView(new AHandler().getBannerHeader(this));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when a fragment set the static deletion flag. setUpUI clears it after the
        // reload.
        if(DeviceHistoryFragment.isDeleted){
            loadDeviceList(true);
        }
    }

    protected void setContentViewData(){
        setContentView(com.cytezo.shareall.R.layout.activity_device_and_history);
    }

    protected void setUpUI(){
        // Cleared here, on each rebuild, so onResume does not reload again for the same deletion.
        DeviceHistoryFragment.isDeleted=false;
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        int position = 0;
        // A non-null pager means this is a rebuild, so its current tab is saved before a new
        // adapter resets it to page 0.
        if (mViewPager != null) {
            position = mViewPager.getCurrentItem();
        }

        mViewPager = (ViewPager) findViewById(com.cytezo.shareall.R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        if (position != 0) {
            // If not first time of updating view pager
            mViewPager.setCurrentItem(position);
        }

        mTabLayout = (TabLayout) findViewById(com.cytezo.shareall.R.id.tabLayout);
        mTabLayout.setupWithViewPager(mViewPager);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            handled = true;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // page 0: device list, any other page: transfer history
            return DeviceHistoryFragment.newInstance(position == 0 ? DeviceHistoryFragment.ALL_DEVICE : DeviceHistoryFragment.ALL_TRANSFER);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String str = null;
            switch (position) {
                case 0:
                    str = "DEVICE";
                    break;
                case 1:
                    str = "HISTORY";
                    break;
            }
            return str;
        }
    }

    private void updateHistory(List<TransferDataHistory>transferDataHistories){
        // Kept in a public field so other components can read the latest sorted list.
        this.historyList = transferDataHistories;


        // The empty-history view is only hidden here, never shown again, so its initial visibility
        // in the layout decides the empty case.
        if(historyList != null && historyList.size()>0){
            View view = findViewById(com.cytezo.shareall.R.id.no_history);
            if(view!=null){
                view.setVisibility(View.GONE);
            }
        }
        setUpUI();

    }

    ///-------------------------load Device
    public void loadDeviceList(final boolean isFirstTime) {
        new AsyncTask<Context, Void, List<TransferDataHistory>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (isFirstTime) {
                    showProgressDialog();
                }
            }

            @Override
            protected List<TransferDataHistory> doInBackground(Context... params) {

                // The activity passed to executeOnExecutor arrives as params[0] and is the context
                // for reading preferences.
                final List<TransferDataHistory> transferDataHistories = Prefs.getDeviceTransferInfoList(params[0]);

                if (transferDataHistories != null)
                    Collections.sort(transferDataHistories, new Comparator<TransferDataHistory>() {
                        @Override
                        public int compare(TransferDataHistory lhs, TransferDataHistory rhs) {

                            // Compares rhs to lhs, so later dates come first. For dates on the 5th
                            // and the 3rd, the 5th's entry sorts before the 3rd's.
                            return (Utils.getDateFromString(rhs.getLastTransferDate())).compareTo(Utils.getDateFromString(lhs.getLastTransferDate()));
                        }
                    });

                return transferDataHistories;
            }

            @Override
            protected void onPostExecute(List<TransferDataHistory> transferDataHistories) {
                super.onPostExecute(transferDataHistories);
                hideProgressDialog();
                // Runs on the main thread. A null list from preferences still rebuilds the UI, and
                // the empty-history view is left as it was.
                updateHistory(transferDataHistories);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    public void addParticularDeviceHistory(String device_name) {
        // The detail screen reads the chosen device through the "device_name" extra.
        Intent intent = new Intent(this, DeviceDetailActivity.class);
        intent.putExtra("device_name", device_name);
        startActivity(intent);
    }
}
