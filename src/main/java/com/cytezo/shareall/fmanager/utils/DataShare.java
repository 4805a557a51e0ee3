/*
 * Keeps one process-wide instance, created eagerly when the class loads, that holds at most one
 * media item or app record at a time.
 */
package com.cytezo.shareall.fmanager.utils;

import com.cytezo.shareall.fmanager.MediaData;
import com.cytezo.shareall.fmanager.appsbackup.AppInfo;

/**
 * Holds the item currently shown in the details screen; setting one clears the other.
 */
public class DataShare {
    private MediaData mediaData;
    private AppInfo appInfo;
    private static DataShare ourInstance = new DataShare();

    public static DataShare getInstance() {
        return ourInstance;
    }

    /**
     * The private constructor leaves getInstance as the only way to reach the shared instance.
     */
    private DataShare() {
    }

    public MediaData getMediaData() {
        return mediaData;
    }

    public void setMediaData(MediaData mediaData) {
        this.appInfo = null;
        this.mediaData = mediaData;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.mediaData = null;
        this.appInfo = appInfo;
    }
}
