/*
 * Gives the appsbackup tests a shared fixture. setUp makes AsyncTasks run inline, mounts external
 * storage and clears two singletons so each test starts fresh. It then installs Notes, Alarm and a
 * system app. install writes a real APK file whose bytes are label plus version, for example
 * "Notes3", and points the package's source dirs at it, so backup copies can be compared byte for
 * byte. loadApps runs LoadApps and blocks until the cache is filled.
 */
package com.cytezo.shareall.fmanager.appsbackup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Installs apps with real APK files in the shadow package manager, and fills the app cache. */
final class TestApps {

    static Context setUp() {
        // With Runnable::run as executor, execute() does the background work on the calling thread
        // before returning.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing the static instances makes the next getInstance build them against the current
        // test's application instead of reusing an earlier one.
        ReflectionHelpers.setStaticField(AppCacheDBHelper.class, "appCacheDBHelper", null);
        ReflectionHelpers.setStaticField(AppPreference.class, "appPreference", null);
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.example.notes", "Notes", 3, false);
        install(context, "com.example.alarm", "Alarm", 1, false);
        install(context, "com.example.system", "System UI", 9, true);
        return context;
    }

    static File install(Context context, String pkg, String label, int version, boolean system) {
        File apk = new File(context.getCacheDir(), pkg + ".apk");
        write(apk, label + version);
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = version;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        // FLAG_SYSTEM is what the backup screen uses to leave System UI off the installed tab.
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // Both source dirs point at the written file, which the backup copies.
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(pi);
        return apk;
    }

    static void write(File file, String text) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The label strings are ASCII, so the platform charset gives the same bytes the tests
            // compare against.
            out.write(text.getBytes());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void loadApps(Context context) throws Exception {
        // get() waits for the task and rethrows a failure in the background work as an
        // ExecutionException.
        new LoadApps(context).execute().get();
    }
}
