/*
 * Robolectric tests, with native graphics, for the duplicate-image scanner. Before each test, four
 * pictures go into the shared DCIM folder: a JPEG ramp, a byte copy of it, a quality-100 re-encode
 * of it and a mirrored PNG. Each test then drives DuplicateImageActivity through its views and
 * checks grouping, selection counts, size totals, deletion, the hand-off to GalleryActivity and
 * DuplicateDataAPI. Scans finish asynchronously, so waitFor polls a condition while idling the
 * main looper, and row() lays out the list by hand so there are bound rows to click.
 */
package com.cytezo.shareall.imagefinder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.cytezo.shareall.R;
import com.cytezo.shareall.imagefinder.gallery.Gallery;
import com.cytezo.shareall.imagefinder.gallery.GalleryActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuplicateImageTest {
    /**
     * Set in writePictures before every test; original, copy and reencoded should form one group,
     * and unrelated should match nothing.
     */
    private File dcim;
    private File original;
    private File copy;
    private File reencoded;
    private File unrelated;

    /** Pixels of a 160x120-like picture: 0 a left-to-right ramp, 1 its mirror, 2 a checkerboard. */
    private static int[] pixels(int kind, int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Runs from 0 at x = 0 to 255 at x = width - 1, e.g. x = 80 of 160 gives 20400 /
                // 159 = 128; a width of 1 would divide by zero.
                int ramp = x * 255 / (width - 1);
                // For the checkerboard, x * 4 / width and y * 4 / height are the quarter indexes,
                // and their parity picks black or full; e.g. x = 50, y = 10 in 160x120 gives 1 +
                // 0, odd, so 255.
                int v = kind == 0 ? ramp : kind == 1 ? 255 - ramp : (x * 4 / width + y * 4 / height) % 2 * 255;
                // The three channels move differently, e.g. v = 128 gives (128, 64, 127), so the
                // pictures are not plain grey.
                pixels[y * width + x] = Color.rgb(v, v / 2, 255 - v);
            }
        }
        return pixels;
    }

    private File write(String name, int kind, Bitmap.CompressFormat format) throws Exception {
        File file = new File(dcim, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 50 matters only for JPEG; PNG is lossless and Android ignores the quality
            // for it.
            Bitmap.createBitmap(pixels(kind, 160, 120), 160, 120, Bitmap.Config.ARGB_8888).compress(format, 50, out);
        }
        return file;
    }

    @Before
    public void writePictures() throws Exception {
        // Registers Picasso's content provider so Picasso can get a context when the activity
        // loads thumbnails.
        Robolectric.setupContentProvider(PicassoProvider.class);
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        original = write("A.jpg", 0, Bitmap.CompressFormat.JPEG);
        copy = new File(dcim, "A_copy.jpg");
        // A byte-for-byte copy, so it has the same length as A.jpg.
        Files.copy(original.toPath(), copy.toPath());
        reencoded = new File(dcim, "A_hq.jpg");
        try (FileOutputStream out = new FileOutputStream(reencoded)) {
            // Decoding the lossy JPEG and saving it at quality 100 gives different bytes of the
            // same picture; the later tests expect this file to be kept as the best one.
            BitmapFactory.decodeFile(original.getPath()).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        unrelated = write("B.png", 1, Bitmap.CompressFormat.PNG);
    }

    /**
     * Tries up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round so
     * results posted from the scan get delivered; the final assert fails the test if the condition
     * never turns true.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private DuplicateImageActivity scanned() throws Exception {
        // setup() runs the activity through create, start and resume, which starts the scan; a
        // GONE progress bar marks it as done.
        final DuplicateImageActivity activity = Robolectric.buildActivity(DuplicateImageActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    private static CountSectionAdapter adapter(DuplicateImageActivity activity) {
        return (CountSectionAdapter) ((RecyclerView) activity.findViewById(R.id.junk_list)).getAdapter();
    }

    private static View row(DuplicateImageActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.junk_list);
        // Measures and lays out at 480x800 so the RecyclerView binds view holders. Position 0 is
        // the first section's header and 1 to 3 are its images, so row 2 is image index 1 and row
        // 3 is image index 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(DuplicateImageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button's handler posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanGroupsTheCopiesAndCountsEveryPicture() throws Exception {
        DuplicateImageActivity activity = scanned();
        List<DuplicateImageFindTask.SectionItem> sections = adapter(activity).mList;
        assertEquals(1, sections.size());
        List<DuplicateImageFindTask.ImageHolder> images = sections.get(0).getImages();
        assertEquals(3, images.size());
        assertEquals(reencoded.getPath(), images.get(0).getImagePath());
        long total = original.length() + copy.length() + reencoded.length() + unrelated.length();
        // The count and size cover all four files, the unrelated PNG included, although only three
        // are grouped.
        assertEquals("4 (" + StringUtils.convertFileSize(total) + ") images scanned", text(activity, R.id.txt_message));
        assertEquals(View.GONE, activity.findViewById(R.id.txt_nodata).getVisibility());
    }

    @Test
    public void autoSelectKeepsOnlyTheLargestAgainAfterSwitchingBack() throws Exception {
        DuplicateImageActivity activity = scanned();
        // Auto-select ticks every picture but the best, two here, and the total counts the two
        // that go.
        assertEquals("Delete(2)", text(activity, R.id.btn_clean));
        assertEquals(StringUtils.convertFileSize(original.length() + copy.length()), text(activity, R.id.txt_total_size));
        // Unticks image index 1, leaving one ticked.
        row(activity, 2).findViewById(R.id.checkBox).performClick();
        assertEquals("1", text(activity, R.id.txt_image_count));

        Switch autoSelect = (Switch) activity.findViewById(R.id.enable);
        autoSelect.setChecked(false);
        // Switching auto-select off and on again reapplies it, so the manual untick is lost and
        // the count returns to 2.
        autoSelect.setChecked(true);
        assertEquals("2", text(activity, R.id.txt_image_count));
        List<DuplicateImageFindTask.ImageHolder> images = adapter(activity).mList.get(0).getImages();
        assertTrue(images.get(0).isBestPicture);
        assertFalse(images.get(1).isBestPicture || images.get(2).isBestPicture);
    }

    @Test
    public void tickingMovesTheTotalsAndManualModeKeepsTheTicks() throws Exception {
        DuplicateImageActivity activity = scanned();
        ((Switch) activity.findViewById(R.id.enable)).setChecked(false);
        // Manual mode starts with nothing ticked.
        assertEquals("Delete(0)", text(activity, R.id.btn_clean));
        row(activity, 3).findViewById(R.id.checkBox).performClick();
        assertEquals("1", text(activity, R.id.txt_image_count));
        // With only image index 2 ticked, the total equals that file's size.
        assertEquals(StringUtils.convertFileSize(adapter(activity).mList.get(0).getImages().get(2).getImageSize()),
                text(activity, R.id.txt_total_size));

        ((Switch) activity.findViewById(R.id.enable)).setChecked(true);
        ((Switch) activity.findViewById(R.id.enable)).setChecked(false);
        // Expects the manual tick to come back after the round trip through auto mode.
        assertEquals("Delete(1)", text(activity, R.id.btn_clean));
    }

    @Test
    public void deleteRemovesTheSelectedFilesAndReportsHowMany() throws Exception {
        final DuplicateImageActivity activity = scanned();
        activity.findViewById(R.id.btn_clean).performClick();
        confirm();
        waitFor(() -> adapter(activity).mList.isEmpty());
        // Gives the delayed finish half a second of main-looper time before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
        assertFalse(original.exists() || copy.exists());
        // The best picture of the group and the file outside any group are left on disk.
        assertTrue(reencoded.exists() && unrelated.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("2 photos deleted"));
    }

    @Test
    public void groupCloseHidesItAndGroupDeleteRemovesItsFiles() throws Exception {
        // A checkerboard pair forms a second group, so three files are ticked: two from the A
        // group and one from the C group.
        File second = write("C.png", 2, Bitmap.CompressFormat.PNG);
        File secondCopy = new File(dcim, "C_copy.png");
        Files.copy(second.toPath(), secondCopy.toPath());
        DuplicateImageActivity activity = scanned();
        assertEquals("Delete(3)", text(activity, R.id.btn_clean));

        // Row 0 is the A group's header. Closing it only drops the group from the list, so its
        // tick leaves the count and its files stay on disk.
        row(activity, 0).findViewById(R.id.close_current_section).performClick();
        assertEquals("Delete(1)", text(activity, R.id.btn_clean));
        assertTrue(original.exists() && copy.exists());

        // Row 0 is now the C group's header. Deleting there removes its ticked file, C.png, and
        // keeps C_copy.png.
        row(activity, 0).findViewById(R.id.del_current_section).performClick();
        confirm();
        assertEquals("Delete(0)", text(activity, R.id.btn_clean));
        assertTrue(adapter(activity).mList.isEmpty());
        assertFalse(second.exists());
        assertTrue(secondCopy.exists());
    }

    @Test
    public void tileOpensTheViewerAtThatPicture() throws Exception {
        DuplicateImageActivity activity = scanned();
        row(activity, 3).findViewById(R.id.image).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        // The tapped tile is image index 2 of the group, handed over through Gallery.get().
        assertEquals(2, Gallery.get().index);

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // The pager holds only the three pictures of the tapped group, opened at the tapped one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void dataApiAnswersWithTheScannedTotals() throws Exception {
        // A final array, because the lambda cannot assign local variables.
        final long[] answer = new long[2];
        new DuplicateDataAPI().startScan(RuntimeEnvironment.getApplication(), (count, size) -> {
            answer[0] = count;
            answer[1] = size;
        });
        // A nonzero count is the completion signal, so a scan that finds no pictures would time
        // out here.
        waitFor(() -> answer[0] != 0);
        assertEquals(4, answer[0]);
        assertEquals(original.length() + copy.length() + reencoded.length() + unrelated.length(), answer[1]);
    }

    @Test
    public void samePictureMatchesAtAnotherSizeAndTintButNotAnotherPicture() {
        // Uses pixel arrays directly, with no files or activity.
        long ramp = DuplicateImageFindTask.imageHash(pixels(0, 160, 120), 160, 120);
        // A 45x40 ramp has another size and aspect ratio, and each channel is then darkened to
        // 90%; it must still match.
        int[] smallTinted = pixels(0, 45, 40);
        for (int i = 0; i < smallTinted.length; i++) {
            int p = smallTinted[i];
            smallTinted[i] = Color.rgb(Color.red(p) * 9 / 10, Color.green(p) * 9 / 10, Color.blue(p) * 9 / 10);
        }
        assertTrue(DuplicateImageFindTask.isSameImage(ramp, DuplicateImageFindTask.imageHash(smallTinted, 45, 40)));
        // The mirror and the checkerboard must both hash apart from the ramp.
        assertFalse(DuplicateImageFindTask.isSameImage(ramp, DuplicateImageFindTask.imageHash(pixels(1, 160, 120), 160, 120)));
        assertFalse(DuplicateImageFindTask.isSameImage(ramp, DuplicateImageFindTask.imageHash(pixels(2, 160, 120), 160, 120)));
    }
}
