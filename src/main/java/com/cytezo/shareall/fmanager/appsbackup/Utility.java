package com.cytezo.shareall.fmanager.appsbackup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.cytezo.shareall.fmanager.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class Utility {

    /**
     * Language codes by the index kept in AppPreference; 0, the default, is the phone's language.
     */
    private static final String[] LANGUAGE_CODES = {"", "en"};

    public static String getLcode(int index) {
        return index > 0 && index < LANGUAGE_CODES.length ? LANGUAGE_CODES[index] : LANGUAGE_CODES[0];
    }

    /**
     * Switches the app's resources to the language; an empty code keeps the phone's language.
     */
    public static void changeLang(String lcode, Context context) {
        if (lcode == null || lcode.isEmpty())
            return;
        Locale locale = new Locale(lcode);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static void displayMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String formatSize(long size) {
        return FileUtils.formatFileSize(size);
    }

    /**
     * Opens the system installer for the APK.
     */
    public static void installApk(Context context, String apkPath) {
        FileUtils.openFile(context, apkPath, "application/vnd.android.package-archive");
    }

    /**
     * Any drawable as a bitmap; one with no size of its own, such as a colour, is drawn 1x1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSystemPackage(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * PNG bytes of the bitmap; a null bitmap gives no bytes, never null.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        if (bitmap == null)
            return new byte[0];
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
