/*
 * Serializable value holder for one media item or app, with a type code, id, MIME type, title,
 * path, size, dates, duration and a selection status. It is filled entirely through setters, which
 * store what they are given without checks, so nulls and any numbers pass through. No
 * serialVersionUID is declared, so the serialized form's id is computed from the class shape, and
 * adding or removing fields makes instances written earlier unreadable. Java serialization of an
 * instance succeeds only while applicationInfo is null, since ApplicationInfo is not Serializable.
 * toString lists most fields but leaves out appPackage and applicationInfo.
 */
package com.cytezo.shareall.fmanager;

import android.content.pm.ApplicationInfo;

import java.io.Serializable;

public class MediaData implements Serializable {
    /**
     * An int type code; nothing here limits its value to a set range.
     */
    private int mediaType;
    private long mediaId;
    private String mediaMimeType;
    private String mediaTitle;
    /**
     * Public as well as wrapped by a getter and setter, so code can read or change the path
     * directly without going through setMediaPath.
     */
    public String mediaPath;
    private String appPackage;
    private String artistName;
    private String mediaCoverPath;
    private long mediaSize;
    private long dateAdded;
    private long dateModified;
    private long duration;
    private String displayName;
    /**
     * Selection flag, false by default; its getter is named getStatus rather than isStatus.
     */
    private boolean status;
    /**
     * Must stay null for any instance that goes through Java serialization, because this type does
     * not implement Serializable.
     */
    private ApplicationInfo applicationInfo;

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public String getMediaCoverPath() {
        return mediaCoverPath;
    }

    public void setMediaCoverPath(String mediaCoverPath) {
        this.mediaCoverPath = mediaCoverPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int media_type) {
        this.mediaType = media_type;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaMimeType() {
        return mediaMimeType;
    }

    public void setMediaMimeType(String mediaMimeType) {
        this.mediaMimeType = mediaMimeType;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public void setMediaTitle(String media_name) {
        this.mediaTitle = media_name;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String media_path) {
        this.mediaPath = media_path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public long getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The output includes status, type, id, MIME type, title, path, artist, cover path, size,
     * dates, duration and display name, but not appPackage or applicationInfo.
     */
    @Override
    public String toString() {
        return "status : " + status + ",mediaType : " + mediaType + ",mediaId : " + mediaId + ",mediaMimeType : "
                + mediaMimeType + ",mediaTitle : " + mediaTitle + ",mediaPath : " + mediaPath + ",artistName : "
                + artistName + ",mediaCoverPath : " + mediaCoverPath + ",mediaSize : " + mediaSize + ",dateAdded : "
                + dateAdded + ",dateModified : " + dateModified + ",duration : " + duration + ",displayName : "
                + displayName;
    }
}
