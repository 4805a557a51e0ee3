/*
 * Drives the apps backup screen under Robolectric with three packages from TestApps plus any added
 * per test, and optional archive files written to SHAREall/Archived on external storage. Each
 * archive is registered with the shadow package manager so it parses as a package. Each test fills
 * the app cache, builds the activity and idles the main looper so posted work finishes. It then
 * finds the installed and archived fragments, lays out their grids so view holders exist, and
 * checks tile names, ticks and labels, files written or removed, and started intents. AsyncTasks
 * run inline from setUp and are reset after each test.
 */
package com.cytezo.shareall.fmanager.appsbackup;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.activity.BackupActivity;
import com.cytezo.shareall.activity.DetailsActivity;
import com.cytezo.shareall.fmanager.utils.DataShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The apps backup screen, with packages from the shadow package manager and APK files written here.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    /**
     * The application returned by TestApps.setUp, shared by every helper.
     */
    private Context context;
    /**
     * Registers archive package info and removes packages so the screen sees apps disappear.
     */
    private ShadowPackageManager spm;
    /**
     * The folder the screen writes backups to and scans for archives.
     */
    private File archive;

    @Before
    public void setUp() {
        // Installs Notes v3, Alarm v1 and the system app "System UI" v9, and makes
        // AsyncTask.execute run on the calling thread.
        context = TestApps.setUp();
        spm = shadowOf(context.getPackageManager());
        archive = new File(Environment.getExternalStorageDirectory(), "SHAREall/Archived");
    }

    @After
    public void tearDown() {
        // Undoes overrideExecutor, including the list-capturing executor that
        // leavingWhileAppsLoadLetsTheLoadFinish installs, so it cannot leak into the next test.
        ShadowPausedAsyncTask.reset();
    }

    private File install(String pkg, String label, int version, boolean system) {
        return TestApps.install(context, pkg, label, version, system);
    }

    private static void write(File file, String text) {
        TestApps.write(file, text);
    }

    /** Writes a backup file that parses as the given package. */
    private File archiveOf(String pkg, int version, String fileName) {
        // The folder must exist first, because write opens a FileOutputStream on the path and
        // wraps any failure in a RuntimeException.
        archive.mkdirs();
        File file = new File(archive, fileName);
        write(file, pkg);
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = version;
        // The file holds only the package name; getPackageArchiveInfo on this path returns pi, so
        // version and package come from here and not from the bytes.
        spm.setPackageArchiveInfo(file.getAbsolutePath(), pi);
        return file;
    }

    private void loadApps() throws Exception {
        TestApps.loadApps(context);
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 500 ms, including short delayed posts, not
        // only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private BackupActivity openBackup() throws Exception {
        // The cache is filled before the activity exists, so its fragments find the apps when they
        // load.
        loadApps();
        // setup() takes the activity through create, start and resume before it is returned.
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        idle();
        return activity;
    }

    private static <T extends Fragment> T fragment(BackupActivity activity, Class<T> type) {
        // Looks only at fragments attached to the activity; a missing type fails with its class
        // name instead of a later NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView grid(Fragment fragment) {
        RecyclerView grid = fragment.getView().findViewById(R.id.tabGrid);
        // Without a measure and layout at a fixed 1080x1920 the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null; each call lays it out again so changed
        // data is rebound.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static List<String> names(Fragment fragment) {
        // Names come from the adapter's items, not from bound views, so they include items that
        // would not be on screen.
        AppsBackupRecyclerAdapter adapter = (AppsBackupRecyclerAdapter) grid(fragment).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++)
            names.add(adapter.getItem(i).getAppName());
        return names;
    }

    private static View tile(Fragment fragment, String name) {
        AppsBackupRecyclerAdapter adapter = (AppsBackupRecyclerAdapter) grid(fragment).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getItem(i).getAppName().equals(name))
                return grid(fragment).findViewHolderForAdapterPosition(i).itemView;
        throw new AssertionError("no tile " + name);
    }

    private static boolean ticked(Fragment fragment, String name) {
        // A tile counts as ticked only when its check view is VISIBLE; INVISIBLE and GONE both
        // read as unticked.
        return tile(fragment, name).findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView)
                .getVisibility() == View.VISIBLE;
    }

    /** Holds a finger on a tile until its menu shows, lifts it, and picks an entry of the menu. */
    private static void choose(Fragment fragment, String name, int option) {
        View tile = tile(fragment, name);
        // Both events share this down time, so the up belongs to the same gesture.
        long down = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Waiting a full second passes the long-press timeout, so the tile's long-click handler
        // runs and shows its menu before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tile.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        // Assumes the newest dialog is the tile's AlertDialog menu; option is the index of the
        // entry in its list.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, option, 0);
        idle();
    }

    private static String label(Fragment fragment, String name) {
        // Status text such as "Backup" on the installed tab or "Restore" on the archived tab.
        return ((TextView) tile(fragment, name).findViewById(R.id.app_status)).getText().toString();
    }

    @Test
    public void installedTabListsUserAppsSorted() throws Exception {
        // Expects Alarm and Notes first in name order and the FLAG_SYSTEM app left out; only the
        // first two entries are pinned.
        InstalledAppsFragment installed = fragment(openBackup(), InstalledAppsFragment.class);

        List<String> names = names(installed);
        assertEquals(Arrays.asList("Alarm", "Notes"), names.subList(0, 2));
        assertFalse(names.contains("System UI"));
        assertEquals("Backup", label(installed, "Notes"));
        assertFalse(ticked(installed, "Notes"));
    }

    @Test
    public void tapBacksUpApkTicksTileAndShowsInArchived() throws Exception {
        // Deleting the APK that the package info points to makes the backup copy for Broken fail.
        File broken = install("com.example.broken", "Broken", 2, false);
        broken.delete();
        BackupActivity activity = openBackup();
        InstalledAppsFragment installed = fragment(activity, InstalledAppsFragment.class);

        // A failed backup is not copied again with the next one.
        tile(installed, "Broken").performClick();
        idle();
        // Recreates the source only after the failed attempt, so any retry during the Notes backup
        // would copy "Broken2" and give Broken_V2.apk a nonzero length.
        write(broken, "Broken2");
        tile(installed, "Notes").performClick();
        idle();

        // Backups are named label, "_V", version, ".apk": Notes at version 3 gives Notes_V3.apk,
        // whose bytes are the "Notes3" that TestApps.install wrote.
        File backup = new File(archive, "Notes_V3.apk");
        assertArrayEquals("Notes3".getBytes(), Files.readAllBytes(backup.toPath()));
        // File.length() is 0 both for a missing file and for an empty one, so either passes.
        assertEquals(0, new File(archive, "Broken_V2.apk").length());
        assertTrue(ticked(installed, "Notes"));
        assertFalse(ticked(installed, "Broken"));
        assertEquals(backup.getAbsolutePath(), activity.lastBackupApps.get(0).getPath());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Notes_V3.apk"));

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        ArchivedAppsFragment archived = fragment(activity, ArchivedAppsFragment.class);
        assertEquals(Arrays.asList("Notes"), names(archived));
        assertEquals("Restore", label(archived, "Notes"));
        // backupTaken must be false again once the backup has finished.
        assertFalse(activity.backupTaken);
    }

    @Test
    public void longPressOpensBacksUpAndShowsDetails() throws Exception {
        // A launcher activity for Notes gives menu entry 0 ("open") something to start.
        spm.addActivityIfNotPresent(new ComponentName("com.example.notes", "com.example.notes.Main"));
        spm.addIntentFilterForActivity(new ComponentName("com.example.notes", "com.example.notes.Main"),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        BackupActivity activity = openBackup();
        InstalledAppsFragment installed = fragment(activity, InstalledAppsFragment.class);

        // Menu entries are 0 open, 1 back up, 2 details, as the following checks show.
        choose(installed, "Notes", 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.notes", open.getComponent().getPackageName());

        // Backup from the menu ticks that app's tile, not the first one.
        choose(installed, "Notes", 1);
        assertTrue(new File(archive, "Notes_V3.apk").exists());
        assertTrue(ticked(installed, "Notes"));
        assertFalse(ticked(installed, "Alarm"));

        // Details stores the chosen app in the DataShare singleton before starting
        // DetailsActivity, so the package is read from there.
        choose(installed, "Alarm", 2);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.alarm", DataShare.getInstance().getAppInfo().getPackageName());
    }

    @Test
    public void archivedTabRestoresAndShares() throws Exception {
        File backup = archiveOf("com.example.notes", 3, "Notes_V3.apk");
        BackupActivity activity = openBackup();
        ArchivedAppsFragment archived = fragment(activity, ArchivedAppsFragment.class);
        assertEquals(Arrays.asList("Notes"), names(archived));
        // An archive that already exists ticks the matching app on the installed tab.
        assertTrue(ticked(fragment(activity, InstalledAppsFragment.class), "Notes"));

        // A plain tap on an archived tile starts an install intent: ACTION_VIEW with the APK MIME
        // type on the archive's path.
        tile(archived, "Notes").performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("Notes_V3.apk"));

        // Entry 2 of the archived menu shares: the chooser wraps an intent whose EXTRA_STREAM list
        // holds a content URI for the archive.
        choose(archived, "Notes", 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", share.getType());
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uris.get(0).getScheme());
        assertTrue(uris.get(0).getPath().endsWith(backup.getName()));
    }

    @Test
    public void deleteRemovesArchiveAndClearsTick() throws Exception {
        File notes = archiveOf("com.example.notes", 3, "Notes_V3.apk");
        File alarm = archiveOf("com.example.alarm", 1, "Alarm_V1.apk");
        // Caches both apps while Alarm is installed, so after it is deleted its cache row remains
        // (marked not installed) and its archive can still be listed.
        loadApps();
        spm.deletePackage("com.example.alarm");
        BackupActivity activity = openBackup();
        ArchivedAppsFragment archived = fragment(activity, ArchivedAppsFragment.class);
        InstalledAppsFragment installed = fragment(activity, InstalledAppsFragment.class);
        assertEquals(Arrays.asList("Alarm", "Notes"), names(archived));

        // Entry 3 of the archived menu deletes the archive.
        choose(archived, "Notes", 3);
        // The archive of an uninstalled app has no tile to clear.
        choose(archived, "Alarm", 3);

        assertFalse(notes.exists());
        assertFalse(alarm.exists());
        assertTrue(names(archived).isEmpty());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        // Leaving and returning to the installed tab makes it refresh, so the cleared tick shows.
        pager.setCurrentItem(0);
        idle();
        assertFalse(ticked(installed, "Notes"));
        // fileDeleted must be false again after the deletes.
        assertFalse(activity.fileDeleted);
    }

    @Test
    public void archivedTabMatchesEachArchiveToItsPackage() throws Exception {
        // Matching goes by the parsed package and not by the file name, so renamed.apk is listed
        // as Notes; a package the cache does not know and a non-APK file are not listed.
        archiveOf("com.example.notes", 3, "renamed.apk");
        archiveOf("com.example.unknown", 1, "Unknown_V1.apk");
        write(new File(archive, "notes.txt"), "x");
        loadApps();
        spm.deletePackage("com.example.alarm");
        // Alarm's archive is written after it was uninstalled; its cache row still lets it show.
        archiveOf("com.example.alarm", 1, "Alarm_V1.apk");

        ArchivedAppsFragment archived = fragment(openBackup(), ArchivedAppsFragment.class);
        assertEquals(Arrays.asList("Alarm", "Notes"), names(archived));
        // Item 1 is Notes, after Alarm, and keeps the path of the renamed file.
        assertTrue(((AppsBackupRecyclerAdapter) grid(archived).getAdapter()).getItem(1).getPath().endsWith("renamed.apk"));
    }

    @Test
    public void archivedTabShowsNewBackupsInNameOrder() throws Exception {
        archiveOf("com.example.notes", 3, "Notes_V3.apk");
        install("com.example.clock", "Clock", 2, false);
        BackupActivity activity = openBackup();
        InstalledAppsFragment installed = fragment(activity, InstalledAppsFragment.class);
        ArchivedAppsFragment archived = fragment(activity, ArchivedAppsFragment.class);
        // Lays out the archived grid before the backups so the new items land in a list already
        // shown.
        grid(archived);

        // Clock is backed up before Alarm, out of name order, to show the grid inserts by name.
        tile(installed, "Clock").performClick();
        idle();
        tile(installed, "Alarm").performClick();
        idle();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();

        RecyclerView grid = grid(archived);
        List<String> shown = new ArrayList<>();
        // Reads the names from the bound rows, so the check covers what is drawn, not just the
        // adapter's list.
        for (int i = 0; i < 3; i++)
            shown.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_medianame)).getText().toString());
        assertEquals(Arrays.asList("Alarm", "Clock", "Notes"), shown);
    }

    @Test
    public void leavingWhileAppsLoadLetsTheLoadFinish() throws Exception {
        // Notes has an archive, so once the load finishes its entry must be marked archived.
        archiveOf("com.example.notes", 3, "Notes_V3.apk");
        loadApps();
        List<Runnable> loads = new ArrayList<>();
        // Queues AsyncTasks instead of running them, so they can run after the screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<BackupActivity> screen = Robolectric.buildActivity(BackupActivity.class).setup();
        InstalledAppsFragment installed = fragment(screen.get(), InstalledAppsFragment.class);

        // The screen is torn down while its loads are still queued.
        screen.pause().stop().destroy();
        for (Runnable load : loads)
            load.run();
        idle();
        // Index 1 is Notes, after Alarm; the fragment's list is filled even though its activity
        // was destroyed.
        assertEquals("Notes", installed.installed_apps.get(1).getAppName());
        assertTrue(installed.installed_apps.get(1).isAppArchived());
    }

    /** A host that hears the checked count, as ArchivedAdapter needs. */
    private static class CheckHost extends ContextWrapper implements onCheckChange {
        CheckHost(Context base) {
            super(base);
        }

        @Override
        public void oncheckchange(int fragment, int selectedCount) {
        }
    }

    @Test
    public void archivedListAdaptersBuildTheBackupRow() throws Exception {
        // The opened activity serves as the context the adapters inflate with.
        BackupActivity activity = openBackup();
        AppInfo notes = new AppInfo("com.example.notes");
        notes.setAppName("Notes");
        FrameLayout parent = new FrameLayout(activity);

        // getView with a null convertView inflates a new row for position 0.
        View row = new ArchivedAdapter(new CheckHost(activity), Arrays.asList(notes), null).getView(0, null, parent);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.txt_medianame)).getText().toString());
        RecyclerView.ViewHolder holder = new ArchivedRecyclerAdapter(activity, Arrays.asList(notes)).onCreateViewHolder(parent, 0);
        assertTrue(holder.itemView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView) != null);
    }

    @Test
    public void sectionedInstalledListFindsAppsAfterAFullFirstRow() {
        List<AppInfo> apps = new ArrayList<>();
        // Eight distinct apps, so assertSame can tell which one getItem returns.
        for (int i = 0; i < 8; i++)
            apps.add(new AppInfo("com.example.app" + i));
        InstalledAdapter adapter = new InstalledAdapter(context, apps);
        adapter.setSectionedPos(6);
        adapter.setSectionedPos(4);
        // A header row, the first section's 4 apps and a second header row come before position 12.
        assertSame(apps.get(4), adapter.getItem(12));
    }

}
