/*
 * Stores the app's settings in one private SharedPreferences file named "AllBackupPreference",
 * reached through a singleton created on first use. Each public getter and setter pair ties a
 * setting to a key and a default value. They all go through private typed helpers: reads return
 * the default when the key is absent, and writes commit synchronously. Some keys append an integer
 * id to a prefix, so each id keeps its own value. clear() empties the file and then passes it to
 * writetoSD, which dumps the stored entries as text to external storage.
 */
package com.cytezo.shareall.fmanager.appsbackup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Map;

public class AppPreference {

    private static final String KEY_AUTO_APPBACKUP = "auto_appbackup";

    private static final String KEY_ALERT_ON_NEW_INSTALLED = "new_installed_alert";


    private static final String KEY_SHOW_HIDDEN = "show_hidden";

    private static final String KEY_OVERRIDEBACKUP = "overridebackup";

    private static final String KEY_BACKUP_REMINDER = "backup_reminder";

    private static final String KEY_DELETE_OLDAPK = "delete_oldapk";

    private static final String KEY_AUTO_BACKUP_SELECTION = "autobackup_s";
    private static final String KEY_AUTO_BACKUP_TIME = "autobackup_t";

    private static final String KEY_RAM_USE = "ramuse";

    private static final String KEY_MAX_BACKUP_COUNT = "maxbackup_";

    private static final String KEY_LAST_BACKUP = "last_backup_day";

    private static final String KEY_BACKUP_ID = "backup_";

    private static final String KEY_USERNAME = "user_name";

    private static final String KEY_STORAGE_PATH = "app_storage_path";

    private static final String KEY_APP_LANGUAGE = "app_lang";

    private static final String KEY_APP_COUNT = "app_count";


    private final static String KEY_TERMS_ACCEPTED = "terms_accepted";

    private static final String KEY_IS_PROFILE_SETUP = "is_profile_setup";




    private static final String FETCH_INFO = "fetch_info";

    private static final String KEY_CAMPAIGN_URL = "campaign_url";


    /**
     * The backing preferences, assigned once in the constructor and used by every helper.
     */
    private SharedPreferences share;
    /**
     * Cached single instance; it is built from the Context passed to the first getInstance call.
     */
    private static AppPreference appPreference;

    // private constructor
    private AppPreference(Context context) {

        // Private mode, so only this app can read the file.
        share = context.getSharedPreferences("AllBackupPreference", Context.MODE_PRIVATE);

    }

    /**
     * Only the first call's Context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static AppPreference getInstance(Context context)
    {
        if(appPreference==null)
        {
            appPreference=new AppPreference(context);
        }

        return appPreference;
    }



    /**
     * Returns the stored value, or the given default when the key has never been written or was
     * cleared.
     */
    private boolean getBoolean(String key, boolean value) {
        return share.getBoolean(key, value);
    }

    private int getInt(String key, int value) {
        return share.getInt(key, value);
    }

    private long getLong(String key, long value) {
        return share.getLong(key, value);
    }

    private String getString(String key, String value) {
        return share.getString(key, value);
    }

