/*
 * Drives the junk cleaner and the app cache cleaner against files written to Robolectric's
 * external storage, packages installed through the shadow package manager, and cache sizes
 * registered with the shadow storage stats manager. The junk test builds `JunkCleanActivity`,
 * waits for its scan, checks the group sizes, cleans, and expects the files deleted, the process
 * killed and the cache packages handed to `CleanerActivity`. The cache test walks
 * `GlobalAccessService` through a settings page by feeding it accessibility events and node trees.
 * `waitFor` pumps the main looper between polls, and `ShadowSearchableNode` supplies the text
 * search that the service's node lookups depend on.
 */
package com.cytezo.shareall.cleanexpert;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.cachecleaner.CleanerActivity;
import com.cytezo.shareall.cleanexpert.api.JunkDataAPI;
import com.cytezo.shareall.cleanexpert.model.JunkGroup;
import com.cytezo.shareall.cleanexpert.model.JunkInfo;
import com.cytezo.shareall.cleanexpert.ui.JunkCleanActivity;
import com.cytezo.shareall.cleanexpert.util.CleanUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The custom node shadow replaces text search on every `AccessibilityNodeInfo` in this class, and
 * the accessibility service's lookups rely on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanersTest.ShadowSearchableNode.class)
public class CleanersTest {
    private Application app;
    private File storage;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // All test files go under the shadow external storage root, which is where the scans look.
        storage = Environment.getExternalStorageDirectory();
    }

    @Test
    public void junkScreenFindsAndCleansFilesCachesAndProcesses() throws Exception {
        // Sizes are chosen so that the sums can be told apart: 300 + 20 + 5 = 325 bytes of file
        // junk, plus 4000 bytes of cache, gives 4325.
        File apk = write("Download/old.apk", 300);
        File log = write("app/logs/run.log", 20);
        File tmp = write("x.tmp", 5);
        // A `.jpg` matches no junk extension, so this file must survive the clean.
        File photo = write("DCIM/photo.jpg", 1000);
        addCache("com.other.cache", 4000);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.other.run", 4321, new String[]{"com.other.run"});
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Registers one other app's running process so that the process group has exactly one
        // child to check.
        shadowOf(am).setProcesses(Collections.singletonList(process));

        JunkCleanActivity activity = Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
        Button clean = activity.findViewById(R.id.btn_clean);
        // The clean button becomes enabled only when the scan is done, so it serves as the signal
        // that the lists are filled.
        waitFor(() -> clean.isEnabled());
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.junk_list)).getExpandableListAdapter();
        // Five groups are expected: process, cache, apk, tmp and log.
        assertEquals(5, adapter.getGroupCount());
        assertEquals("com.other.run", ((JunkInfo) adapter.getChild(JunkGroup.GROUP_PROCESS, 0)).mPackageName);
        assertEquals("com.other.cache", ((JunkInfo) adapter.getChild(JunkGroup.GROUP_CACHE, 0)).mPackageName);
        assertEquals(4000, ((JunkGroup) adapter.getGroup(JunkGroup.GROUP_CACHE)).mSize);
        assertEquals(300, ((JunkGroup) adapter.getGroup(JunkGroup.GROUP_APK)).mSize);
        assertEquals(5, ((JunkGroup) adapter.getGroup(JunkGroup.GROUP_TMP)).mSize);
        assertEquals(20, ((JunkGroup) adapter.getGroup(JunkGroup.GROUP_LOG)).mSize);
        // The process group's size is not set by the test, so it is read back and added into the
        // expected totals rather than assumed.
        long processSize = ((JunkGroup) adapter.getGroup(JunkGroup.GROUP_PROCESS)).mSize;
        // The displayed total is 300 + 20 + 5 + 4000 = 4325 plus the process size, formatted the
        // same way the screen formats it.
        assertEquals(CleanUtil.formatShortFileSize(app, 4325 + processSize), ((TextView) activity.findViewById(R.id.total_size)).getText().toString());

        clean.performClick();
        waitFor(activity::isFinishing);
        assertFalse(apk.exists() || log.exists() || tmp.exists());
        assertTrue(photo.exists());
        // The shadow activity manager records the package passed to `killBackgroundProcesses`,
        // which shows that the process entry was killed.
        assertEquals("com.other.run", shadowOf(am).getBackgroundPackage());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanerActivity.class.getName(), next.getComponent().getClassName());
        // Cache cannot be removed directly here, so the cache package names are passed on to
        // `CleanerActivity` in an extra.
        assertEquals(Arrays.asList("com.other.cache"), next.getStringArrayListExtra(CleanerActivity.EXTRA_PACKAGES));
        // The toast reports only what was freed on the spot, 325 bytes of files plus the process
        // memory; the 4000 bytes of cache are left to the next screen.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(CleanUtil.formatShortFileSize(app, 325 + processSize)));
    }

    @Test
    public void cacheScreenListsAndClearsAppCachesThroughTheAccessibilityHelper() throws Exception {
        addCache("com.other.a", 3000);
        addCache("com.other.b", 1000);
        ActivityController<CleanerActivity> controller = Robolectric.buildActivity(CleanerActivity.class).setup();
        CleanerActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.junk_list);
        // The list fills asynchronously, so the test waits until it shows both cache packages.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The 3000-byte package comes first, so the larger cache is listed first.
        assertEquals("com.other.a", ((JunkInfo) list.getAdapter().getItem(0)).mPackageName);
        TextView total = activity.findViewById(R.id.total_size);
        // The header shows the summed cache of 3000 + 1000 = 4000 bytes, formatted inside the
        // `cache_total` string.
        assertEquals(app.getString(R.string.cache_total, CleanUtil.formatShortFileSize(app, 4000)), total.getText().toString());

        // The helper is off: the accessibility settings open, and clearing waits for it.
        activity.findViewById(R.id.btn_clean).performClick();
        // With the service not enabled, clicking clean opens the accessibility settings instead of
        // any app details page.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Marks the service as enabled in secure settings before it connects, so the activity can
        // see that the helper is now on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, GlobalAccessService.class).flattenToString());
        GlobalAccessService service = Robolectric.setupService(GlobalAccessService.class);
        service.onServiceConnected();
        // Idling lets the activity react to the connected service by opening the first app's
        // details page and posting the `clear_cache_m` toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertDetailsOpened(activity, "com.other.a");
        assertEquals(app.getString(R.string.clear_cache_m), ShadowToast.getTextOfLatestToast());

        // On the toast the helper taps the Storage row of the active window, then Clear Cache.
        AccessibilityNodeInfo storageRow = node(null, "android.widget.LinearLayout", true);
        shadowOf(storageRow).addChild(node("Storage & cache", "android.widget.TextView", false));
        shadowOf(service).setRootInActiveWindow(root(storageRow));
        AccessibilityEvent toast = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        toast.setPackageName(app.getPackageName());
        // The class name is a toast's inner window class, and the event's text is the same message
        // the activity showed.
        toast.setClassName("android.widget.Toast$TN");
        toast.getText().add(app.getString(R.string.clear_cache_m));
        service.onAccessibilityEvent(toast);
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(storageRow).getPerformedActions());
        // Both buttons contain "clear"; only the cache button may be clicked, so the storage
        // button is a decoy that must stay untouched.
        AccessibilityNodeInfo clearData = node("Clear storage", "android.widget.Button", true);
        AccessibilityNodeInfo clearCache = node("Clear cache", "android.widget.Button", true);
        shadowOf(service).setRootInActiveWindow(root(clearData, clearCache));
        AccessibilityEvent page = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        page.setPackageName("com.android.settings");
        service.onAccessibilityEvent(page);
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(clearCache).getPerformedActions());
        assertTrue(shadowOf(clearData).getPerformedActions().isEmpty());

        // Back on the screen the next app follows; after the last, a rescan shows what was freed.
        storageStats().clearStorageStats();
        // Each pause and resume stands in for returning from the settings page and moves the
        // activity to the next package in its queue.
        controller.pause().resume();
        assertDetailsOpened(activity, "com.other.b");
        // The second return comes after the last package, so it starts a rescan instead of opening
        // another details page.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(app.getString(R.string.cache_total, CleanUtil.formatShortFileSize(app, 0)), total.getText().toString());
        // The toast reports the 4000 bytes that went away between the first scan and the rescan.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(CleanUtil.formatShortFileSize(app, 4000)));
    }

    @Test
    public void junkAndCacheSizesAnswerWithTheTotals() throws Exception {
        write("a.apk", 100);
        write("b.log", 10);
        addCache("com.other.cache", 2000);
        // Both slots start at -1 so that `waitFor` can tell when each callback has delivered a
        // size, since 0 is a valid size.
        final long[] sizes = {-1, -1};
        JunkDataAPI api = new JunkDataAPI(app);
        api.getJunkSize((size, text) -> sizes[0] = size);
        // A second API instance computes the cache size on its own, so neither call waits on the
        // other's state.
        new JunkDataAPI(app).getCacheSize((size, text) -> sizes[1] = size);
        waitFor(() -> sizes[0] >= 0 && sizes[1] >= 0);
        // The junk total is 100 + 10 + 2000 = 2110 plus the process group, which means cache
        // counts toward junk.
        assertEquals(2110 + api.getJunkGroup(JunkGroup.GROUP_PROCESS).mSize, sizes[0]);
        assertEquals(2000, sizes[1]);
    }

    @Test
    public void filesGroupByExtensionIgnoringCaseWithSizesSummed() throws Exception {
        // Extension matching ignores case: `.apk`, `.APK`, `.Log`, `.tmp` and `.TEMP` all count.
        // `notes.txt` and a file named `apk` with no extension do not.
        write("one.apk", 100);
        write("sub/TWO.APK", 50);
        write("debug.Log", 7);
        write("cache/a.tmp", 3);
        write("b.TEMP", 4);
        write("notes.txt", 1000);
        write("apk", 9);
        final long[] total = {-1};
        JunkDataAPI api = new JunkDataAPI(app);
        api.getJunkSize((size, text) -> total[0] = size);
        waitFor(() -> total[0] >= 0);
        // APK group: 100 + 50 = 150 bytes. The names are sorted before comparing, so scan order
        // does not matter.
        assertGroup(api, JunkGroup.GROUP_APK, 150, "TWO.APK", "one.apk");
        assertGroup(api, JunkGroup.GROUP_LOG, 7, "debug.Log");
        // `.tmp` and `.TEMP` share one group: 3 + 4 = 7 bytes.
        assertGroup(api, JunkGroup.GROUP_TMP, 7, "a.tmp", "b.TEMP");
        // Without the process group the total is 150 + 7 + 7 = 164; the 1000-byte text file and
        // the 9-byte extensionless file are excluded.
        assertEquals(164, total[0] - api.getJunkGroup(JunkGroup.GROUP_PROCESS).mSize);
    }

    private void assertGroup(JunkDataAPI api, int type, long size, String... names) {
        JunkGroup group = api.getJunkGroup(type);
        List<String> found = new ArrayList<>();
        for (JunkInfo info : group.mChildren) {
            found.add(info.mName);
        }
        Collections.sort(found);
        assertEquals(Arrays.asList(names), found);
        assertEquals(size, group.mSize);
        // `childSelected` equals the child count, so every found file starts selected.
        assertEquals(names.length, group.childSelected);
    }

    private void assertDetailsOpened(CleanerActivity activity, String packageName) {
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details page is addressed by a `package:` URI, which is how each cleared app is
        // identified.
        assertEquals("package:" + packageName, details.getDataString());
    }

    private File write(String path, int length) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Files hold zeros; only their length matters to the scans.
            out.write(new byte[length]);
        }
        return file;
    }

    private ShadowStorageStatsManager storageStats() {
        return shadowOf((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE));
    }

    /**
     * Installs the package so the scanner can enumerate it, then registers its cache bytes on the
     * default volume for the current user, which is where a stats query for that package looks.
     */
    private void addCache(String packageName, long cacheBytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        stats.cacheBytes = cacheBytes;
        storageStats().addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
    }

    private static AccessibilityNodeInfo node(String text, String className, boolean clickable) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setClassName(className);
        node.setClickable(clickable);
        return node;
    }

    private static AccessibilityNodeInfo root(AccessibilityNodeInfo... children) {
        // The root is a non-clickable FrameLayout, so a click on it would not satisfy the
        // assertions; only the intended nodes can register clicks.
        AccessibilityNodeInfo root = node(null, "android.widget.FrameLayout", false);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(root).addChild(child);
        }
        return root;
    }

    /**
     * Polls up to 500 times at 10 ms, idling the main looper between checks, then asserts once
     * more so that a timeout fails with the condition still false.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * The platform's text search asks the system's window connection, which a test has none of:
     * this one looks through the node's own subtree, matching text case-insensitively.
     */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowSearchableNode extends ShadowAccessibilityNodeInfo {
        @RealObject
        private AccessibilityNodeInfo realNode;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            // Lowercasing both the query and each node's text makes a search for "clear cache"
            // match "Clear cache" and "Storage & cache" match its own text.
            collect(realNode, text.toLowerCase(), found);
            return found;
        }

        /**
         * Depth-first and pre-order, so a parent that matches is listed before its children. Nodes
         * without text are skipped but their children are still searched.
         */
        private static void collect(AccessibilityNodeInfo node, String text, List<AccessibilityNodeInfo> found) {
            if (node.getText() != null && node.getText().toString().toLowerCase().contains(text)) {
                found.add(node);
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                collect(node.getChild(i), text, found);
            }
        }
    }
}
