package com.cytezo.shareall.fmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.cytezo.shareall.fmanager.appsbackup.AppCacheDBHelper;
import com.cytezo.shareall.fmanager.appsbackup.AppInfo;
import com.cytezo.shareall.fmanager.appsbackup.AppsList;
import com.cytezo.shareall.fmanager.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the media, documents, apps, received files or storage figures that one request code asks
 * for, off the main thread, and hands them to the listener once, on the main thread. The request
 * codes are not MediaConstants types: 1 images, 15 images of imageBucketName, 2 audio, 3 videos,
 * 16 videos of videoBucketName, 4 installed apps into AppsList, 6 text files, 7 word and text
 * documents, 8 PDFs, 10 other office documents, 12 internal storage, 13 removable storage, 1001
 * search by name, 1003 received files of one folder. Lists given to the listener are never null.
 */
public class FetchData extends AsyncTask<Integer, Void, Void> {

    public static final int IMAGES = 1, AUDIO = 2, VIDEOS = 3, APPS = 4, TEXT = 6, DOC_TEXT = 7, PDF = 8,
            OFFICE = 10, INTERNAL_STORAGE = 12, EXTERNAL_STORAGE = 13, IMAGE_BUCKET = 15, VIDEO_BUCKET = 16,
            SEARCH = 1001, RECEIVED = 1003;

    /**
     * Bucket (folder) display names for codes 15 and 16, set by ImagesFragment and VideosFragment
     * before they start the fetch.
     */
    public static String imageBucketName, videoBucketName;

    private static final String[] EXT_TEXT = {"txt"};
    private static final String[] EXT_DOC_TEXT = {"doc", "docx", "txt", "rtf"};
    private static final String[] EXT_PDF = {"pdf"};
    private static final String[] EXT_OFFICE = {"odt", "ods", "odp", "ppt", "pptx", "xls", "xlsx"};

    private Context mContext;
    private IProgressUpdate listener;
    private String query;
    private boolean withApps;
    private String mediaDirectory;

    private int requestCode;
    private List<MediaData> list = new ArrayList<>();
    private String text;
    private List<String> headers;
    private List<List<MediaData>> sections;

