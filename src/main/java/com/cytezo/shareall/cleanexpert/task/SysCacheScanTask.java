/*
 * Walks every installed app and reads its cache size through getCacheSize, listing and publishing
 * only apps whose size is above zero. On Android 8 and later the size comes straight from storage
 * stats. Before that the package manager answers on a callback, so the scan thread blocks on a
 * latch until the answer arrives or five seconds pass.
 */
package com.cytezo.shareall.cleanexpert.task;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;

import com.cytezo.shareall.ShareAllApplication;
import com.cytezo.shareall.cleanexpert.callback.IScanCallback;
import com.cytezo.shareall.cleanexpert.model.JunkInfo;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lists the installed apps whose cache holds anything, each with its cache size. From Android 8
 * the sizes of other apps need usage access; apps that cannot be read are skipped.
 */
public class SysCacheScanTask extends ScanTask {

    public SysCacheScanTask(IScanCallback callback) {
        super(callback);
    }

    @Override
    protected ArrayList<JunkInfo> doInBackground(Void... params) {
        Context context = ShareAllApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        ArrayList<JunkInfo> list = new ArrayList<>();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            JunkInfo info = new JunkInfo();
            info.mPackageName = app.packageName;
            info.mName = app.loadLabel(pm).toString();
            try {
                info.mSize = getCacheSize(context, app.packageName);
            } catch (Exception e) {
                continue;
            }
            if (info.mSize > 0) {
                list.add(info);
                publishProgress(info);
            }
        }
        return list;
    }

    private long getCacheSize(Context context, String packageName) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager manager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            // The stats are those of the current user on the default internal volume.
            return manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle()).getCacheBytes();
        }
        // A one-element array lets the callback write the result that the enclosing method
        // returns.
        final long[] size = new long[1];
        final CountDownLatch latch = new CountDownLatch(1);
        context.getPackageManager().getPackageSizeInfo(packageName, new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                if (succeeded) {
                    // Internal and external cache are summed; on failure the size stays 0, so the
                    // app is left out of the list.
                    size[0] = stats.cacheSize + stats.externalCacheSize;
                }
                latch.countDown();
            }
        });
        // On timeout the wait ends and 0 is returned, so an app that answers late is left out.
        latch.await(5, TimeUnit.SECONDS);
        return size[0];
    }
}
