/*
 * Checks the received-files overview, which shows a count for each folder, and the grid it opens
 * for one folder, which groups files under one header per day. setUp writes three 100-byte files
 * into Images with set modification times, two today and one yesterday. The tests read counts back
 * from button labels, grid titles and the adapter's headers. The grid is built from the intent the
 * overview started, and the grid's result is handed back with receiveResult, so the overview's
 * counts can be checked after deletions. Action-mode items are triggered through the mActionMode
 * field, read by reflection.
 */
package com.cytezo.shareall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.app.share.activity.SenderDeviceActivity;
import com.app.share.util.Utils;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.adapters.ReceivedRecyclerAdapter;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Received overview and one folder's grid, over files written where a transfer puts them
 * (SHAREall/Images). AsyncTasks run in line, so idling the main looper finishes every load.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedFilesTest {
    /**
     * Milliseconds in one day, used to date the third file on the previous day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private File images;
    /**
     * One timestamp for the whole test, so file dates and expected headers use the same instant.
     */
    private final long now = System.currentTimeMillis();
    /** What the overview started the grid with. */
    private Intent request;

    @Before
    public void setUp() throws Exception {
        // Fixes the locale so the English day and month names built by day() match the screen's
        // headers.
        Locale.setDefault(Locale.US);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Sets up PicassoProvider so Picasso is available when the grid loads thumbnails.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The overview reads the folders under the storage root that Utils kept from the first
        // test; the grid reads them under the current root. Both are made the same one.
        images = Utils.getDirectory("Images");
        // Images sits two levels below the storage root, so its grandparent becomes the external
        // storage directory.
        ShadowEnvironment.setExternalStorageDirectory(images.getParentFile().getParentFile().toPath());
        // Clears files left by earlier tests, so each test starts from the three written below.
        for (File old : images.listFiles())
            old.delete();
        // two received today, one yesterday
        file("a.jpg", now);
        file("b.jpg", now - 1000);
        file("c.jpg", now - DAY);
    }

    /**
     * Writes a 100-byte file and sets its modification time, which decides the day header it falls
     * under.
     */
    private void file(String name, long modified) throws Exception {
        File f = new File(images, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[100]);
        out.close();
        f.setLastModified(modified);
    }

    private static String day(long time, int count) {
        // Builds the expected header text: the full date, two spaces, then the count in brackets.
        // For example, a day with two files ends in "  (2)".
        return new SimpleDateFormat("EEEE  MMM dd, yyyy").format(time) + "  (" + count + ")";
    }

    private static String label(Activity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    private ReceivedDataActivity overview() {
        return Robolectric.buildActivity(ReceivedDataActivity.class).setup().get();
    }

    /** Taps Photos and opens the grid with the intent the overview started. */
    private ReceivedFilesActivityNew grid(ReceivedDataActivity overview) {
        overview.findViewById(R.id.btn_image).performClick();
        // Takes the intent the overview started for a result and keeps it in request, so the
        // grid's result can be routed back later.
        request = shadowOf(overview).getNextStartedActivityForResult().intent;
        // visible attaches the window, so the list can be laid out and yield view holders.
        ReceivedFilesActivityNew grid = Robolectric.buildActivity(ReceivedFilesActivityNew.class, request).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    private static View cell(ReceivedFilesActivityNew grid, int position) {
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.list);
        // Measures and lays out the list at 480 by 2000 pixels, so its view holders are bound
        // before one is looked up by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks an item of the action mode that a long press started. */
    private static void action(ReceivedFilesActivityNew grid, int id) {
        // The action mode is the one the earlier long press started.
        ActionMode mode = ReflectionHelpers.getField(grid, "mActionMode");
        mode.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(ReceivedFilesActivityNew grid) {
        ActionMode mode = ReflectionHelpers.getField(grid, "mActionMode");
        return mode.getTitle().toString();
    }

    @Test
    public void overviewCountsEachFolderAndAnEmptyOneSaysSo() {
        ReceivedDataActivity overview = overview();
        // Three files were written in setUp and none in the Apps folder.
        assertEquals("Photos (3)", label(overview, R.id.btn_image));
        assertEquals("Apps (0)", label(overview, R.id.btn_apps));

        overview.findViewById(R.id.btn_apps).performClick();
        // An empty folder shows the no_data toast and starts no grid.
        assertEquals(overview.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(overview).getNextStartedActivity());
    }

    @Test
    public void folderOpensItsDatedGrid() {
        ReceivedFilesActivityNew grid = grid(overview());
        assertEquals("Photos (3)", grid.getTitle().toString());
        ReceivedRecyclerAdapter adapter = grid.getAdapter();
        // Two headers: today holds a.jpg and b.jpg, yesterday holds c.jpg. Three files plus two
        // header rows give five items.
        assertEquals(Arrays.asList(day(now, 2), day(now - DAY, 1)), adapter.getHeaders());
        assertEquals(5, adapter.getItemCount());
    }

    @Test
    public void deleteUpdatesTheHeaderAndTheCountComesBack() {
        ReceivedDataActivity overview = overview();
        ReceivedFilesActivityNew grid = grid(overview);
        // Position 0 is today's header and position 1 the newest file, a.jpg, as the existence
        // check below confirms.
        cell(grid, 1).performLongClick();
        assertEquals("1 selected", title(grid));
        action(grid, R.id.action_delete);

        assertFalse(new File(images, "a.jpg").exists());
        // only the day that held the file changes
        assertEquals(Arrays.asList(day(now, 1), day(now - DAY, 1)), grid.getAdapter().getHeaders());
        assertEquals("Photos (2)", grid.getTitle().toString());

        // Leaving the grid sets RESULT_OK with a result intent; passing it to the overview under
        // the original request brings its count down to 2.
        grid.onBackPressed();
        Intent result = shadowOf(grid).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        shadowOf(overview).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("Photos (2)", label(overview, R.id.btn_image));
    }

    @Test
    public void selectAllSharesToTheSenderAndReportsDeletions() {
        ReceivedDataActivity overview = overview();
        ReceivedFilesActivityNew grid = grid(overview);
        // Positions run header 0, a.jpg 1, b.jpg 2, header 3 and c.jpg 4, so this deletes
        // yesterday's only file and its header disappears too.
        cell(grid, 4).performLongClick();
        action(grid, R.id.action_delete);
        assertEquals(Arrays.asList(day(now, 2)), grid.getAdapter().getHeaders());

        cell(grid, 1).performLongClick();
        // Select all now covers the two remaining files, not the header row.
        action(grid, R.id.action_select_all);
        assertEquals("2 selected", title(grid));
        List<File> selected = ReflectionHelpers.getField(grid, "files");
        // The files field holds the selection in list order, newest first.
        assertEquals(Arrays.asList(new File(images, "a.jpg"), new File(images, "b.jpg")), new ArrayList<>(selected));
        // Copy starts SenderDeviceActivity with the selected files and finishes the grid.
        action(grid, R.id.action_copy);

        Intent sender = shadowOf(grid).getNextStartedActivity();
        assertEquals(SenderDeviceActivity.class.getName(), sender.getComponent().getClassName());
        // A device parcels the intent when it is started, before the screen clears its selection.
        assertSame(selected, sender.getSerializableExtra("files_list"));
        assertTrue(grid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        Intent result = shadowOf(grid).getResultIntent();
        // count is 1, for the single deletion made before copying; the overview then shows two
        // Photos.
        assertEquals(1, result.getIntExtra("count", 0));
        shadowOf(overview).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("Photos (2)", label(overview, R.id.btn_image));
    }
}
