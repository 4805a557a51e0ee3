/*
 * Column lists for MediaStore queries on audio, images, video and generic files, held in static
 * arrays. A cursor built from one of them returns its columns in array order, so index-based reads
 * depend on these positions. The arrays are public and not final, so a change made by one caller
 * is seen by every later query that uses them.
 */
package com.cytezo.shareall.fmanager;

import android.provider.MediaStore;

public abstract class DataManager {
    // Query project for media select
    public static String[] projectionAudio = {MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.ALBUM_ID};

    /**
     * Ten columns; BUCKET_ID at index 6 and BUCKET_DISPLAY_NAME at index 9 let rows be grouped by
     * folder.
     */
    public static String[] projectionImage = {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    /**
     * Twelve entries, with DATA listed twice, at index 1 and index 8, so positional reads past
     * index 7 must count both.
     */
    public static String[] projectionVideo = {MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

    /**
     * Unlike the other three lists, this one has no _ID column, so rows queried with it carry no
     * id.
     */
    public static String[] projectionFiles = {MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.SIZE};
}