    public FetchData(Context context, IProgressUpdate listener) {
        mContext = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Search by name (code 1001); apps are searched too when withApps is set.
     */
    public FetchData(Context context, IProgressUpdateSearchNew listener, String query, boolean withApps) {
        this(context, listener);
        this.query = query;
        this.withApps = withApps;
    }

    /**
     * Received files (code 1003) of the SHAREall folder mediaDirectory. Each item's type comes from
     * its extension, since the Documents and Other folders hold mixed types; mediaType is the
     * folder's MediaConstants type.
     */
    public FetchData(Context context, IProgressUpdateSearchNew listener, int mediaType, String mediaDirectory) {
        this(context, listener);
        this.mediaDirectory = mediaDirectory;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        requestCode = params[0];
        switch (requestCode) {
            case IMAGES:
            case IMAGE_BUCKET:
                list = queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, DataManager.projectionImage,
                        MediaConstants.MEDIA_IMAGE, bucketSelection(requestCode == IMAGE_BUCKET, imageBucketName));
                break;
            case VIDEOS:
            case VIDEO_BUCKET:
                list = queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DataManager.projectionVideo,
                        MediaConstants.MEDIA_VIDEO, bucketSelection(requestCode == VIDEO_BUCKET, videoBucketName));
                break;
            case AUDIO:
                list = queryMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DataManager.projectionAudio,
                        MediaConstants.MEDIA_AUDIO, null);
                break;
            case APPS:
                loadApps();
                list = new ArrayList<>(AppsList.getInstance().getInstalledApps());
                break;
            case TEXT:
                list = queryFiles(EXT_TEXT, null);
                break;
            case DOC_TEXT:
                list = queryFiles(EXT_DOC_TEXT, null);
                break;
            case PDF:
                list = queryFiles(EXT_PDF, null);
                break;
            case OFFICE:
                list = queryFiles(EXT_OFFICE, null);
                break;
            case INTERNAL_STORAGE:
                text = storageText(Environment.getDataDirectory());
                break;
            case EXTERNAL_STORAGE:
                File sdCard = removableStorage();
                if (sdCard != null)
                    text = sdCard.getAbsolutePath() + "@" + storageText(sdCard);
                break;
            case SEARCH:
                search();
                break;
            case RECEIVED:
                received();
                break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (sections != null && listener instanceof IProgressUpdateSearchNew)
            ((IProgressUpdateSearchNew) listener).onUpdate(requestCode, headers, sections);
        else if (listener != null)
            listener.onUpdate(requestCode, list, text, new ArrayList<MediaData>());
    }

    private String[] bucketSelection(boolean bucket, String bucketName) {
        if (!bucket)
            return null;
        return new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", bucketName == null ? "" : bucketName};
    }

    /**
     * Files of the MediaStore files table whose name ends with one of the extensions. nameLike,
     * when given, also restricts the display name.
     */
    private List<MediaData> queryFiles(String[] extensions, String nameLike) {
        StringBuilder selection = new StringBuilder("(");
        List<String> args = new ArrayList<>();
        for (String extension : extensions) {
            if (args.size() > 0)
                selection.append(" OR ");
            selection.append(MediaStore.Files.FileColumns.DATA + " LIKE ?");
            args.add("%." + extension);
        }
        selection.append(")");
        if (nameLike != null) {
            selection.append(" AND " + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?");
            args.add(nameLike);
        }
        args.add(0, selection.toString());
        return queryMedia(MediaStore.Files.getContentUri("external"), DataManager.projectionFiles, 0,
                args.toArray(new String[args.size()]));
    }

    /**
     * Reads one MediaStore table, newest first. selection is null, or the clause followed by its
     * arguments. A mediaType of 0 takes each file's type from its extension. MediaStore dates are
     * seconds; items carry milliseconds.
     */
    private List<MediaData> queryMedia(Uri uri, String[] projection, int mediaType, String[] selection) {
        List<MediaData> result = new ArrayList<>();
        Map<Long, String> albumArt = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, projection,
                    selection == null ? null : selection[0],
                    selection == null ? null : Arrays.copyOfRange(selection, 1, selection.length),
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            if (cursor == null)
                return result;
            while (cursor.moveToNext()) {
                MediaData data = new MediaData();
                String path = string(cursor, MediaStore.MediaColumns.DATA);
                if (path == null)
                    continue;
                data.setMediaPath(path);
                data.setMediaType(mediaType != 0 ? mediaType : FileUtils.getMediaType(new File(path)));
                data.setMediaId(number(cursor, MediaStore.MediaColumns._ID));
                data.setDisplayName(string(cursor, MediaStore.MediaColumns.DISPLAY_NAME));
                String title = string(cursor, MediaStore.MediaColumns.TITLE);
                if (title == null)
                    title = data.getDisplayName() != null ? data.getDisplayName() : new File(path).getName();
                data.setMediaTitle(title);
                String mimeType = string(cursor, MediaStore.MediaColumns.MIME_TYPE);
                data.setMediaMimeType(mimeType != null ? mimeType : FileUtils.getMimeType(new File(path)));
                data.setMediaSize(number(cursor, MediaStore.MediaColumns.SIZE));
                data.setDateAdded(number(cursor, MediaStore.MediaColumns.DATE_ADDED) * 1000L);
                data.setDateModified(number(cursor, MediaStore.MediaColumns.DATE_MODIFIED) * 1000L);
                data.setDuration(number(cursor, MediaStore.Video.VideoColumns.DURATION));
                data.setArtistName(string(cursor, MediaStore.Audio.AudioColumns.ARTIST));
                if (cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID) >= 0) {
                    long albumId = number(cursor, MediaStore.Audio.AudioColumns.ALBUM_ID);
                    if (!albumArt.containsKey(albumId))
                        albumArt.put(albumId, albumArt(albumId));
                    data.setMediaCoverPath(albumArt.get(albumId));
                }
                result.add(data);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Path of the album's cover image, or null when MediaStore has none.
     */
    private String albumArt(long albumId) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + " = ?",
                    new String[]{String.valueOf(albumId)}, null);
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(0);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    /**
     * Fills AppsList with the user apps of the app cache that LoadApps keeps, sorted by name as the
     * Apps tab sorts them.
     */
    private void loadApps() {
        List<AppInfo> apps = AppCacheDBHelper.getInstance(mContext).fetchApps(false, true);
        Collections.sort(apps, new Comparator<AppInfo>() {
            public int compare(AppInfo object1, AppInfo object2) {
                return object1.getAppName().compareTo(object2.getAppName());
            }
        });
        AppsList.getInstance().setAppList(mContext, apps);
    }

    /**
     * "used / total#percent used" for the file system holding path.
     */
    private static String storageText(File path) {
        StatFs stat = new StatFs(path.getAbsolutePath());
        long total = (long) stat.getBlockSize() * stat.getBlockCount();
        long used = total - (long) stat.getBlockSize() * stat.getAvailableBlocks();
        int percent = total == 0 ? 0 : (int) (used * 100 / total);
        return FileUtils.formatFileSize(used) + " / " + FileUtils.formatFileSize(total) + "#" + percent;
    }

    /**
     * Root of the first mounted removable storage, or null when there is none. Before Android 11
     * volumes show no folder, so the root is taken from the app's files folder on the first
     * secondary storage.
     */
    private File removableStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageManager manager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : manager.getStorageVolumes())
                if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState()) && volume.getDirectory() != null)
                    return volume.getDirectory();
            return null;
        }
        File[] dirs = ContextCompat.getExternalFilesDirs(mContext, null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null)
                continue;
            String path = dirs[i].getAbsolutePath();
            int android = path.indexOf("/Android/");
            return new File(android < 0 ? path : path.substring(0, android));
        }
        return null;
    }

    /**
     * Images, videos, audio, documents and, with withApps, installed apps whose name contains the
     * query, grouped by the month they were added, newest first.
     */
    private void search() {
        String like = "%" + query + "%";
        String nameLike = MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?";
        List<MediaData> found = new ArrayList<>();
        found.addAll(queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, DataManager.projectionImage,
                MediaConstants.MEDIA_IMAGE, new String[]{nameLike, like}));
        found.addAll(queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DataManager.projectionVideo,
                MediaConstants.MEDIA_VIDEO, new String[]{nameLike, like}));
        found.addAll(queryMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DataManager.projectionAudio,
                MediaConstants.MEDIA_AUDIO, new String[]{nameLike, like}));
        found.addAll(queryFiles(EXT_DOC_TEXT, like));
        found.addAll(queryFiles(EXT_PDF, like));
        found.addAll(queryFiles(EXT_OFFICE, like));
        if (withApps) {
            if (AppsList.getInstance().getInstalledApps().isEmpty())
                loadApps();
            String lower = query.toLowerCase(Locale.getDefault());
            for (MediaData app : new ArrayList<>(AppsList.getInstance().getInstalledApps()))
                if (app.getMediaTitle() != null && app.getMediaTitle().toLowerCase(Locale.getDefault()).contains(lower))
                    found.add(app);
        }
        group(found, new SimpleDateFormat("MMMM yyyy", Locale.getDefault()), false);
    }

    /**
     * The files of SHAREall/mediaDirectory, grouped by the day they were last modified, newest
     * first, under headers "EEEE  MMM dd, yyyy  (count)".
     */
    private void received() {
        List<MediaData> found = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory(),
                FileUtils.folders + File.separator + mediaDirectory).listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile())
                    continue;
                MediaData data = new MediaData();
                data.setMediaPath(file.getAbsolutePath());
                data.setMediaTitle(file.getName());
                data.setDisplayName(file.getName());
                data.setMediaType(FileUtils.getMediaType(file));
                data.setMediaMimeType(FileUtils.getMimeType(file));
                data.setMediaSize(file.length());
                data.setDateAdded(file.lastModified());
                data.setDateModified(file.lastModified());
                if (data.getMediaType() == MediaConstants.MEDIA_APK) {
                    PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
                    if (info != null)
                        data.setAppPackage(info.packageName);
                } else if (data.getMediaType() == MediaConstants.MEDIA_VIDEO || data.getMediaType() == MediaConstants.MEDIA_AUDIO) {
                    data.setDuration(duration(file));
                }
                found.add(data);
            }
        }
        group(found, new SimpleDateFormat("EEEE  MMM dd, yyyy"), true);
    }

    /**
     * Play time in milliseconds read from the file, or 0 when it can't be read.
     */
    private static long duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sorts items newest first and splits them into sections by the formatted date, filling the
     * parallel headers and sections lists. With count, each header ends in "  (n)".
     */
    private void group(List<MediaData> items, SimpleDateFormat format, boolean count) {
        Collections.sort(items, new Comparator<MediaData>() {
            public int compare(MediaData object1, MediaData object2) {
                return Long.compare(object2.getDateAdded(), object1.getDateAdded());
            }
        });
        Map<String, List<MediaData>> groups = new LinkedHashMap<>();
        for (MediaData item : items) {
            String key = format.format(item.getDateAdded());
            if (!groups.containsKey(key))
                groups.put(key, new ArrayList<MediaData>());
            groups.get(key).add(item);
        }
        headers = new ArrayList<>();
        sections = new ArrayList<>();
        for (Map.Entry<String, List<MediaData>> group : groups.entrySet()) {
            headers.add(count ? group.getKey() + "  (" + group.getValue().size() + ")" : group.getKey());
            sections.add(group.getValue());
        }
    }

    /**
     * Answer to the request codes that deliver one list: type is the request code, list the items,
     * text the storage figures of codes 12 and 13 (null otherwise, and for 13 without removable
     * storage), list2 an empty list.
     */
    public interface IProgressUpdate {
        void onUpdate(int type, List<MediaData> list, String text, List<MediaData> list2);
    }

    /**
     * Answer to codes 1001 and 1003: headers and sections are parallel, and no section is empty.
     */
    public interface IProgressUpdateSearchNew extends IProgressUpdate {
        void onUpdate(int type, List<String> headers, List<List<MediaData>> sections);
    }
}
