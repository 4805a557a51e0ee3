/*
 * Copies the APK file of each given app into a backup folder on a worker thread while a spinner
 * dialog that cannot be cancelled is shown, then hands the copied apps to an ICallback.
 * onPreExecute builds the dialog. doInBackground runs extractApkOld once per AppInfo in the first
 * list argument. Each successful copy points that item's path at the new file and appends the item
 * to extractedApps. onPostExecute dismisses the dialog and passes extractedApps on whether or not
 * any copy worked, so callers must check the list size.
 */
package com.cytezo.shareall.fmanager.appsbackup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.BackupActivity;
import com.cytezo.shareall.activity.SendActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The type parameters are the list of apps to copy, progress pairs of an increment and a label,
 * and a flag that is true when at least one copy succeeded.
 */
public class ExtractAPK extends AsyncTask<List, String, Boolean> {

    private ProgressDialog dialog;
    private Context mContext;
    /**
     * Filled on the worker thread and read in onPostExecute after the work ends; it holds only
     * apps whose copy finished, in input order.
     */
    private List<AppInfo> extractedApps = new ArrayList<>();
    private ICallback mCallback;
    private int progresstype = 0;
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_MULTIPLE = 2;
    /**
     * Must be set before execute, because onPreExecute reads it once to build the dialog text.
     */
    private String mMessage = "";

    public ExtractAPK(ICallback callback, Context context) {
        mCallback = callback;
        mContext = context;
    }


    public void setMessage(String value) {
        mMessage = value;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(mContext);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (progresstype == TYPE_MULTIPLE)
            dialog.setTitle(mContext.getString(R.string.gen_apk));
        dialog.setCancelable(false);
        // The app name from setMessage is put into the backing_up string using the device locale;
        // without a setMessage call an empty string is used.
        dialog.setMessage(String.format(Locale.getDefault(), mContext.getString(R.string.backing_up), mMessage));
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(List... parms) {
        boolean result = true;
        try {
            List packagelist = parms[0];
            if (progresstype == TYPE_MULTIPLE)
                dialog.setMax(packagelist.size());
            for (Object item : packagelist) {
                AppInfo appInfo = (AppInfo) item;
                // Read by onProgressUpdate: "1" moves the bar one step and the name becomes the
                // dialog text.
                String progress[] = {"1", appInfo.getAppName()};
                if (progresstype == TYPE_MULTIPLE)
                    publishProgress(progress);
                System.out.println("<<<checking ExtractAPK.makeApk " + appInfo.getPath());
                extractApkOld(appInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: three apps given, one of them a system app and two copied, gives two entries
        // and true; if none is copied the result is false.
        if (extractedApps.size() <= 0)
            result = false;
        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        dialog.incrementProgressBy(Integer.parseInt(values[0]));
        dialog.setMessage(values[1]);
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        dialog.dismiss();
        // success is not passed on; the callback gets the list, which is empty when nothing was
        // copied.
        mCallback.onDone(extractedApps);
    }

    private void makeApk(AppInfo appInfo) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        String appname = appInfo.getAppName();
        File sourceFile = new File(appInfo.getPath());
        File myPath = new File(SendActivity.PATH);
        if (myPath.exists() && myPath.isDirectory()) {
            try {
                File backupFile = new File(myPath, appname + ".apk");
                boolean success = backupFile.createNewFile();
                if (success) {
                    InputStream in = new FileInputStream(sourceFile);
                    OutputStream out = new FileOutputStream(backupFile);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                    appInfo.setPath(backupFile.getAbsolutePath());
                    extractedApps.add(appInfo);
                    return;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                myPath.mkdirs();
                File backupFile = new File(myPath, appname + ".apk");
                backupFile.createNewFile();
                InputStream in = new FileInputStream(sourceFile);
                OutputStream out = new FileOutputStream(backupFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                appInfo.setPath(backupFile.getAbsolutePath());
                extractedApps.add(appInfo);
                return;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Looks up the app by package name and, for a non-system app, copies its public source APK in
     * 1024-byte chunks to backupDir/name_V<version>.apk. An unknown package, a system app, a
     * folder that cannot be made or an IOException leaves extractedApps unchanged, so the app
     * drops out of the result.
     */
    private void extractApkOld(AppInfo appInfo) {
        System.out.println("<<<checking ExtractAPK.extractApkOld1 " + appInfo.getPackageName());
        PackageInfo pinfo = null;
        try {
            pinfo = mContext.getPackageManager().getPackageInfo(appInfo.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (pinfo != null && (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {    // true for user installed apps
            File sourceFile = new File(pinfo.applicationInfo.publicSourceDir);
            try {
                String filename = appInfo.getAppName();
                File backupDir = null;
                // External storage is used only when it is mounted; otherwise the copy goes to the
                // app's private cache directory.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    backupDir = new File(BackupActivity.APK_PATH);
                } else {
                    backupDir = mContext.getCacheDir();
                }
                boolean isDirectoryExists = backupDir.exists();
                if (!isDirectoryExists) {
                    isDirectoryExists = backupDir.mkdirs();
                }
                if (isDirectoryExists) {
                    System.out.println("<<<checking ExtractAPK.extractApkOld " + filename + " - " + filename.contains("/"));
                    // A slash would turn the name into a subfolder path, so each slash becomes a
                    // space: "Notes/Tasks" at version 3 becomes "Notes Tasks_V3.apk".
                    if (filename.contains("/"))
                        filename = filename.replace('/', ' ');
                    File backupFile = new File(backupDir.getPath() + "/" + filename + "_V" + appInfo.getAppVersion() + ".apk");
                    boolean success = backupFile.createNewFile();
                    // createNewFile returns false when the file already exists, so the exists
                    // check lets an earlier backup with the same name and version be overwritten.
                    if (success || backupFile.exists()) {
                        // try-with-resources closes both streams even when a read or write throws,
                        // before the catch below runs.
                        try (InputStream in = new FileInputStream(sourceFile);
                             OutputStream out = new FileOutputStream(backupFile)) {
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                        }
                        appInfo.setPath(backupFile.getAbsolutePath());
                        extractedApps.add(appInfo);
                        return;
                    } else {
                        System.out.println("<<<checking ExtractAPK.extractApkOld unable to create file");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the screen that starts the task; onDone runs on the main thread with only the
     * copied apps, each now pointing at its backup file.
     */
    public interface ICallback {
        public void onDone(List<AppInfo> backedApps);
    }

}
