/*
 * Runs `FetchData` tasks against an SQLite-backed media provider, real files under external
 * storage, shadowed disk stats and the app cache database, and checks what reaches the listeners.
 * Each integer passed to `execute` selects a query: images of one bucket, all images, audio,
 * internal or removable storage text, received files by day, and search. `run` blocks on the task,
 * idles the main looper so the result is delivered, and expects exactly one callback. Static state
 * shared across tests, such as the app cache singleton, the installed app list and
 * `imageBucketName`, is reset or set before use.
 */
package com.cytezo.shareall.fmanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import com.cytezo.shareall.fmanager.appsbackup.AppCacheDBHelper;
import com.cytezo.shareall.fmanager.appsbackup.AppsList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FetchDataTest {
    private Context context;
    private File ext;
    /** What each callback received, in call order. */
    private final List<Object[]> updates = new ArrayList<>();

    private final FetchData.IProgressUpdate listener = new FetchData.IProgressUpdate() {
        @Override
        public void onUpdate(int type, List<MediaData> list, String text, List<MediaData> list2) {
            // Results must be delivered on the main thread, so a listener call from the worker
            // fails the test.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            updates.add(new Object[]{list, text});
        }
    };

    private final FetchData.IProgressUpdateSearchNew sectionListener = new FetchData.IProgressUpdateSearchNew() {
        @Override
        public void onUpdate(int type, List<String> headers, List<List<MediaData>> sections) {
            updates.add(new Object[]{headers, sections});
        }

        // This overload must be present but records nothing; a sectioned task that reported here
        // would leave `updates` empty and fail `run`.
        @Override
        public void onUpdate(int type, List<MediaData> list, String text, List<MediaData> list2) {
        }
    };

    @Before
    public void setUp() {
        // Day names, month names and size text are locale-formatted, so the expected strings hold
        // only under a fixed US locale.
        Locale.setDefault(Locale.US);
        context = RuntimeEnvironment.getApplication();
        // The app cache and app list outlive a test; an earlier test's dashboard filled them.
        ReflectionHelpers.setStaticField(AppCacheDBHelper.class, "appCacheDBHelper", null);
        AppsList.getInstance().getInstalledApps().clear();
        ext = Environment.getExternalStorageDirectory();
        // Registers a new provider under the "media" authority so this test's rows start from
        // empty tables.
        TestMediaStore.register();
    }

    private Object[] run(FetchData task, Integer... codes) throws Exception {
        // `get()` waits for the background work; the result is then posted to the main looper, so
        // the idle is needed before `updates` is checked.
        task.execute(codes).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates.size());
        return updates.remove(0);
    }

    private static long seconds(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Months are zero-based: `seconds(2020, 5, 1)` is 1 June 2020 at 10:00 local time. Fixing
        // the hour keeps the day stable across time zones.
        calendar.set(year, month, day, 10, 0, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    @SuppressWarnings("unchecked")
    private static List<MediaData> list(Object[] update) {
        return (List<MediaData>) update[0];
    }

    @Test
    public void imagesOfOneBucketNewestFirstAndAudioWithCover() throws Exception {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        TestMediaStore.add(images, new File(ext, "DCIM/Cats/old.jpg"), 10, seconds(2020, 0, 1), new ContentValues());
        TestMediaStore.add(images, new File(ext, "DCIM/Cats/new.jpg"), 20, seconds(2020, 5, 1), new ContentValues());
        TestMediaStore.add(images, new File(ext, "DCIM/Dogs/dog.jpg"), 30, seconds(2020, 3, 1), new ContentValues());

        // The bucket name is static and is read by the query for code 15, so it must be set before
        // the task runs.
        FetchData.imageBucketName = "Cats";
        List<MediaData> cats = list(run(new FetchData(context, listener), 15));
        assertEquals(2, cats.size());
        // Sorted by date added, newest first: June beats January, and the Dogs image is excluded
        // by its bucket.
        MediaData first = cats.get(0);
        assertEquals(new File(ext, "DCIM/Cats/new.jpg").getAbsolutePath(), first.getMediaPath());
        assertEquals("new.jpg", first.getMediaTitle());
        assertEquals("image/jpeg", first.getMediaMimeType());
        assertEquals(MediaConstants.MEDIA_IMAGE, first.getMediaType());
        assertEquals(20, first.getMediaSize());
        // `date_added` is stored in seconds, and `MediaData` carries milliseconds.
        assertEquals(seconds(2020, 5, 1) * 1000, first.getDateAdded());
        assertEquals(3, list(run(new FetchData(context, listener), 1)).size());

        ContentValues album = new ContentValues();
        album.put("_id", 7);
        album.put("album_art", "/covers/7.jpg");
        // The album row links to the song through `album_id` 7, and its `album_art` becomes the
        // song's cover path.
        context.getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album);
        ContentValues song = new ContentValues();
        song.put("title", "Song");
        song.put("artist", "Band");
        song.put("duration", 61000);
        song.put("album_id", 7);
        TestMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(ext, "Music/song.mp3"), 5, 1, song);
        MediaData audio = list(run(new FetchData(context, listener), 2)).get(0);
        assertEquals(MediaConstants.MEDIA_AUDIO, audio.getMediaType());
        assertEquals("Song", audio.getMediaTitle());
        assertEquals("Band", audio.getArtistName());
        assertEquals(61000, audio.getDuration());
        assertEquals("/covers/7.jpg", audio.getMediaCoverPath());
    }

    @Test
    public void receivedFilesGroupedByDayNewestFirst() throws Exception {
        File dir = new File(ext, "SHAREall/Images");
        dir.mkdirs();
        // The timestamps are 4 March, 5 March, and 5 March plus 60 seconds, which gives one day
        // with one file and one day with two.
        long[] times = {seconds(2020, 2, 4), seconds(2020, 2, 5), seconds(2020, 2, 5) + 60};
        for (int i = 0; i < times.length; i++) {
            File file = new File(dir, "p" + i + ".png");
            file.createNewFile();
            file.setLastModified(times[i] * 1000);
        }

        // Codes 1003 and 1, with a type and a folder name, list the received images folder.
        Object[] update = run(new FetchData(context, sectionListener, 1, "Images"), 1003, 1);
        // Each header is the weekday, two spaces, the date, two spaces, and the file count in
        // parentheses, with the newest day first.
        assertEquals(Arrays.asList("Thursday  Mar 05, 2020  (2)", "Wednesday  Mar 04, 2020  (1)"), update[0]);
        List<List<MediaData>> sections = (List<List<MediaData>>) update[1];
        // Within a day the newest file comes first, so p2 (60 seconds later) leads the 5 March
        // section.
        assertEquals("p2.png", sections.get(0).get(0).getMediaTitle());
        assertEquals("image/png", sections.get(0).get(0).getMediaMimeType());
        assertEquals(times[2] * 1000, sections.get(0).get(0).getDateAdded());
        assertEquals(new File(dir, "p0.png").getAbsolutePath(), sections.get(1).get(0).getMediaPath());
    }

    @Test
    public void storageTextAsMainActivityParsesIt() throws Exception {
        // The stats are 1000 blocks with 250 available. At Robolectric's 4096-byte blocks that is
        // 4,096,000 bytes in total (3.9 MB) and 750 × 4096 used (2.9 MB). The text after `#` is
        // the used percentage, 75.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        String internal = (String) run(new FetchData(context, listener), 12)[1];
        assertEquals("2.9 MB / 3.9 MB#75", internal);
        // With no removable volume registered, the external storage query reports a null text.
        assertNull(run(new FetchData(context, listener), 13)[1]);

        File sd = ShadowEnvironment.addExternalDir("sdcard1");
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", sd, "SD", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ShadowStatFs.registerStats(sd, 100, 90, 90);
        String external = (String) run(new FetchData(context, listener), 13)[1];
        // 100 blocks with 90 available give 40 KB used of 400 KB, which is 10 percent. The
        // removable volume's path comes first, followed by `@`.
        assertEquals(sd.getAbsolutePath() + "@40 KB / 400 KB#10", external);
    }

    @Test
    public void searchGroupsMatchesByMonth() throws Exception {
        // "beach" matches `Beach_1.jpg` regardless of case, `beach.pdf`, and `beach waves.mp3` by
        // its file name (its title is "Waves"). `city.jpg` does not match.
        TestMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(ext, "DCIM/Beach_1.jpg"), 1, seconds(2020, 2, 3), new ContentValues());
        TestMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(ext, "DCIM/city.jpg"), 1, seconds(2020, 2, 4), new ContentValues());
        TestMediaStore.add(MediaStore.Files.getContentUri("external"), new File(ext, "Documents/beach.pdf"), 1, seconds(2020, 2, 9), new ContentValues());
        ContentValues song = new ContentValues();
        song.put("title", "Waves");
        TestMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(ext, "Music/beach waves.mp3"), 1, seconds(2020, 0, 9), song);

        // An installed app as LoadApps puts it in the app cache.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.beach.game";
        // Install time is in milliseconds, and it places the app in February.
        app.firstInstallTime = seconds(2020, 1, 2) * 1000;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = "Beach Game";
        app.applicationInfo.publicSourceDir = new File(ext, "base.apk").getAbsolutePath();
        PackageManager pm = context.getPackageManager();
        shadowOf(pm).installPackage(app);
        AppCacheDBHelper.getInstance(context).insertApp(AppCacheDBHelper.getInstance(context).createAppInfo(app, pm));

        Object[] update = run(new FetchData(context, sectionListener, "beach", true), 1001);
        // The sections are months, newest first: March (pdf on the 9th, image on the 3rd),
        // February (the app) and January (the song).
        assertEquals(Arrays.asList("March 2020", "February 2020", "January 2020"), update[0]);
        List<List<MediaData>> sections = (List<List<MediaData>>) update[1];
        assertEquals(2, sections.get(0).size());
        // Within March the pdf from the 9th comes before the image from the 3rd, so newest first
        // holds across collections.
        assertEquals(MediaConstants.MEDIA_PDF, sections.get(0).get(0).getMediaType());
        assertEquals(MediaConstants.MEDIA_IMAGE, sections.get(0).get(1).getMediaType());
        MediaData game = sections.get(1).get(0);
        assertEquals(MediaConstants.MEDIA_APK, game.getMediaType());
        assertEquals("com.beach.game", game.getAppPackage());
        assertEquals("com.beach.game", game.getApplicationInfo().packageName);
        assertEquals("Waves", sections.get(2).get(0).getMediaTitle());
    }
}
