/*
 * Robolectric tests drive SendActivity's six-tab picker from start to finish. fill() seeds
 * MediaStore rows, real files under the shadow external storage and an installed package, and
 * start() builds the activity. The helpers reach each tab's fragment through the ViewPager's Pager
 * adapter and its rows through that fragment's RecyclerView. Every interaction is followed by
 * idle(), which advances the paused main looper so posted loads, binds and dialogs land before the
 * assertions. The search, details and open flows are checked through the intents the shadow
 * activity records.
 */
package com.cytezo.shareall.activity;

import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.provider.MediaStore;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.app.share.models.FileData;
import com.app.share.util.Utils;
import com.cytezo.shareall.R;
import com.cytezo.shareall.ShareAllApplication;
import com.cytezo.shareall.adapter.Pager;
import com.cytezo.shareall.fmanager.TestMediaStore;
import com.cytezo.shareall.fmanager.appsbackup.AppCacheDBHelper;
import com.cytezo.shareall.fmanager.appsbackup.LoadApps;
import com.cytezo.shareall.fragments.FilesBrowseFragment;
import com.cytezo.shareall.provider.MySuggestionProvider;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * The send picker's jobs, each from SendActivity as the app starts it, on MediaStore rows, real
 * files and an installed app.
 */
@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {
    /**
     * Tab positions in pager order, as sixTabsLoad confirms by title: Files, Apps, Images, Videos,
     * Music, Docs.
     */
    static final int FILES = 0, APPS = 1, IMAGES = 2, VIDEOS = 3, MUSIC = 4, DOCS = 5;
    /**
     * Shadow external storage root; every seeded path and every expected path is built relative to
     * it.
     */
    File ext;
    /**
     * Set by start(); the row, tab and menu helpers all read it, so start() must run before them.
     */
    SendActivity activity;

    @Before
    public void setUp() {
        // Fixes English formats, so the "March 2020" header and the dd MMM yyyy date compare
        // against fixed text.
        Locale.setDefault(Locale.US);
        // AsyncTask background work then runs on the calling thread instead of a pool, so loaders
        // do not race the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Reports external storage as mounted before any file is written under ext.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears the static field holding the cache helper, so none built during an earlier test
        // carries into this one.
        ReflectionHelpers.setStaticField(AppCacheDBHelper.class, "appCacheDBHelper", null);
        ext = Environment.getExternalStorageDirectory();
        // Registers the test MediaStore that media() adds rows to.
        TestMediaStore.register();
        // Backs both the SearchRecentSuggestions writes and the suggestions() query with a real
        // provider under its authority.
        Robolectric.setupContentProvider(MySuggestionProvider.class, MySuggestionProvider.AUTHORITY);
        try {
            // Picasso allows one singleton per process, so a second set throws
            // IllegalStateException, which the catch swallows so the first instance stays.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // kept from an earlier test
        }
    }

    /**
     * Returns a MediaStore-style timestamp in seconds; the month is zero-based as in Calendar, so
     * seconds(2020, 2, 1) is 1 March 2020 at 10:00 local time.
     */
    static long seconds(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 10, 0, 0);
        // set() leaves the current milliseconds in place; the division drops them, so equal dates
        // give equal seconds.
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Adds a row to the given table for a file at path under ext, with size, date added, bucket
     * and title, and returns the File that TestMediaStore.add gives back.
     */
    File media(Uri table, String path, int size, long added, int bucketId, String title) throws Exception {
        ContentValues values = new ContentValues();
        // Bucket ids group rows into folder-view cells: images 1 and 2 become the Cats and Dogs
        // cells.
        values.put("bucket_id", bucketId);
        values.put("title", title);
        return TestMediaStore.add(table, new File(ext, path), size, added, values);
    }

    /** Two image buckets, a video, a song, three documents, a folder to browse and an installed app. */
    void fill() throws Exception {
        // Dates decide the order. cat2 (2 March) is newest, so it is row 0 of the Images tab and
        // the first image of the "cat" search; cat1 is 1 March and dog is 1 February.
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        media(images, "DCIM/Cats/cat1.jpg", 10, seconds(2020, 2, 1), 1, null);
        media(images, "DCIM/Cats/cat2.jpg", 20, seconds(2020, 2, 2), 1, null);
        media(images, "DCIM/Dogs/dog.jpg", 30, seconds(2020, 1, 1), 2, null);
        // Month 0 is January; bucket 3 gives the single Trips folder cell.
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/Trips/trip.mp4", 40, seconds(2020, 0, 5), 3, null);
        // The title "Song" is not what the Music tab shows; its row reads song.mp3, the file name.
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.mp3", 5, seconds(2020, 0, 6), 4, "Song");
        Uri files = MediaStore.Files.getContentUri("external");
        // The Docs tab lists these as notes.docx, report.pdf, sheet.xlsx, which is both
        // newest-first and by name, so the tests do not tell those two orders apart.
        media(files, "Documents/sheet.xlsx", 7, seconds(2019, 0, 1), 5, null);
        media(files, "Documents/report.pdf", 8, seconds(2019, 0, 2), 5, null);
        media(files, "Documents/notes.docx", 9, seconds(2019, 0, 3), 5, null);
        // Plain files for the Files tab; .hidden is there to check hidden-file handling against
        // SendActivity.showHidden.
        write(new File(ext, "Download/readme.txt"));
        write(new File(ext, "Download/.hidden"));

        // A real file backs the app's sourceDir and publicSourceDir, so sending the app has bytes
        // to copy; the label Notes becomes the sent name Notes.apk.
        File apk = new File(ext, "apps/notes.apk");
        write(apk);
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = "Notes";
        app.applicationInfo.sourceDir = app.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        // Installs through the shadow package manager so the Apps tab and LoadApps can find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        // Given the executor set in setUp, its background work runs at once on this thread, before
        // start() is called.
        new LoadApps(RuntimeEnvironment.getApplication()).execute();
    }

    /**
     * Creates the parent folders, then writes 12 zero bytes, so each file exists with a nonzero
     * length.
     */
    static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[12]);
        }
    }

    /**
     * Advances the paused main looper's clock by one second and runs every task due by then, so
     * posted work and short delays finish.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    SendActivity start(Intent intent) {
        // setup() runs create through resume and visible() attaches the window, so views lay out
        // and RecyclerViews bind rows.
        activity = Robolectric.buildActivity(SendActivity.class, intent).setup().visible().get();
        idle();
        return activity;
    }

    /**
     * Selects the tab, then idles so its fragment's view and list exist before they are read.
     */
    void show(int index) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(index);
        idle();
    }

    /**
     * Returns the Pager's item for the position; list() reads its getView(), so this must be the
     * fragment the pager shows, not a fresh one.
     */
    Fragment tab(int index) {
        return ((Pager) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getItem(index);
    }

    RecyclerView list(int index) {
        View view = tab(index).getView();
        // The Apps tab's list has its own id; every other tab uses recycler_view.
        View list = view.findViewById(index == APPS ? R.id.list : R.id.recycler_view);
        return (RecyclerView) list;
    }

    View row(int index, int position) {
        // A RecyclerView binds only laid-out positions, and findViewHolderForAdapterPosition gives
        // null for the others, so the row is scrolled into view and the looper idled first.
        list(index).scrollToPosition(position);
        idle();
        // Looks the list up again after the idle and returns the bound holder's root view.
        return list(index).findViewHolderForAdapterPosition(position).itemView;
    }

    View fileRow(String name) {
        // Scans the Files list row by row, scrolling each into view, and returns the first whose
        // name matches; a missing name fails with an AssertionError carrying that name.
        for (int i = 0; i < list(FILES).getAdapter().getItemCount(); i++)
            if (name.equals(text(row(FILES, i), R.id.txt_medianame)))
                return row(FILES, i);
        throw new AssertionError(name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    void menu(int id) {
        // Clicks the item on the activity's options menu as if it were chosen there, then idles so
        // the tabs react.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Picks an option of the long-press dialog. */
    static void option(int which) {
        // The long-press dialog is the latest one shown; its list item is clicked with which as
        // both position and id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
        idle();
    }

    @Test
    public void sixTabsLoad() throws Exception {
        fill();
        start(null);
        // With no intent extras the pager opens on the Apps tab, not on Files.
        assertEquals(APPS, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        String[] titles = {"Files", "Apps", "Images", "Videos", "Music", "Docs"};
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((Pager) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getPageTitle(i));

        // Files: folders first; a folder opens, and navigate-up goes back.
        show(FILES);
        assertEquals("apps", text(row(FILES, 0), R.id.txt_medianame));
        fileRow("Download").performClick();
        // .hidden is listed because showHidden is true everywhere except inside the test that
        // clears it.
        assertEquals(".hidden", text(row(FILES, 0), R.id.txt_medianame));
        assertEquals("readme.txt", text(row(FILES, 1), R.id.txt_medianame));
        assertTrue(((FilesBrowseFragment) tab(FILES)).isFolderOpen());
        menu(R.id.menu_navigate_up);
        assertFalse(((FilesBrowseFragment) tab(FILES)).isFolderOpen());

        // Apps: my apps and system apps.
        assertEquals("My apps", text(row(APPS, 0), R.id.header));
        // Row 0 is the My apps header, so the Notes app is at 1.
        assertEquals("Notes", text(row(APPS, 1), R.id.txt_medianame));
        // The app itself is a user app too; no system apps are installed.
        assertEquals("System apps", text(row(APPS, 3), R.id.header));

        // In gallery view Images lists all three images flat, and Videos lists its one video.
        assertEquals(3, list(IMAGES).getAdapter().getItemCount());
        assertEquals(1, list(VIDEOS).getAdapter().getItemCount());
        assertEquals("song.mp3", text(row(MUSIC, 0), R.id.txt_medianame));
        assertEquals("notes.docx", text(row(DOCS, 0), R.id.txt_medianame));
        assertEquals("report.pdf", text(row(DOCS, 1), R.id.txt_medianame));
        assertEquals("sheet.xlsx", text(row(DOCS, 2), R.id.txt_medianame));

        // Folder view: one cell per bucket, with its count; a bucket opens its images.
        menu(R.id.folder_view);
        assertEquals("Cats", text(row(IMAGES, 0), R.id.txt_medianame));
        assertEquals("(2)", text(row(IMAGES, 0), R.id.totalcount));
        assertEquals("Trips", text(row(VIDEOS, 0), R.id.txt_medianame));
        // Cell 1 is Dogs, whose bucket holds one image.
        row(IMAGES, 1).performClick();
        idle();
        assertEquals(1, list(IMAGES).getAdapter().getItemCount());
    }

    @Test
    public void pickAndUnpickInEachTabCountsAndCancelClears() throws Exception {
        // Six picks, one in each tab after stepping into Download: readme.txt, Notes, cat2.jpg,
        // trip.mp4, song.mp3 and notes.docx.
        fill();
        start(null);
        fileRow("Download").performClick();
        fileRow("readme.txt").performClick();
        row(APPS, 1).performClick();
        for (int tab : new int[]{IMAGES, VIDEOS, MUSIC, DOCS})
            row(tab, 0).performClick();
        idle();
        TextView count = activity.findViewById(R.id.txt_count);
        assertEquals("6", count.getText().toString());
        // The check view marks a picked row: VISIBLE when picked, GONE otherwise.
        assertEquals(View.VISIBLE, row(DOCS, 0).findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).getVisibility());

        // Clicking a picked row unpicks it, so the count drops from 6 to 5.
        row(DOCS, 0).performClick();
        assertEquals("5", count.getText().toString());
        assertEquals(View.GONE, row(DOCS, 0).findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).getVisibility());

        // Cancel hides the send bar and clears the marks in every tab, checked below on each
        // remaining pick.
        activity.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_send).getVisibility());
        for (View row : new View[]{fileRow("readme.txt"), row(APPS, 1), row(IMAGES, 0), row(VIDEOS, 0), row(MUSIC, 0)})
            assertEquals(View.GONE, row.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView).getVisibility());
    }

    @Test
    public void sendHandsThePickedFilesToTheTransfer() throws Exception {
        fill();
        start(null);
        row(APPS, 1).performClick();
        row(IMAGES, 0).performClick();
        // The picks were the app, then cat2.jpg, and the transfer list keeps that order.
        activity.findViewById(R.id.btn_send).performClick();
        idle();

        assertEquals(View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_bottom).getVisibility());
        // Send writes the picked items to transfer_list in the profiles directory; the app entry
        // is named from its label plus .apk and carries its package name.
        List<FileData> sent = Utils.readTransferList(new File(Utils.getDirectory(Utils.STORAGE_PATHS.DIR_PROFILES), "transfer_list"));
        assertEquals("Notes.apk", sent.get(0).getFileName());
        assertEquals("com.example.notes", sent.get(0).getPackageName());
        assertEquals(new File(ext, "DCIM/Cats/cat2.jpg").getAbsolutePath(), sent.get(1).getFilePath());
    }

    @Test
    public void searchShowsSectionsAndKeepsTheQueryAsSuggestion() throws Exception {
        fill();
        start(null);
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // Expanding creates the SearchView that the next lines configure.
        item.expandActionView();
        // The searchable config the platform reads from the manifest (Robolectric's SearchManager gives none).
        ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
        // getActivityMetaData is not public API, so it is reached through ReflectionHelpers.
        SearchableInfo searchable = ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                from(Context.class, activity), from(ActivityInfo.class, info), from(int.class, 0));
        assertEquals(MySuggestionProvider.AUTHORITY, searchable.getSuggestAuthority());
        ((SearchView) item.getActionView()).setSearchableInfo(searchable);
        ((SearchView) item.getActionView()).setQuery("cat", true);
        idle();
        // Submitting opens SearchActivityNew with the query in SearchManager.QUERY.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivityNew.class.getName(), search.getComponent().getClassName());
        assertEquals("cat", search.getStringExtra(SearchManager.QUERY));
        // Opened once: SearchView sends no second search of its own.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A tapped suggestion comes back as ACTION_SEARCH.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cat"));
        // The repeated query reaches the same results screen.
        assertEquals(search.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());

        // The search intent from above is reused, so the results screen gets the same "cat" query.
        SearchActivityNew results = Robolectric.buildActivity(SearchActivityNew.class, search).setup().visible().get();
        idle();
        RecyclerView list = results.findViewById(R.id.list);
        list.scrollToPosition(0);
        idle();
        // One "March 2020" header and the two cat images, both added in March 2020.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("March 2020", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.header));
        // Position 1 is the first image under the header, cat2.jpg, the newest; picking it labels
        // the button "Send (1)".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Send (1)", ((TextView) results.findViewById(R.id.btn_send)).getText().toString());
        results.findViewById(R.id.btn_send).performClick();
        Intent send = shadowOf(results).getNextStartedActivity();
        // The pick goes to SenderDeviceActivity as File objects in the files_list ArrayList.
        assertEquals(com.app.share.activity.SenderDeviceActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(new File(ext, "DCIM/Cats/cat2.jpg"), ((ArrayList<?>) send.getSerializableExtra("files_list")).get(0));

        // waitForSave is a hidden method reached by reflection; it blocks until queued suggestion
        // saves are written, so the query saved on submit can be read back.
        ReflectionHelpers.callInstanceMethod(new SearchRecentSuggestions(activity,
                MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE), "waitForSave");
        assertEquals("cat", suggestions().get(0));
        // clear_recent_search empties the suggestions table, so the list reads back empty.
        menu(R.id.clear_recent_search);
        assertTrue(suggestions().isEmpty());
    }

    /**
     * Reads the query column of the provider's suggestions table in cursor order and closes the
     * cursor afterwards; the query is expected to return a cursor, not null.
     */
    List<String> suggestions() {
        List<String> queries = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://" + MySuggestionProvider.AUTHORITY
                + "/suggestions"), new String[]{"query"}, null, null, null);
        while (cursor.moveToNext())
            queries.add(cursor.getString(0));
        cursor.close();
        return queries;
    }

    @Test
    public void detailsShowSizePathAndDate() throws Exception {
        fill();
        start(null);
        // Option 1 of the long-press dialog opens the details screen.
        row(MUSIC, 0).performLongClick();
        option(1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertTrue(details.getBooleanExtra("isTextAttached", false));
        DetailsActivity screen = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        File song = new File(ext, "Music/song.mp3");
        assertEquals("song.mp3", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        // The size is the row's 5, shown as 5 B; the date is the file's lastModified in dd MMM
        // yyyy, not the row's date added of 6 January.
        assertEquals("Size: 5 B\n\nPath: " + song.getAbsolutePath() + "\n\nDate: "
                        + new java.text.SimpleDateFormat("dd MMM yyyy", Locale.US).format(song.lastModified()) + "\n",
                ((TextView) screen.findViewById(R.id.txt_details)).getText().toString());
    }

    @Test
    public void openHandsTheFileToThePlatform() throws Exception {
        fill();
        start(null);
        // Docs row 1 is report.pdf; option 0 of the dialog opens it.
        row(DOCS, 1).performLongClick();
        option(0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The PDF is handed over as a content Uri, with its MIME type set on the intent.
        assertEquals("content", open.getData().getScheme());

        // The same option on a browsed file gives text/plain for a .txt file, with the path ending
        // in the file's name.
        fileRow("Download").performClick();
        fileRow("readme.txt").performLongClick();
        option(0);
        open = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", open.getType());
        assertTrue(open.getData().getPath().endsWith("readme.txt"));
    }

    // The rules the tabs rest on.

    /** A finger held down until the long press fires, then lifted. */
    static void press(View view) {
        // Down and up share the down time, as one gesture requires; the looper idles for twice the
        // long-press timeout so the long-press callback fires before the finger lifts.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    @Test
    public void longPressOffersOptionsWithoutPicking() throws Exception {
        fill();
        start(null);
        for (int tab : new int[]{APPS, IMAGES, MUSIC}) {
            // Apps rows start with a header, so its first app is at 1.
            press(row(tab, tab == APPS ? 1 : 0));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // No long press picked anything, so the send bar stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_send).getVisibility());
    }

    @Test
    public void emptyFolderViewsSayThereIsNothing() {
        // No fill(), so the stores and storage hold no media.
        start(null);
        menu(R.id.folder_view);
        for (int tab : new int[]{IMAGES, VIDEOS}) {
            // Each folder view ends its load with the empty message shown and the spinner gone.
            assertEquals(View.VISIBLE, tab(tab).getView().findViewById(R.id.txt_nodata).getVisibility());
            assertEquals(View.GONE, tab(tab).getView().findViewById(R.id.progressBar).getVisibility());
        }
    }

    @Test
    public void bucketClosesOnViewChangeAndBack() throws Exception {
        fill();
        start(null);
        // Opens the Cats bucket from the folder view; its list holds its two images.
        show(IMAGES);
        menu(R.id.folder_view);
        row(IMAGES, 0).performClick();
        idle();
        assertEquals(2, list(IMAGES).getAdapter().getItemCount());
        // Gallery view leaves the bucket and lists all three images; folder view then shows the
        // cells again, not the bucket.
        menu(R.id.gallery_view);
        assertEquals(3, list(IMAGES).getAdapter().getItemCount());
        menu(R.id.folder_view);
        assertEquals("Cats", text(row(IMAGES, 0), R.id.txt_medianame));

        row(IMAGES, 0).performClick();
        idle();
        // Back from inside a bucket returns to the folder cells with their counts.
        activity.onBackPressed();
        idle();
        assertEquals("(2)", text(row(IMAGES, 0), R.id.totalcount));
        menu(R.id.gallery_view);
        assertEquals(3, list(IMAGES).getAdapter().getItemCount());

        // Back on the Videos tab closes the Images bucket on top; the Images tab knows it is shut
        // and, when shown again, follows the menu's file view.
        tab(IMAGES).getView().findViewById(R.id.btn_folder).performClick();
        idle();
        row(IMAGES, 0).performClick();
        idle();
        show(VIDEOS);
        activity.onBackPressed();
        idle();
        show(IMAGES);
        assertEquals(3, list(IMAGES).getAdapter().getItemCount());

        // The Videos tab alike: a view change or Back leaves its bucket, and the menu then swaps
        // between the file list and the folder list, which alone has a count on its rows.
        show(VIDEOS);
        menu(R.id.folder_view);
        row(VIDEOS, 0).performClick();
        idle();
        menu(R.id.gallery_view);
        menu(R.id.folder_view);
        // findViewById returns null when the view is absent, so the presence of totalcount tells a
        // folder cell from a file row.
        assertTrue(row(VIDEOS, 0).findViewById(R.id.totalcount) != null);
        row(VIDEOS, 0).performClick();
        idle();
        activity.onBackPressed();
        idle();
        menu(R.id.gallery_view);
        assertNull(row(VIDEOS, 0).findViewById(R.id.totalcount));
    }

    @Test
    public void filesTabStartsAtTheGivenFolderAndHidesHiddenFilesWhenAsked() throws Exception {
        fill();
        // showHidden is static and read during start(), so it is reset in finally for the other
        // tests even if start() throws.
        SendActivity.showHidden = false;
        try {
            // EXTRA_DIR names the folder the Files tab opens on, and the pager then opens on
            // Files.
            start(new Intent().putExtra(SendActivity.EXTRA_DIR, new File(ext, "Download").getAbsolutePath()));
        } finally {
            SendActivity.showHidden = true;
        }
        assertEquals(FILES, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // Only readme.txt is listed: .hidden is left out while showHidden is false.
        assertEquals(1, list(FILES).getAdapter().getItemCount());
        assertEquals("readme.txt", text(row(FILES, 0), R.id.txt_medianame));
        // The starting folder counts as the top, so no folder is reported open.
        assertFalse(((FilesBrowseFragment) tab(FILES)).isFolderOpen());
    }

    @Test
    public void videoThumbnailRefreshesItsOwnCellInALaterSection() throws Exception {
        // The photo is dated 1 June 2020 and the video 1 February 2020, and both match "trip", so
        // the photo's section comes first and the video's second.
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/trip_photo.jpg", 10, seconds(2020, 5, 1), 1, null);
        String video = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/trip.mp4", 10, seconds(2020, 1, 1), 3, null).getAbsolutePath();
        // For this path the shadow retriever answers with a 64x48 size, a 2000 ms duration and a
        // frame at 1,000,000 microseconds, that is 1 s.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

        // Searched directly, without SendActivity, by passing the query extra.
        SearchActivityNew results = Robolectric.buildActivity(SearchActivityNew.class,
                new Intent().putExtra(SearchManager.QUERY, "trip")).setup().visible().get();
        idle();
        // Header, photo, header, video: the video is item 1 and adapter position 3.
        RecyclerView list = results.findViewById(R.id.list);
        // The holder at position 3 must show the loaded frame scaled to a third of the app's
        // width, which shows the load landed on that cell.
        ImageView thumbnail = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_category);
        assertEquals(ShareAllApplication.width / 3, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
    }
}