    /**
     * commit() writes synchronously and returns whether it succeeded; the public setters ignore
     * that result.
     */
    private boolean setBoolean(String key, boolean value) {
        android.content.SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    private boolean setInt(String key, int value) {
        android.content.SharedPreferences.Editor editor = share.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    private boolean setLong(String key, long value) {
        android.content.SharedPreferences.Editor editor = share.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    private boolean setString(String key, String value) {
        android.content.SharedPreferences.Editor editor = share.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Overwrites a file at the external storage root with one "key: value" line per entry; any
     * exception is caught and printed, so the caller gets no sign of failure.
     */
    public static void writetoSD(SharedPreferences share)
    {
        // For Writing into sdcard
        String path = Environment
                .getExternalStorageDirectory().toString();
        String FILE= "AllBackupPreference";

        File file = new File(new File(path), FILE);

        try
        {
            FileWriter fstream = new FileWriter(file);
            PrintWriter pw = new PrintWriter(fstream);

            Map<String, ?> prefsMap = share.getAll();
            for(Map.Entry<String, ?> entry : prefsMap.entrySet())
            {
                pw.println(entry.getKey() + ": " + entry.getValue().toString());
            }


            pw.close();
            fstream.close();
        }
        catch(Exception e){
            System.out.println("<<<checking AppPreference.writetoSD() "+e);
        }

    }

    public void setfetchInfo(boolean value)
    {
        setBoolean(FETCH_INFO, value);
    }

    /**
     * Defaults to false until setfetchInfo stores a value.
     */
    public boolean fetchAppsInfo()
    {
        return getBoolean(FETCH_INFO, false);


    }

    public void setKeyTermsAccepted(boolean value)
    {
        setBoolean(KEY_TERMS_ACCEPTED, value);
    }

    public boolean getKeyTermsAccepted()
    {
        return getBoolean(KEY_TERMS_ACCEPTED, false);
    }

    /**
     * The key is a literal here rather than a constant, so any rename must change both this method
     * and the getter.
     */
    public void setHideDataWarnings(boolean value)
    {
        setBoolean("hideincompletedatawarnings", value);
    }

    public boolean getHideDataWarnings()
    {
        // Defaults to true, so warnings count as hidden until false is stored.
        return getBoolean("hideincompletedatawarnings", true);
    }

    public void showAlertOnNewInstalled(boolean show)
    {
        setBoolean(KEY_ALERT_ON_NEW_INSTALLED, show);
    }

    public boolean getNewInstalledAlertStatus()
    {
        // Defaults to true, so the alert is on until it is turned off.
        return getBoolean(KEY_ALERT_ON_NEW_INSTALLED, true);
    }

    public void showHiddenFiles(boolean show)
    {
        setBoolean(KEY_SHOW_HIDDEN, show);
    }

    public boolean getFilesHiddenStatus()
    {
        // Defaults to true, so hidden files are shown unless false was stored.
        return getBoolean(KEY_SHOW_HIDDEN, true);
    }

    public void addProfileSetupStatus(boolean status)
    {
        setBoolean(KEY_IS_PROFILE_SETUP, status);
    }

    public void addUserName(String name)
    {
        setString(KEY_USERNAME,name);
    }

    /**
     * Returns "" when no name has been stored.
     */
    public String getUserName(){return getString(KEY_USERNAME,"");}
    public boolean isProfileSetup()
    {
        return getBoolean(KEY_IS_PROFILE_SETUP, false);
    }

    public void setOverrideBackup(boolean value)
    {
        setBoolean(KEY_OVERRIDEBACKUP, value);
    }

    public boolean getOverrideBackup()
    {
        return getBoolean(KEY_OVERRIDEBACKUP, false);
    }

    public void  setBackupReminder(boolean value)
    {
        setBoolean(KEY_BACKUP_REMINDER, value);
    }

    public boolean getBackupReminder()
    {
        return getBoolean(KEY_BACKUP_REMINDER, false);
    }

    public void setDeleteOldApk(boolean value)
    {
        setBoolean(KEY_DELETE_OLDAPK, value);
    }

    public boolean getDeleteOldApk()
    {
        return getBoolean(KEY_DELETE_OLDAPK, false);
    }

    public void setAutoAppBackup(boolean isEnabled)
    {
        setBoolean(KEY_AUTO_APPBACKUP, isEnabled);
    }

    public boolean getAutoAppBackup()
    {
        // Defaults to true, so automatic backup counts as enabled before any choice is saved.
        return getBoolean(KEY_AUTO_APPBACKUP, true);
    }

    public void setRamUsealert(boolean isEnabled)
    {
        setBoolean(KEY_RAM_USE, isEnabled);
    }

    public boolean  getRamUsealert()
    {
        // Defaults to true until a value is stored.
        return getBoolean(KEY_RAM_USE, true);
    }


    public void setLastBackup(long time)
    {
        setLong(KEY_LAST_BACKUP,time);
    }

    public long getLastBackup()
    {
        // Returns 0 when no backup time has been recorded.
        return getLong(KEY_LAST_BACKUP, 0);


    }
    public void setUserImagePath(String path)
    {
        setString("user.imagepath",path);
    }

    public String getUserImagePath()
    {
        // Returns the string "NA" as the no-image marker, so callers must test for it rather than
        // for null.
        return  getString("user.imagepath","NA");
    }

    public void setAppStorage(String path)
    {
        setString(KEY_STORAGE_PATH, path);
    }

    public String getAppStorage()
    {
        // The default path is rebuilt on each call from the external storage root plus
        // SHAREall/Archived, and is not saved until setAppStorage stores a value.
        return getString(KEY_STORAGE_PATH,Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+ "SHAREall"+ File.separator+ "Archived");
    }


    public void setAppLanguage(int position)
    {

        // Stores a list position index rather than a language code; getAppLanguage defaults to 0.
        setInt(KEY_APP_LANGUAGE, position);

    }

    public int getAppLanguage()
    {
        return getInt(KEY_APP_LANGUAGE,0);
    }



    public void setMaxBackup(int id, String count)
    {
        // One value per id, for example id 3 uses key "maxbackup_3".
        setString(KEY_MAX_BACKUP_COUNT+id, count);

    }

    public String getMaxBackup(int id)
    {
        // An unset id returns the text "No limit", so the stored value is free-form text rather
        // than a number.
        return getString(KEY_MAX_BACKUP_COUNT+id,"No limit");
    }

    public void setAutoBackupSelection(int id, String count)
    {
        // For example id 2 uses key "autobackup_s2"; the stored value is text.
        setString(KEY_AUTO_BACKUP_SELECTION+id, count);

    }

    public String getAutoBackupSelection(int id)
    {
        // An unset id returns "Never".
        return getString(KEY_AUTO_BACKUP_SELECTION+id,"Never");
    }

    public void setAutoBackupTime(int id, long time)
    {
        // For example id 2 uses key "autobackup_t2", kept apart from the selection stored under
        // "autobackup_s2".
        setLong(KEY_AUTO_BACKUP_TIME+id, time);

    }

    public long getAutoBackupTime(int id)
    {
        // Returns 0 for an id with no stored time.
        return getLong(KEY_AUTO_BACKUP_TIME+id,0);
    }


    public void setAppCount(int count)
    {
        setInt(KEY_APP_COUNT,count);
    }

    public int getAppCount()
    {
        return getInt(KEY_APP_COUNT,0);
    }

    /**
     * The count is stored as a string. The default is "0".
     */
    public void setCycleCount(String count)
    {
        setString("cyclecount",count);
    }
    public String getCycleCount()
    {
        return getString("cyclecount","0");
    }

    public void setStorageLocation(String path)
    {
        setString("storage.location",path);
    }

    public void setLastBackupPath(int id, String path)
    {
        // Key is "backup_" plus the id, for example id 7 gives "backup_7".
        setString(KEY_BACKUP_ID+String.valueOf(id),path);
    }

    public String getLastBackupPath(int id)
    {
        // Returns "NA" when no path is stored for that id.
        return getString(KEY_BACKUP_ID+String.valueOf(id),"NA");
    }

    public void setCampaignUrl(String url)
    {
        setString(KEY_CAMPAIGN_URL, url);
    }

    /**
     * Address of the campaign server that CampaignHandler reads; "" (none) until one is set.
     */
    public String getCampaignUrl()
    {
        // Returns "" when no campaign address has been stored.
        return getString(KEY_CAMPAIGN_URL, "");
    }

    /**
     * The commit runs before writetoSD, so the dump reads the emptied preferences and the file
     * ends up with no entries.
     */
    public void clear()
    {
        android.content.SharedPreferences.Editor editor = share.edit();
        editor.clear().commit();
       writetoSD(share);
    }

}
