/*
 * Writes real files under external storage and saves transfer records for them. It then drives
 * DeviceAndHistoryActivity and DeviceDetailActivity under Robolectric, checking rows, dialogs,
 * files on disk and what Prefs still holds. Page 0 of the pager lists devices, and page 1 lists
 * date headers followed by transfers. Rows are reached by forcing a layout on each RecyclerView
 * and reading holders by adapter position. Each screen open idles the main looper so posted
 * results are applied before any assertion.
 */
package com.app.share.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.share.fragments.DeviceHistoryFragment;
import com.app.share.models.TransferDataHistory;
import com.app.share.models.TransferFileData;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;
import com.cytezo.shareall.fmanager.utils.FileUtils;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * History screens over records saved by Utils.saveTransferHistory, as a finished transfer saves
 * them. AsyncTasks run in line, so idling the main looper finishes every load.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHistoryTest {
    private Context context;
    private File dir;

    @Before
    public void setUp() {
        // Every AsyncTask body runs on the calling thread from here on; the last test replaces
        // this executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers Picasso's provider so Picasso.get works inside the screens' adapters.
        Robolectric.setupContentProvider(PicassoProvider.class);
        context = RuntimeEnvironment.getApplication();
        // The saved user name appears as Me in expected texts such as "Me send to Alice".
        AppPreference.getInstance(context).addUserName("Me");
        dir = new File(Environment.getExternalStorageDirectory(), "SHAREall/Images");
        dir.mkdirs();
    }

    /**
     * Writes size zero bytes and returns the entry form saveTransferHistory takes. For example,
     * a.jpg of 2048 bytes gives its absolute path followed by ":2048".
     */
    private String file(String name, int size) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f.getAbsolutePath() + ":" + size;
    }

    private void save(boolean isSender, String device, long bytes, String... entries) {
        // The entries are copied into an ArrayList; the null argument is passed through as it is.
        Utils.saveTransferHistory(context, isSender, device, null, bytes, new ArrayList<>(Arrays.asList(entries)));
    }

    private <T extends DeviceAndHistoryActivity> T open(Class<T> type, Intent intent) {
        // setup runs create through resume; the idle that follows drains posted work so loaded
        // rows exist.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The laid out list of the pager's page at position, or of the detail screen's fragment. */
    private static RecyclerView list(DeviceAndHistoryActivity activity, int position) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Pager pages are found by the tag FragmentPagerAdapter gives them, "android:switcher:"
        // plus container id and position. The detail screen holds a single fragment in
        // fragment_container instead.
        Fragment page = activity instanceof DeviceDetailActivity ? manager.findFragmentById(R.id.fragment_container)
                : manager.findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
        return list(page.getView());
    }

    private static RecyclerView list(View view) {
        // An explicit measure and layout at 480x2000 makes the RecyclerView bind the rows that
        // fit. Rows beyond that height get no holder.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        // The page's root view is itself the RecyclerView.
        return (RecyclerView) view;
    }

    private static View row(RecyclerView list, int position) {
        // Gives a NullPointerException for a row the last layout did not bind.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private TransferDataHistory saved(String device) {
        // The record of one device, read back from preferences under its name; null once it is
        // removed.
        return Prefs.getSavedObject(context, device, TransferDataHistory.class);
    }

    @Test
    public void listsDevicesAndDatedTransfersInBytes() throws Exception {
        String photo = file("a.jpg", 2048);
        // Alice gets two entries: a real file and gone.txt, which is never written. The byte total
        // is 3 * 1024 * 1024.
        save(true, "Alice", 3 * 1024 * 1024, photo, dir + "/gone.txt:10");
        save(false, "Bob", 5 * 1024, photo);
        DeviceAndHistoryActivity activity = open(DeviceAndHistoryActivity.class, null);
        assertEquals(View.GONE, activity.findViewById(R.id.no_history).getVisibility());

        RecyclerView devices = list(activity, 0);
        // One row per device.
        assertEquals(2, devices.getAdapter().getItemCount());
        String today = Utils.getStringFromDate(Calendar.getInstance().getTime());
        // Device order is not fixed, so the names are checked as a set.
        List<String> names = Arrays.asList(text(row(devices, 0), R.id.tv_device_name), text(row(devices, 1), R.id.tv_device_name));
        assertTrue(names.contains("Alice") && names.contains("Bob"));
        // Row 0's label is the same for either device, since both transferred today.
        assertEquals(context.getString(R.string.last_time) + ":" + today, text(row(devices, 0), R.id.tv_last_transfer_date));

        RecyclerView history = list(activity, 1);
        // One date header plus one row for each of the two transfers saved today.
        assertEquals(3, history.getAdapter().getItemCount());
        assertEquals(today, text(row(history, 0), R.id.tv_date_view));
        for (int position = 1; position <= 2; position++) {
            View entry = row(history, position);
            // A sent record reads user then device, a received one reads device then user.
            if (text(entry, R.id.tv_device_name).equals("Me send to Alice")) {
                // the stored total is bytes
                assertEquals("2 files, total " + FileUtils.formatFileSize(3 * 1024 * 1024), text(entry, R.id.tv_last_transfer_date));
                // Each history row nests its own list of files.
                RecyclerView files = list(entry.findViewById(R.id.transfer_recycler_view));
                assertEquals("a.jpg", text(row(files, 0), R.id.tv_device_name));
                // The status icon is hidden for a file still on disk and shown for gone.txt.
                assertEquals(View.GONE, row(files, 0).findViewById(R.id.iv_file_status).getVisibility());
                assertEquals(View.VISIBLE, row(files, 1).findViewById(R.id.iv_file_status).getVisibility());
            } else {
                assertEquals("Bob send to Me", text(entry, R.id.tv_device_name));
                // Bob's 5 * 1024 = 5120 bytes format as 5 KB, and the count wording is not made
                // singular.
                assertEquals("1 files, total 5 KB", text(entry, R.id.tv_last_transfer_date));
            }
        }
    }

    @Test
    public void deviceRowOpensItsDetail() throws Exception {
        save(true, "Alice", 2048, file("a.jpg", 2048));
        save(true, "Bob", 10, file("b.jpg", 10));
        DeviceAndHistoryActivity activity = open(DeviceAndHistoryActivity.class, null);
        RecyclerView devices = list(activity, 0);
        // Picks Alice's row at whichever position it landed.
        View alice = row(devices, text(row(devices, 0), R.id.tv_device_name).equals("Alice") ? 0 : 1);
        alice.performClick();

        // The click only records the intent; the detail screen is then built from that intent
        // separately.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Alice", started.getStringExtra("device_name"));
        DeviceDetailActivity detail = open(DeviceDetailActivity.class, started);
        RecyclerView transfers = list(detail, 0);
        // A date header at 0 and Alice's single transfer at 1.
        assertEquals(2, transfers.getAdapter().getItemCount());
        assertEquals("Me send to Alice", text(row(transfers, 1), R.id.tv_device_name));
    }

    /** Picks choice which of the delete dialog of the history row at position. */
    private void delete(DeviceAndHistoryActivity activity, int position, int which) {
        // The click goes through the dialog's ListView so its item listener receives which.
        row(list(activity, 1), position).findViewById(R.id.iv_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // performItemClick needs a row view, so one is taken from the adapter for that choice.
        choices.performItemClick(choices.getAdapter().getView(which, null, choices), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteRemovesFilesRecordOrBoth() throws Exception {
        // Three separate records, giving history rows 1 to 3 below the date header.
        String[] entries = {file("1.jpg", 1), file("2.jpg", 2), file("3.jpg", 3)};
        for (String entry : entries)
            save(true, "Alice", 1, entry);
        DeviceAndHistoryActivity activity = open(DeviceAndHistoryActivity.class, null);
        // Choice 0 deletes the file. The checks below show that 1 removes only the record and 2
        // removes both record and file.
        String[] names = context.getResources().getStringArray(R.array.history_delete_array);
        assertEquals("Delete files", names[0]);

        // Row 1's file goes but all three records stay, so that row's status icon turns visible.
        delete(activity, 1, 0);
        assertFalse(new File(dir, "1.jpg").exists());
        assertEquals(3, transfers(saved("Alice")).size());
        assertEquals(View.VISIBLE, row(list(row(list(activity, 1), 1).findViewById(R.id.transfer_recycler_view)), 0)
                .findViewById(R.id.iv_file_status).getVisibility());

        // Once row 2's record is gone, the next record moves up to position 2.
        delete(activity, 2, 1);
        assertTrue(new File(dir, "2.jpg").exists());
        delete(activity, 2, 2);
        assertFalse(new File(dir, "3.jpg").exists());
        List<TransferFileData> left = transfers(saved("Alice"));
        assertEquals(1, left.size());
        // Only the first record survives, still naming 1.jpg although that file is gone.
        assertEquals(entries[0], left.get(0).getFilePathList().get(0));
        // Header plus the one remaining record.
        assertEquals(2, list(activity, 1).getAdapter().getItemCount());

        // the last record of a device takes the device away
        delete(activity, 1, 1);
        assertNull(saved("Alice"));
        // Page 0's device list is refreshed as well.
        assertEquals(0, list(activity, 0).getAdapter().getItemCount());
    }

    private static List<TransferFileData> transfers(TransferDataHistory history) {
        List<TransferFileData> all = new ArrayList<>();
        for (Map.Entry<String, List<TransferFileData>> day : history.getListMap().entrySet())
            all.addAll(day.getValue());
        return all;
    }

    @Test
    public void deleteOfAnEntryNoLongerSavedTakesTheProgressDown() throws Exception {
        save(true, "Alice", 1, file("1.jpg", 1));
        DeviceAndHistoryActivity activity = open(DeviceAndHistoryActivity.class, null);
        DeviceHistoryFragment page = (DeviceHistoryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":1");
        // An empty TransferFileData matches no saved record. The progress dialog must still close
        // and 1.jpg must stay.
        page.onDeleteBoth(new TransferFileData());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(dir, "1.jpg").exists());
    }

    @Test
    public void progressGoesOnceTheDetailIsLoadedEvenWithoutADevice() throws Exception {
        save(true, "Alice", 1, file("1.jpg", 1));
        // The intent carries no device_name extra.
        open(DeviceDetailActivity.class, new Intent(context, DeviceDetailActivity.class));
        // The latest dialog is the load's progress dialog, which must be closed even with no
        // device given.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void historyLoadFinishingAfterTheScreenClosedIsDropped() throws Exception {
        save(true, "Alice", 1, file("1.jpg", 1));
        List<Runnable> held = new ArrayList<>();
        // Tasks are now queued instead of run, so the test decides when each one finishes.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<DeviceAndHistoryActivity> screen = Robolectric.buildActivity(DeviceAndHistoryActivity.class).setup().visible();
        // Runs only the first queued task, leaving the others pending.
        held.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // the history page's rows are still being built when the user leaves
        screen.pause().stop().destroy();
        // The pending loads finish after destroy; the test passes if finishing them throws
        // nothing.
        for (Runnable task : held)
            task.run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
