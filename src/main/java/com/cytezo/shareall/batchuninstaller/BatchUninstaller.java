package com.cytezo.shareall.batchuninstaller;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.share.activity.BaseActivity;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.appsbackup.AppCacheDBHelper;
import com.cytezo.shareall.fmanager.appsbackup.AppInfo;
import com.cytezo.shareall.fmanager.appsbackup.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the user apps with checkboxes and uninstalls the picked ones one after another through the
 * platform's uninstall dialog. An app that is gone afterwards leaves the list and is marked not
 * installed in the app cache.
 */
public class BatchUninstaller extends BaseActivity {

    private static final int REQUEST_UNINSTALL = 1;
    private ListView listView;
    private Button btn_uninstall;
    private TextView txt_nodata;
    private ArrayAdapter<AppInfo> adapter;
    private List<AppInfo> queue = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_uninstaller);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.list);
        btn_uninstall = (Button) findViewById(R.id.btn_uninstall);
        txt_nodata = (TextView) findViewById(R.id.txt_nodata);

        adapter = new ArrayAdapter<AppInfo>(this, android.R.layout.simple_list_item_multiple_choice) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                AppInfo appInfo = getItem(position);
                view.setText(appInfo.getAppName() + "\n" + Utility.formatSize(appInfo.getAppSize()));
                BitmapDrawable icon = new BitmapDrawable(getResources(), appInfo.getAppIconBitmap());
                int size = (int) (40 * getResources().getDisplayMetrics().density);
                icon.setBounds(0, 0, size, size);
                view.setCompoundDrawables(icon, null, null, null);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateButton();
            }
        });
        btn_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (checked.get(i))
                        queue.add(adapter.getItem(i));
                }
                listView.clearChoices();
                updateButton();
                uninstallNext();
            }
        });
        updateButton();
        new LoadUserApps().execute();
    }

    private void updateButton() {
        btn_uninstall.setText(getString(R.string.uninstall_n, listView.getCheckedItemCount()));
        btn_uninstall.setEnabled(listView.getCheckedItemCount() > 0);
    }

    private void uninstallNext() {
        if (queue.size() > 0) {
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + queue.get(0).getPackageName()));
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(intent, REQUEST_UNINSTALL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNINSTALL && queue.size() > 0) {
            // The package manager, not the result code, tells whether the app is gone.
            AppInfo appInfo = queue.remove(0);
            if (!Utility.isPackageInstalled(this, appInfo.getPackageName())) {
                AppCacheDBHelper.getInstance(this).updateAppInstallStatus(appInfo.getPackageName(), false);
                adapter.remove(appInfo);
                txt_nodata.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
            uninstallNext();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the installed user apps from the app cache, without this app, sorted by name.
     */
    private class LoadUserApps extends AsyncTask<Void, Void, List<AppInfo>> {

        @Override
        protected List<AppInfo> doInBackground(Void... params) {
            List<AppInfo> apps = new ArrayList<>();
            for (AppInfo appInfo : AppCacheDBHelper.getInstance(BatchUninstaller.this).fetchApps(false, true)) {
                if (!appInfo.getPackageName().equals(getPackageName()))
                    apps.add(appInfo);
            }
            Collections.sort(apps, new Comparator<AppInfo>() {
                public int compare(AppInfo object1, AppInfo object2) {
                    return object1.getAppName().compareTo(object2.getAppName());
                }
            });
            return apps;
        }

        @Override
        protected void onPostExecute(List<AppInfo> apps) {
            adapter.addAll(apps);
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            txt_nodata.setVisibility(apps.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
