/*
 * Keeps one app-wide list of MediaData entries built from AppInfo records, each marked as an APK
 * with the APK MIME type. setAppList replaces the previous contents. An app is kept only if the
 * package manager can resolve its package name, so packages it cannot find are dropped.
 * getInstalledApps returns the held list itself, not a copy, so a later setAppList changes what
 * earlier callers see.
 */
package com.cytezo.shareall.fmanager.appsbackup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cytezo.shareall.fmanager.MediaConstants;
import com.cytezo.shareall.fmanager.MediaData;

import java.util.ArrayList;
import java.util.List;

public class AppsList {

    private static final AppsList ourInstance = new AppsList();
    private List<MediaData> list = new ArrayList<>();

    public static AppsList getInstance() {
        return ourInstance;
    }

    private AppsList()
    {
    }

    public void setAppList(Context mContext, List<AppInfo> apps)
    {
        // Empties the list first, so each call rebuilds it from the given apps alone.
        list.clear();
        MediaData data;
        for (AppInfo appInfo :   apps )    {
            data = new MediaData();
            data.setMediaType(MediaConstants.MEDIA_APK);
            data.setMediaTitle(appInfo.getAppName());
            data.setMediaPath(appInfo.getPath());
            data.setMediaMimeType("application/vnd.android.package-archive");
            data.setMediaSize(appInfo.getAppSize());
            data.setDateAdded(appInfo.getAppInstalledDate());

            // If the lookup throws, ai stays null and the entry is skipped below.
            ApplicationInfo ai=null;
            try {
                ai = mContext.getPackageManager().getApplicationInfo(appInfo.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }catch (Exception ex){
            }

            if(ai != null){
                data.setAppPackage(appInfo.getPackageName());
                data.setApplicationInfo(ai);
                list.add(data);
            }
        }
    }

    /**
     * Returns the live internal list, which setAppList clears and refills.
     */
    public List<MediaData> getInstalledApps()
    {
        return list;
    }
}
