package com.cytezo.shareall.fmanager.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.MediaConstants;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers shared by the file manager, the transfer screens and the ads views.
 */
public class FileUtils {

    /**
     * The app's folder under external storage, the same "SHAREall" folder that received files go
     * to.
     */
    public static String folders = "SHAREall";

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Placeholder art for a MediaConstants type; 0 and unknown types get the generic file icon, so
     * the result is never 0.
     */
    public static int getFileImage(int mediaType) {
        switch (mediaType) {
            case MediaConstants.MEDIA_IMAGE:
                return R.drawable.fmanager_ic_cat_image;
            case MediaConstants.MEDIA_VIDEO:
                return R.drawable.fmanager_ic_cat_video;
            case MediaConstants.MEDIA_AUDIO:
                return R.drawable.fmanager_ic_cat_music;
            case MediaConstants.MEDIA_APK:
                return R.drawable.fmanager_ic_cat_app;
            case MediaConstants.MEDIA_PDF:
                return R.drawable.fmanager_ic_cat_pdf;
            case MediaConstants.MEDIA_TXT:
            case MediaConstants.MEDIA_CSV:
            case MediaConstants.MEDIA_XML:
                return R.drawable.fmanager_ic_cat_txt;
            case MediaConstants.MEDIA_ZIP:
            case MediaConstants.MEDIA_RAR:
                return R.drawable.fmanager_ic_cat_zip;
            case MediaConstants.MEDIA_DOC:
            case MediaConstants.MEDIA_PPT:
            case MediaConstants.MEDIA_XLS:
                return R.drawable.fmanager_ic_cat_doc;
            case MediaConstants.MEDIA_FOLDER:
                return R.drawable.fmanager_ic_cat_folder;
            default:
                return R.drawable.fmanager_ic_cat_file;
        }
    }

    /**
     * MediaConstants type of a file by its extension, ignoring case: a directory is
     * MEDIA_FOLDER, an unknown extension MEDIA_FILE.
     */
    public static int getMediaType(File file) {
        if (file.isDirectory())
            return MediaConstants.MEDIA_FOLDER;
        switch (extension(file)) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return MediaConstants.MEDIA_IMAGE;
            case "mp4": case "3gp": case "mkv": case "avi": case "mov": case "webm": case "flv": case "wmv": case "m4v":
                return MediaConstants.MEDIA_VIDEO;
            case "mp3": case "wav": case "ogg": case "m4a": case "aac": case "flac": case "amr": case "mid":
                return MediaConstants.MEDIA_AUDIO;
            case "apk":
                return MediaConstants.MEDIA_APK;
            case "pdf":
                return MediaConstants.MEDIA_PDF;
            case "txt":
                return MediaConstants.MEDIA_TXT;
            case "csv":
                return MediaConstants.MEDIA_CSV;
            case "xml":
                return MediaConstants.MEDIA_XML;
            case "zip":
                return MediaConstants.MEDIA_ZIP;
            case "rar":
                return MediaConstants.MEDIA_RAR;
            case "doc": case "docx": case "odt": case "rtf":
                return MediaConstants.MEDIA_DOC;
            case "ppt": case "pptx": case "odp":
                return MediaConstants.MEDIA_PPT;
            case "xls": case "xlsx": case "ods":
                return MediaConstants.MEDIA_XLS;
            default:
                return MediaConstants.MEDIA_FILE;
        }
    }

    /**
     * The lower-case text after the name's last dot, or "" when it has none.
     */
    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * Size in 1024 steps with at most one decimal, e.g. 1536 gives "1.5 KB"; 0 or less gives
     * "0 B".
     */
    public static String formatFileSize(long size) {
        if (size <= 0)
            return "0 B";
        int unit = 0;
        double value = size;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.#").format(value) + " " + SIZE_UNITS[unit];
    }

    public static String formatFileSize(File file) {
        return formatFileSize(file.length());
    }

    /**
     * Formats a time in milliseconds, e.g. "05 Mar 2020".
     */
    public static String getDate(long milliseconds) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * MIME type of a file by its extension, or "*&#47;*" when the extension tells none.
     */
    public static String getMimeType(File file) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file));
        return mimeType == null ? "*/*" : mimeType;
    }

    /**
     * Opens the file in another app. A null type is guessed from the extension; an APK opens the
     * installer. From API 24 the file goes out as a FileProvider content URI.
     */
    public static void openFile(Context context, String path, String mimeType) {
        File file = new File(path);
        if (mimeType == null)
            mimeType = getMimeType(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openApplication(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Toast.makeText(context, R.string.app_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
