/*
 * Groups boolean flags, one per media category, all declared final and set to false, so none can
 * change at runtime.
 */
package com.cytezo.shareall.fmanager.utils;

public class CacheUtils {

    public static final boolean FOLDER_IMAGES = false;
    public static final boolean FOLDER_VIDEOS = false;
    public static final boolean GALLERY_IMAGES = false;
    public static final boolean GALLERY_VIDEOS = false;
    public static final boolean MUSIC = false;
    public static final boolean DOCS = false;
    public static final boolean RECEIVED = false;
    public static final boolean SEARCH = false;

}
