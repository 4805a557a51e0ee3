/*
 * Caches app metadata in one SQLite table so that app lists can be shown without querying the
 * PackageManager each time. Each stored row holds the package, label, icon as bytes, version code,
 * APK path, size, install time, a permission string, and 1/0 flags for system app and installed.
 * Rows are built from a PackageInfo by createAppInfo and written by insertApp (addPackageInfo
 * chains both). The fetch methods read rows back through createAppInfo(Cursor), filtering on the
 * installed flag, the system flag, package name and version. Nothing in the table keeps package
 * names unique, so one package can have several rows, for example an installed version and an
 * archived one. Single instance via getInstance.
 */
package com.cytezo.shareall.fmanager.appsbackup;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppCacheDBHelper extends SQLiteOpenHelper {

    /**
     * Lazily created process-wide instance. It keeps the context from the first getInstance call,
     * and later context arguments are ignored.
     */
    private static AppCacheDBHelper appCacheDBHelper = null;
    private Context context;

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "app_info_cache.db";
    private static final String TABLE_NAME = "app_info_cache";
    /**
     * These "1"/"0" strings serve both as SQL query arguments and, parsed with Integer.valueOf, as
     * the values stored in the integer flag columns.
     */
    private static final String TAG_TRUE = "1";
    private static final String TAG_FALSE = "0";
    private static final String TAG_PKG_NAME = "package_name";
    private static final String TAG_APP_NAME = "app_name";
    private static final String TAG_APP_ICON = "app_icon";
    private static final String TAG_APP_VERSION = "app_version";
    private static final String TAG_APP_SIZE = "size";
    private static final String TAG_APP_PATH = "path";
    private static final String TAG_APP_INSTALLED = "installed_date";
    private static final String TAG_APP_PERMISSIONS = "app_permission";
    private static final String TAG_IS_SYSTEM_APP = "system_app";
    private static final String TAG_IS_INSTALLED = "installed";

    private AppCacheDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static AppCacheDBHelper getInstance(Context context){
        if(appCacheDBHelper == null){
            appCacheDBHelper = new AppCacheDBHelper(context);
        }
        return appCacheDBHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE ");
        stringBuilder.append(TABLE_NAME);
        stringBuilder.append(" (");
        // Only the autoincrement id is unique, so inserting the same package twice creates two
        // rows.
        stringBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
        stringBuilder.append(TAG_PKG_NAME + " TEXT,");
        stringBuilder.append(TAG_APP_NAME + " TEXT,");
        stringBuilder.append(TAG_APP_ICON + " BLOB,");
        stringBuilder.append(TAG_APP_VERSION + " INTEGER,");
        stringBuilder.append(TAG_APP_PATH + " TEXT,");
        stringBuilder.append(TAG_APP_SIZE + " BIGINT,");
        stringBuilder.append(TAG_APP_INSTALLED + " BIGINT,");
        stringBuilder.append(TAG_APP_PERMISSIONS + " TEXT,");
        stringBuilder.append(TAG_IS_SYSTEM_APP + " INTEGER,");
        stringBuilder.append(TAG_IS_INSTALLED + " INTEGER)");

        db.execSQL(stringBuilder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuilder stringBuilder;
        stringBuilder = new StringBuilder();
        stringBuilder.append("DROP TABLE IF EXISTS ");
        stringBuilder.append(TABLE_NAME);

        db.execSQL(stringBuilder.toString());
        onCreate(db);
    }

    public void addPackageInfo(PackageInfo pi){
        PackageManager packageManager;
        packageManager = context.getPackageManager();
        AppInfo appInfo = createAppInfo(pi, packageManager);

        insertApp(appInfo);
    }

    public void clearAllApps(){
        SQLiteDatabase db;
        StringBuilder stringBuilder;
        db = getWritableDatabase();
        stringBuilder = new StringBuilder();
        stringBuilder.append("DELETE FROM ");
        stringBuilder.append(TABLE_NAME);
        db.execSQL(stringBuilder.toString());
    }

    public List<AppInfo> fetchAppList(boolean fetchinstalled){

        SQLiteDatabase db;
        // The order here must match the column indexes read in createAppInfo(Cursor), from 0 for
        // the package to 8 for the installed flag.
        String columns[] = {
                TAG_PKG_NAME, TAG_APP_NAME, TAG_APP_ICON, TAG_APP_VERSION,
                TAG_APP_PATH, TAG_APP_SIZE, TAG_APP_INSTALLED, TAG_APP_PERMISSIONS,
                TAG_IS_INSTALLED};
        StringBuilder selection;
        String[] selectionArg;
        Cursor cursor;
        List<AppInfo> appInfoList;

        db = this.getReadableDatabase();
        selection = new StringBuilder(TAG_IS_INSTALLED + "=?");
        // Defaults to archived rows (installed = "0") and switches to installed rows when
        // fetchinstalled is true. SQLite compares the text argument against the INTEGER column
        // numerically.
        selectionArg = new String []{TAG_FALSE};

        if(fetchinstalled)
            selectionArg[0] = TAG_TRUE;

        cursor = db.query(TABLE_NAME, columns, selection.toString(), selectionArg, null, null, null);

        appInfoList = new ArrayList<>();
        if(cursor.getCount() > 0){
            if(cursor.moveToFirst()){
                do{
                    AppInfo appInfo = createAppInfo(cursor);
                    appInfoList.add(appInfo);
                }while (cursor.moveToNext());
            }
        }

        cursor.close();
        return appInfoList;
    }

    public List<AppInfo> fetchApps(boolean systemapps, boolean fetch_installed){

        SQLiteDatabase db;
        String columns[] = {
                TAG_PKG_NAME, TAG_APP_NAME, TAG_APP_ICON, TAG_APP_VERSION,
                TAG_APP_PATH, TAG_APP_SIZE, TAG_APP_INSTALLED, TAG_APP_PERMISSIONS, TAG_IS_INSTALLED};
        StringBuilder selection;
        // Defaults to non-system, installed apps. For example, systemapps=true with
        // fetch_installed=false queries system_app=1 AND installed=0.
        String selectionArg[] = {TAG_FALSE, TAG_TRUE};
        Cursor cursor = null;
        List<AppInfo> appInfoList = new ArrayList<>();

        try {
            db = this.getReadableDatabase();
            selection = new StringBuilder(TAG_IS_SYSTEM_APP + "=?");
            selection.append(" AND ");
            selection.append(TAG_IS_INSTALLED + "=?");

            if (systemapps)
                selectionArg[0] = TAG_TRUE;

            if (!fetch_installed)
                selectionArg[1] = TAG_FALSE;

            cursor = db.query(TABLE_NAME, columns, selection.toString(), selectionArg, null, null, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        AppInfo appInfo = createAppInfo(cursor);
                        appInfoList.add(appInfo);
                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception e){e.printStackTrace();}
        finally {
            if (cursor != null)
                cursor.close();
        }
        return appInfoList;
    }

    public AppInfo getAppInfobyPackage(String package_name){

        SQLiteDatabase db;
        String columns[] = {
                TAG_PKG_NAME, TAG_APP_NAME, TAG_APP_ICON, TAG_APP_VERSION,
                TAG_APP_PATH, TAG_APP_SIZE, TAG_APP_INSTALLED, TAG_APP_PERMISSIONS,
                TAG_IS_INSTALLED};
        StringBuilder selection;
        String selectionArg[];
        Cursor cursor;
        AppInfo appInfo = null;

        db = this.getReadableDatabase();
        selection = new StringBuilder(TAG_PKG_NAME + "=?");
        selectionArg = new String []{package_name};

        cursor = db.query(TABLE_NAME, columns, selection.toString(), selectionArg, null, null, null);
        if(cursor.getCount() > 0){
            // Takes the last matching row in the order SQLite returns, since the query has no
            // ORDER BY. Returns null when the package has no rows.
            if(cursor.moveToPosition(cursor.getCount()-1)){
                appInfo = createAppInfo(cursor);
            }
        }

        cursor.close();
        return appInfo;
    }

    public boolean updateLastAppPerm(String package_name, StringBuffer permissions){
        boolean res = false;

        if(package_name != null){
            try{
                SQLiteDatabase db;
                ContentValues cv;
                String selection;
                String[] selectionArg;
                int aff;

                db = getWritableDatabase();
                cv = new ContentValues();
                selection = TAG_PKG_NAME + "=?";
                selectionArg = new String []{package_name};

                cv.put(TAG_APP_PERMISSIONS, permissions.toString());

                // Updates every row of the package, whatever its version or installed flag. The
                // return value is true whenever no exception occurred, even if no row matched. A
                // null package_name returns false without touching the database.
                aff = db.update(TABLE_NAME, cv, selection, selectionArg);
                System.out.println("<<<checking AppCacheDBHelper.updateLastAppPerm() " + aff + " "+permissions.toString());

                res = true;
            }catch (Exception e){
                System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() e "+e);
            }
        }
        return res;
    }

    public boolean updateAppInstallStatus(String pkg, boolean isInstall){
        boolean res = false;

        if (pkg != null) {
            try {
                SQLiteDatabase db;
                ContentValues cv;
                String selection;
                String[] selectionArg;
                int aff;
                String tag;


                tag = TAG_FALSE;

                if(isInstall)
                    tag = TAG_TRUE;

                db = getWritableDatabase();
                cv = new ContentValues();
                selection = TAG_PKG_NAME + "=?";
                selectionArg = new String[]{pkg};

                // Like the permission update, this changes every row of the package, across all
                // versions.
                cv.put(TAG_IS_INSTALLED, Integer.valueOf(tag));

                aff = db.update(TABLE_NAME, cv, selection, selectionArg);
                System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() " + aff);
                res = true;
            } catch (Exception e) {
                System.out.println("<<<checking AppCacheDBHelper.updateAppInstallStatus() e "+e);
            }
        }
        return res;
    }

    public List<AppInfo> fetchAppListByPackageName(String packageName, boolean fetchInstalled){

        SQLiteDatabase db;
        String columns[] = {
                TAG_PKG_NAME, TAG_APP_NAME, TAG_APP_ICON, TAG_APP_VERSION,
                TAG_APP_PATH, TAG_APP_SIZE, TAG_APP_INSTALLED, TAG_APP_PERMISSIONS, TAG_IS_INSTALLED};
        StringBuilder selection;
        List<AppInfo> appInfoList = null;

        db = this.getReadableDatabase();
        selection = new StringBuilder(TAG_PKG_NAME + "=?" + " AND " + TAG_IS_INSTALLED + "=?");
        String[] selectionArg = new String[]{packageName, TAG_FALSE};
        Cursor cursor = null;
        if(fetchInstalled)
            selectionArg[1] = TAG_TRUE;
        // Newest version code first. On an empty result, isAfterLast is already true after
        // moveToFirst, so the loop is skipped and an empty list is returned.
        cursor = db.query(TABLE_NAME, columns, selection.toString(), selectionArg, null, null, TAG_APP_VERSION + " DESC");
        appInfoList = new ArrayList<>();
        cursor.moveToFirst();

        while(!cursor.isAfterLast()){
            AppInfo appInfo = createAppInfo(fetchInstalled, cursor);
            if (appInfo != null)
                appInfoList.add(appInfo);
            cursor.moveToNext();
        }
        cursor.close();
        return appInfoList;
    }

    private AppInfo createAppInfo(boolean fetchInstalled, Cursor cursor) {
        // The fetchInstalled flag is not used, and the call delegates to the single-cursor mapper.
        return createAppInfo(cursor);
    }

    private AppInfo createAppInfo(Cursor cursor) {
        AppInfo appInfo = new AppInfo(cursor.getString(0));
        appInfo.setAppName(cursor.getString(1));
        // Decodes the stored PNG/JPEG bytes back into a Bitmap. The blob is read twice: once for
        // the data and once for its length.
        appInfo.setAppIcon(BitmapFactory.decodeByteArray(cursor.getBlob(2), 0, cursor.getBlob(2).length));
        appInfo.setAppVersion(cursor.getInt(3));
        appInfo.setPath(cursor.getString(4));
        appInfo.setAppSize(cursor.getLong(5));
        appInfo.setAppInstalledDate(cursor.getLong(6));
        // The stored permission string is split on '#'. The system_app column is not in any of the
        // column arrays, so the system flag is not restored on AppInfo objects read back.
        appInfo.setAppPermissions(cursor.getString(7).split("#"));
        appInfo.setApkInstalled(cursor.getInt(8) == 1);
        return appInfo;
    }

    @SuppressLint("NewApi")
    public AppInfo createAppInfo(PackageInfo pi, PackageManager pm){

        AppInfo appInfo;
        appInfo = new AppInfo(pi.packageName);
        appInfo.setAppInstalledDate(pi.firstInstallTime);
        appInfo.setAppVersion(pi.versionCode);
        appInfo.setAppPermissions(pi.requestedPermissions);
        appInfo.setPath(pi.applicationInfo.publicSourceDir);
        appInfo.setAppName(pm.getApplicationLabel(pi.applicationInfo).toString());
        // Both source paths are set to publicSourceDir before the icon is loaded, so the icon and
        // the size both come from that same APK file.
        pi.applicationInfo.sourceDir = appInfo.getPath();
        pi.applicationInfo.publicSourceDir = appInfo.getPath();

        // File.length returns 0 when the path does not exist, so a missing APK is cached with size
        // 0.
        appInfo.setAppSize(new File(pi.applicationInfo.publicSourceDir).length());
        appInfo.setAppIcon(Utility.drawableToBitmap(pm.getApplicationIcon(pi.applicationInfo)));
        appInfo.setApkInstalled(Utility.isPackageInstalled(context, pi.packageName));

        appInfo.setIsSystemApp(Utility.isSystemPackage(pi));

        return appInfo;
    }

    public boolean insertApp(AppInfo appInfo){

        boolean bool;
        SQLiteDatabase db;
        ContentValues values;

        bool = false;
        if(appInfo != null){
            try{
                byte[] bytes;
                db = this.getWritableDatabase();
                values = new ContentValues();
                values.put(TAG_PKG_NAME, appInfo.getPackageName());
                values.put(TAG_APP_NAME, appInfo.getAppName());
                bytes = Utility.bitmapToByteArray(appInfo.getAppIconBitmap());
                values.put(TAG_APP_ICON, bytes);
                values.put(TAG_APP_VERSION, appInfo.getAppVersion());
                values.put(TAG_APP_PATH, appInfo.getPath());
                values.put(TAG_APP_SIZE, appInfo.getAppSize());
                values.put(TAG_APP_INSTALLED, appInfo.getAppInstalledDate() );
                // Stores the result of toString on whatever getPermissions returns. The read side
                // splits this string on '#'.
                values.put(TAG_APP_PERMISSIONS, appInfo.getPermissions().toString());
                // Flags are written as integers 1 or 0 so that the string-argument filters in the
                // fetch methods match them.
                values.put(TAG_IS_SYSTEM_APP, appInfo.isSystemApp() ? Integer.valueOf(TAG_TRUE) : Integer.valueOf(TAG_FALSE) );
                values.put(TAG_IS_INSTALLED, appInfo.isApkInstalled() ? Integer.valueOf(TAG_TRUE) : Integer.valueOf(TAG_FALSE) );

                db.insert(TABLE_NAME, null, values);
                // Being true only means no exception was thrown while building and inserting the
                // row. A null appInfo returns false.
                bool = true;
            }catch (Exception e){
                System.out.println("<<<checking AppCacheDBHelper.insertApp() e "+e);
            }
        }
        return bool;
    }

    public boolean isApkInstalled(AppInfo appInfo){

        boolean bool = false;

        SQLiteDatabase db;
        StringBuilder selection;
        String selectionArg[];
        Cursor cursor;

        db = this.getReadableDatabase();
        // The package name is bound as an argument, while the installed flag and the version code
        // are written directly into the SQL text. The result is true if at least one row matches.
        selection = new StringBuilder(TAG_PKG_NAME + "=? AND " +
                TAG_IS_INSTALLED + "=" + TAG_TRUE + " AND " +
                TAG_APP_VERSION + "=" + appInfo.getAppVersion());
        selectionArg = new String [] {appInfo.getPackageName()};


        cursor = db.query(TABLE_NAME, null, selection.toString(), selectionArg, null, null, null);
        bool = cursor.getCount() > 0;
        cursor.close();

        return bool;
    }

    public boolean isAppArchived(AppInfo appInfo){

        boolean bool = false;

        SQLiteDatabase db;
        StringBuilder selection;
        String selectionArg[];
        Cursor cursor;

        db = this.getReadableDatabase();
        // Same check as isApkInstalled, but against archived rows (installed = 0).
        selection = new StringBuilder(TAG_PKG_NAME + "=? AND " +
                TAG_IS_INSTALLED + "=" + TAG_FALSE + " AND " +
                TAG_APP_VERSION + "=" + appInfo.getAppVersion());
        selectionArg = new String [] {appInfo.getPackageName()};


        cursor = db.query(TABLE_NAME, null, selection.toString(), selectionArg, null, null, null);
        bool = cursor.getCount() > 0;
        cursor.close();

        return bool;
    }

    public void removeApp(String packageName){
        SQLiteDatabase db;
        String where;
        String[] whereArgs;

        db = getWritableDatabase();
        where = TAG_PKG_NAME + "=? AND " + TAG_IS_INSTALLED + "=" + TAG_TRUE;
        whereArgs = new String[] {packageName};

        db.delete(TABLE_NAME, where, whereArgs);

    }

    public void removeApp(AppInfo appInfo){
        if(appInfo != null){
            SQLiteDatabase db;
            Object[] objects;
            StringBuilder stringBuilder;

            db = getWritableDatabase();
            // The boolean is bound as a parameter, and Android binds Boolean values as 1 or 0,
            // which matches how insertApp stores the installed flag.
            objects = new Object[]{
                    appInfo.getPackageName(),
                    appInfo.getAppVersion(),
                    appInfo.isApkInstalled()
            };
            stringBuilder = new StringBuilder("DELETE FROM ");
            stringBuilder.append(TABLE_NAME);
            stringBuilder.append(" WHERE ");
            stringBuilder.append(TAG_PKG_NAME + "=?");
            stringBuilder.append(" AND ");
            stringBuilder.append(TAG_APP_VERSION + "=?");
            stringBuilder.append(" AND ");
            stringBuilder.append(TAG_IS_INSTALLED + "=?");

            db.execSQL(stringBuilder.toString(), objects);
        }
    }

    public void clearAppsOnInstallStatus(String installed_status){
        SQLiteDatabase db;
        StringBuilder stringBuilder;

        db = getWritableDatabase();
        stringBuilder = new StringBuilder("DELETE FROM ");
        stringBuilder.append(TABLE_NAME);
        stringBuilder.append(" WHERE ");
        // The caller passes "1" or "0". For example, "0" deletes every archived row across all
        // packages.
        stringBuilder.append(TAG_IS_INSTALLED + "=?");

        db.setLockingEnabled(true);
        db.execSQL(stringBuilder.toString(), new Object[]{installed_status});
        db.setLockingEnabled(false);

    }
}
