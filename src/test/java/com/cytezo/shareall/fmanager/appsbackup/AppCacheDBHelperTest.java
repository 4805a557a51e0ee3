/*
 * Checks that `AppCacheDBHelper` stores app entries and reads them back split by system flag and
 * install state, with permissions, version, APK size and icon, and that lookups by package name
 * honour the install state. `install` writes a 1234-byte APK file and registers a matching package
 * with the shadow package manager; entries made directly as `AppInfo` stand for apps the package
 * manager does not know. Each test clears the helper's static instance first so it starts from a
 * new helper, and the last test compares close-guard errors before and after fetches.
 */
package com.cytezo.shareall.fmanager.appsbackup;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppCacheDBHelperTest {

    /**
     * The versionCode of 3, the 1234-byte file and the label built from the package name are the
     * values the read-back assertions expect.
     */
    private PackageInfo install(Application app, String pkg, int flags, String... permissions) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[1234]);
        }
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = 3;
        pi.requestedPermissions = permissions;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.flags = flags;
        pi.applicationInfo.nonLocalizedLabel = "Notes " + pkg;
        // Both source paths point at the written file, which is where the app size of 1234 bytes
        // comes from.
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(pi);
        return pi;
    }

    @Test
    public void cachedAppsReadBackWithPermissionsAndInstalledFlag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field single = AppCacheDBHelper.class.getDeclaredField("appCacheDBHelper");
        single.setAccessible(true);
        single.set(null, null);
        AppCacheDBHelper db = AppCacheDBHelper.getInstance(app);

        PackageInfo user = install(app, "com.example.notes", 0, "android.permission.CAMERA", "android.permission.INTERNET");
        PackageInfo system = install(app, "com.example.clock", ApplicationInfo.FLAG_SYSTEM);
        assertTrue(db.insertApp(db.createAppInfo(user, app.getPackageManager())));
        assertTrue(db.insertApp(db.createAppInfo(system, app.getPackageManager())));
        // This package is never installed with the package manager, which makes it the
        // not-installed entry.
        AppInfo gone = new AppInfo("com.example.gone");
        gone.setAppName("Gone");
        // Null permissions are stored and come back later as an empty string.
        gone.setAppPermissions(null);
        assertTrue(db.insertApp(gone));

        // The flags are (system, installed): user and installed returns only the notes app.
        List<AppInfo> userApps = db.fetchApps(false, true);
        assertEquals(1, userApps.size());
        AppInfo notes = userApps.get(0);
        assertEquals("com.example.notes", notes.getPackageName());
        assertEquals("Notes com.example.notes", notes.getAppName());
        assertTrue(notes.isApkInstalled());
        // Requested permissions are joined with `#` in their declared order.
        assertEquals("android.permission.CAMERA#android.permission.INTERNET", notes.getPermissions().toString());
        assertEquals(3, notes.getAppVersion());
        assertEquals(1234, notes.getAppSize());
        assertNotNull(notes.getAppIconBitmap());

        // `(true, true)` returns the installed app with `FLAG_SYSTEM`.
        assertEquals("com.example.clock", db.fetchApps(true, true).get(0).getPackageName());
        // `(false, false)` returns the entry with no installed package.
        AppInfo uninstalled = db.fetchApps(false, false).get(0);
        assertEquals("com.example.gone", uninstalled.getPackageName());
        assertFalse(uninstalled.isApkInstalled());
        assertEquals("", uninstalled.getPermissions().toString());
    }

    /**
     * Clears the static instance before `getInstance`, so each test gets a helper made with the
     * current application.
     */
    private AppCacheDBHelper fresh(Application app) throws Exception {
        Field single = AppCacheDBHelper.class.getDeclaredField("appCacheDBHelper");
        single.setAccessible(true);
        single.set(null, null);
        return AppCacheDBHelper.getInstance(app);
    }

    @Test
    public void appsByPackageComeBackForEitherInstallState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppCacheDBHelper db = fresh(app);
        assertTrue(db.insertApp(db.createAppInfo(install(app, "com.example.notes", 0), app.getPackageManager())));
        AppInfo gone = new AppInfo("com.example.gone");
        gone.setAppName("Gone");
        assertTrue(db.insertApp(gone));

        List<AppInfo> notes = db.fetchAppListByPackageName("com.example.notes", true);
        assertEquals(1, notes.size());
        assertTrue(notes.get(0).isApkInstalled());
        assertEquals("Gone", db.fetchAppListByPackageName("com.example.gone", false).get(0).getAppName());
        // A lookup whose install flag does not match the stored state returns an empty list, not
        // an entry.
        assertTrue(db.fetchAppListByPackageName("com.example.notes", false).isEmpty());
    }

    @Test
    public void fetchesCloseTheirCursors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppCacheDBHelper db = fresh(app);
        assertTrue(db.insertApp(db.createAppInfo(install(app, "com.example.notes", 0), app.getPackageManager())));
        assertNotNull(db.getAppInfobyPackage("com.example.notes"));
        // The error count is taken after the setup calls, so only errors from the fetches below
        // could change it.
        int open = ShadowCloseGuard.getErrors().size();

        assertEquals(1, db.fetchAppList(true).size());
        assertEquals(1, db.fetchApps(false, true).size());
        // An unchanged count means neither fetch left a cursor for the close guard to report.
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }
}
