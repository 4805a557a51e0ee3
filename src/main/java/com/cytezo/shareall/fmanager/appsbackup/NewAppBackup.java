package com.cytezo.shareall.fmanager.appsbackup;

/**
 * Holds the newly installed app that BackupActivity backs up when opened with isNewBackup.
 */
public class NewAppBackup {
    private AppInfo appInfo;
    private static NewAppBackup ourInstance = new NewAppBackup();

    public static NewAppBackup getInstance() {
        return ourInstance;
    }

    private NewAppBackup() {
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
