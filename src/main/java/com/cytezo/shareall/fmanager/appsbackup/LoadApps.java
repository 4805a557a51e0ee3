package com.cytezo.shareall.fmanager.appsbackup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the app cache in line with the installed packages. A package already cached as installed
 * with the same version is left alone, so running it again adds no rows. A package that is gone
 * keeps its rows, marked not installed, so its archives still show.
 */
public class LoadApps extends AsyncTask<Void, Void, Void> {

    private Context context;

    public LoadApps(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        PackageManager pm = context.getPackageManager();
        AppCacheDBHelper dbHelper = AppCacheDBHelper.getInstance(context);
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        List<String> installed = new ArrayList<>();
        for (PackageInfo pi : packages) {
            installed.add(pi.packageName);
            // Only the package and version are needed to look the row up; the icon and the rest
            // are read only for a row that is written.
            AppInfo appInfo = new AppInfo(pi.packageName);
            appInfo.setAppVersion(pi.versionCode);
            if (!dbHelper.isApkInstalled(appInfo)) {
                // A new version replaces the installed row of the old one.
                dbHelper.removeApp(pi.packageName);
                dbHelper.addPackageInfo(pi);
            }
        }
        for (AppInfo appInfo : dbHelper.fetchAppList(true)) {
            if (!installed.contains(appInfo.getPackageName()))
                dbHelper.updateAppInstallStatus(appInfo.getPackageName(), false);
        }
        AppPreference.getInstance(context).setAppCount(packages.size());
        AppPreference.getInstance(context).setfetchInfo(true);
        return null;
    }
}
