package com.cytezo.shareall.fmanager.appsbackup;

import android.graphics.Bitmap;

/**
 * One app as the backup screens and the app cache see it. Equality is identity: the selection and
 * the backup lists look up the very instance they were given.
 */
public class AppInfo {

    private String packageName;
    private String appName;
    private Bitmap appIcon;
    private int appVersion;
    private String path;
    private long appSize;
    private long appInstalledDate;
    private String[] appPermissions;
    private boolean apkInstalled;
    private boolean isSystemApp;
    private boolean appArchived;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * May be null; the screens then take the icon from the PackageManager.
     */
    public Bitmap getAppIconBitmap() {
        return appIcon;
    }

    public void setAppIcon(Bitmap appIcon) {
        this.appIcon = appIcon;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public long getAppInstalledDate() {
        return appInstalledDate;
    }

    public void setAppInstalledDate(long appInstalledDate) {
        this.appInstalledDate = appInstalledDate;
    }

    /**
     * Null (an app that asks for no permission) is kept as none.
     */
    public void setAppPermissions(String[] appPermissions) {
        this.appPermissions = appPermissions == null ? new String[0] : appPermissions;
    }

    /**
     * The permissions joined with '#', the form the app cache stores and splits again; empty when
     * there are none.
     */
    public StringBuffer getPermissions() {
        StringBuffer permissions = new StringBuffer();
        if (appPermissions != null) {
            for (String permission : appPermissions) {
                if (permissions.length() > 0)
                    permissions.append('#');
                permissions.append(permission);
            }
        }
        return permissions;
    }

    public boolean isApkInstalled() {
        return apkInstalled;
    }

    public void setApkInstalled(boolean apkInstalled) {
        this.apkInstalled = apkInstalled;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setIsSystemApp(boolean isSystemApp) {
        this.isSystemApp = isSystemApp;
    }

    /**
     * Whether a backup of this app lies in the archive folder; shown on screen only, never stored.
     */
    public boolean isAppArchived() {
        return appArchived;
    }

    public void setAppArchived(boolean appArchived) {
        this.appArchived = appArchived;
    }
}
