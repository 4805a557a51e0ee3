package com.cytezo.shareall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.app.share.activity.BaseActivity;
import com.cytezo.shareall.R;
import com.cytezo.shareall.adapter.Pager;
import com.cytezo.shareall.fmanager.appsbackup.AppConstant;
import com.cytezo.shareall.fmanager.appsbackup.AppInfo;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;
import com.cytezo.shareall.fmanager.appsbackup.ArchivedAppsFragment;
import com.cytezo.shareall.fmanager.appsbackup.InstalledAppsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Apps backup screen: the Installed tab backs apps up to APK_PATH, the Archived tab restores,
 * shares and deletes the backups. Each tab's changes are handed to the other when it is shown.
 */
public class BackupActivity extends BaseActivity {

    public static final String EXTRA_NEW_BACKUP = "isNewBackup";
    public static String APK_PATH;
    public boolean isNewBackup;
    public boolean backupTaken;
    public List<AppInfo> lastBackupApps = new ArrayList<>();
    public boolean fileDeleted;
    public List<AppInfo> deletedApps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the tabs load, also when this screen is opened without MainActivity.
        APK_PATH = AppPreference.getInstance(this).getAppStorage();
        isNewBackup = getIntent().getBooleanExtra(EXTRA_NEW_BACKUP, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        final Pager pager = new Pager(getSupportFragmentManager());
        pager.add(new InstalledAppsFragment(), getString(R.string.frag_installed));
        pager.add(new ArchivedAppsFragment(), getString(R.string.frag_archived));
        viewPager.setAdapter(pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == AppConstant.FRAG_ARCHIVED && backupTaken) {
                    ArchivedAppsFragment archivedAppsFragment = (ArchivedAppsFragment) pager.getItem(position);
                    // A backup that the Archived tab already loaded from the folder is not added twice.
                    List<AppInfo> newApps = new ArrayList<>();
                    for (AppInfo appInfo : lastBackupApps) {
                        if (!isListed(archivedAppsFragment.archivedApps, appInfo.getPath()))
                            newApps.add(appInfo);
                    }
                    archivedAppsFragment.refresh(newApps);
                    lastBackupApps.clear();
                    backupTaken = false;
                } else if (position != AppConstant.FRAG_ARCHIVED && fileDeleted) {
                    ((InstalledAppsFragment) pager.getItem(position)).refresh(deletedApps);
                    deletedApps.clear();
                    fileDeleted = false;
                }
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    private static boolean isListed(List<AppInfo> apps, String path) {
        for (AppInfo appInfo : apps) {
            if (appInfo.getPath().equals(path))
                return true;
        }
        return false;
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
     * Shares the APK files at the given paths through a chooser.
     */
    public void MultiShare(List<String> paths, String subject) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths)
            uris.add(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path)));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/vnd.android.package-archive");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        if (subject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.option_share_apk)));
    }
}
