/*
 * Runs the real receiver and sender activities side by side in one Robolectric process and checks
 * several things: whole transfers, cancels from either side, the receiver's two-minute search
 * timeout and its retry, and two list-row details. Setup fakes a connected hotspot through the
 * Wi-Fi and connectivity shadows. The two shadows below make the hotspot address and the ARP table
 * answer loopback, so the sender finds the receiver at 127.0.0.1. startReceiver must run before
 * startSender, because the sender waits for a receiver bubble to appear. Both sides share one
 * process, so their Prefs histories can be read from the same place.
 */
package com.app.share.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.share.adapter.FileTransferAdapter;
import com.app.share.models.FileData;
import com.app.share.models.TransferDataHistory;
import com.app.share.models.TransferFileData;
import com.app.share.util.Prefs;
import com.app.share.util.Utils;
import com.app.share.util.WifiApManager;
import com.app.share.views.RandomTextView;
import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.TestMediaStore;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;
import com.squareup.picasso.Picasso;

import org.junit.After;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * A receiver and a sender in one run, joined over loopback: the hotspot is driven through the Wi-Fi
 * shadows, and the machine's interface and ARP lookups answer 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.app.share.util",
        shadows = {TransferTest.ShadowHotSpotIp.class, TransferTest.ShadowArpTable.class})
public class TransferTest {

    // Replaces Utils.getHotSpotIp so the side acting as hotspot reports loopback; the shadow takes
    // effect because @Config instruments com.app.share.util.
    @Implements(Utils.class)
    public static class ShadowHotSpotIp {
        @Implementation
        protected static String getHotSpotIp() {
            return "127.0.0.1";
        }
    }

    // Feeds WifiApManager a single row in the /proc/net/arp layout (IP, hardware type, flags, MAC,
    // mask, device), so the only client found is 127.0.0.1. The sender then shows that address as
    // its one receiver bubble.
    @Implements(WifiApManager.class)
    public static class ShadowArpTable {
        @Implementation
        protected static List<String> readArpTable() {
            return Collections.singletonList("127.0.0.1  0x1  0x2  02:00:00:00:00:01  *  wlan0");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ReceiverDeviceActivity> receiver;
    private ActivityController<SenderDeviceActivity> sender;
    // Kept so tests can re-send it in NETWORK_STATE_CHANGED broadcasts as the network the receiver
    // joined.
    private NetworkInfo wifiNetwork;
    // Write end of the named pipe in stalled transfers. The writer thread sets it only after its
    // first 1000 bytes are flushed, and tearDown closes it so the reading side sees end of file.
    private OutputStream feed;

    // Builds the shared fake network each test starts from: a scan that finds the app's hotspot
    // SSID, a completed connection to it, a DHCP server address and a single connected Wi-Fi
    // network.
    @Before
    public void joinHotSpot() {
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // kept from an earlier test
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult hotSpot = new ScanResult();
        hotSpot.SSID = Utils.HOT_SPOT_NAME;
        shadowOf(wifi).setScanResults(Collections.singletonList(hotSpot));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(Utils.HOT_SPOT_NAME);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        wifiNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the default networks first, so the added Wi-Fi entry is the only network the
        // activities can see.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), wifiNetwork);
    }

    @After
    public void tearDown() throws IOException {
        // The pipe is closed first so any read stalled on it ends before the activities are torn
        // down. Either controller may be null when a test never built it or already destroyed it
        // itself.
        if (feed != null) {
            feed.close();
        }
        if (sender != null) {
            sender.pause().stop().destroy();
        }
        if (receiver != null) {
            receiver.pause().stop().destroy();
        }
    }

    @Test
    public void senderMovesTwoFilesToReceiver() throws Exception {
        // A fixed seed gives the same 70000 bytes on each run; with the 5-byte notes file, the
        // expected total is 70005.
        byte[] photo = new byte[70000];
        new Random(5).nextBytes(photo);
        File photoFile = source("photo.jpg", photo);
        File notesFile = source("notes.txt", "hello".getBytes());
        startReceiver();
        startSender(photoFile, notesFile);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Starting the sender turned on an access point named after the app's hotspot SSID.
        assertEquals(Utils.HOT_SPOT_NAME, wifi.getWifiApConfiguration().SSID);

        // Each side saves its history once its part is done, so waiting for both entries marks the
        // end of the transfer. Histories are keyed by the peer's name, so "Sender phone" holds
        // what the receiver got.
        waitFor(() -> Prefs.getSavedObject(app, "Sender phone", TransferDataHistory.class) != null
                && Prefs.getSavedObject(app, "Receiver phone", TransferDataHistory.class) != null);
        // Received files are sorted by type: the .jpg lands in Images and the .txt in Documents.
        File photoReceived = new File(Utils.getDirectory("Images"), "photo.jpg");
        File notesReceived = new File(Utils.getDirectory("Documents"), "notes.txt");
        assertArrayEquals(photo, Files.readAllBytes(photoReceived.toPath()));
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(notesReceived.toPath()));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("2 files received", ((TextView) done.findViewById(android.R.id.message)).getText().toString());

        TransferFileData received = onlyTransfer("Sender phone");
        // Entries are "absolute path:byte count" in send order, e.g. the photo as ...:70000 and
        // the notes as ...:5.
        assertEquals(Arrays.asList(photoReceived.getAbsolutePath() + ":70000", notesReceived.getAbsolutePath() + ":5"),
                received.getFilePathList());
        assertEquals(70005, received.getTransferFilesSize());
        TransferFileData sent = onlyTransfer("Receiver phone");
        assertEquals("Receiver phone", sent.getReceiverName());
        assertEquals(Arrays.asList(photoFile.getAbsolutePath() + ":70000", notesFile.getAbsolutePath() + ":5"),
                sent.getFilePathList());
    }

    @Test
    public void receiverGivesUpAfterTwoMinutesWithoutSender() {
        receiver = Robolectric.buildActivity(ReceiverDeviceActivity.class).setup();
        // Idling 121 simulated seconds passes the receiver's two-minute search limit without any
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.sender_device_not_found), shadowOf(notFound).getMessage().toString());

        // Retry searches for another two minutes; cancelling the dialog closes the screen.
        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A retry shows a new dialog instance rather than reusing the first one.
        assertTrue(again != notFound && again.isShowing());
        again.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(receiver.get().isFinishing());
    }

    @Test
    public void receiverCancelEndsBothSides() throws Exception {
        // Both sides are now mid-transfer: 1000 bytes of the pipe were read and the writer still
        // holds it open.
        startStalledTransfer();
        receiver.get().onBackPressed();
        confirm(R.string.cancel_transfer);
        assertTrue(receiver.get().isFinishing());
        // as on a device, the finished screen closes the connection; the part received goes
        receiver.pause().stop().destroy();
        receiver = null;

        // The sender learns of the cancel through the closed connection and shows the canceled
        // message, and confirming it closes the sender. The partial stream.bin in Other is deleted
        // afterwards in the background, hence the last wait.
        waitFor(() -> isShowing(R.string.canceled_receiver_msg));
        confirm(R.string.canceled_receiver_msg);
        assertTrue(sender.get().isFinishing());
        waitFor(() -> !new File(Utils.getDirectory("Other"), "stream.bin").exists());
    }

    @Test
    public void senderCancelEndsBothSides() throws Exception {
        startStalledTransfer();
        sender.get().onBackPressed();
        confirm(R.string.cancel_transfer);
        assertTrue(sender.get().isFinishing());
        // The sender notices the cancel between two blocks of the file.
        feed.write(new byte[100]);
        feed.flush();

        waitFor(() -> isShowing(R.string.canceled_receiver_msg));
        confirm(R.string.canceled_receiver_msg);
        assertTrue(receiver.get().isFinishing());
        // Here the partial file is already gone once the receiver's dialog is confirmed, so a
        // plain assert is enough.
        assertFalse(new File(Utils.getDirectory("Other"), "stream.bin").exists());
    }

    @Test
    public void receiverRetryConnectsAfterTimingOutDuringTheAddressLookup() {
        // Running AsyncTasks inline lets the scan-result step finish within its broadcast.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        receiver = Robolectric.buildActivity(ReceiverDeviceActivity.class).setup();
        ReceiverDeviceActivity activity = receiver.get();
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // the lookup of the hotspot's address is still running when the search times out
        List<Runnable> lookup = new ArrayList<>();
        // The next task is queued instead of run. The hotspot address lookup started by the
        // network broadcast therefore stays pending across the 121-second timeout and only runs
        // afterwards, late.
        ShadowPausedAsyncTask.overrideExecutor(lookup::add);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiNetwork));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        lookup.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        // After the timeout dialog's retry, a fresh scan broadcast and network broadcast must
        // still reach the waiting state, even though the stale lookup finished in between.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiNetwork));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(activity, R.id.tv_text).contains("Please wait for Sender"));
    }

    @Test
    public void unfinishedRowsOfferCancel() throws Exception {
        startStalledTransfer();
        // On both sides, the first row of the unfinished transfer must show a visible Cancel
        // action.
        for (BaseActivity side : new BaseActivity[]{receiver.get(), sender.get()}) {
            RecyclerView list = (RecyclerView) side.findViewById(R.id.recycler_view);
            TextView action = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_action);
            assertEquals(View.VISIBLE, action.getVisibility());
            assertEquals(app.getString(R.string.action_cancel), action.getText().toString());
        }
    }

    /** The test media store, which has no song, keeping each cursor it answers. */
    public static class EmptyMediaStore extends TestMediaStore {
        /**
         * Every cursor the provider returned, in order, so the test can check afterwards that each
         * was closed.
         */
        final List<Cursor> answered = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            answered.add(cursor);
            return cursor;
        }
    }

    @Test
    public void songRowClosesItsMediaStoreQuery() {
        // Registers the store under the "media" authority, so the adapter's MediaStore queries
        // reach it.
        EmptyMediaStore store = Robolectric.setupContentProvider(EmptyMediaStore.class, "media");
        FileData song = new FileData();
        song.setFileName("song.mp3");
        song.setFilePath(new File(app.getFilesDir(), "song.mp3").getPath());
        song.setMediaType(3);
        // Building the row view for the song entry is what triggers the query; exactly one cursor
        // must be answered, and it must be closed.
        new FileTransferAdapter(app, Collections.singletonList(song), false).getView(0, null, new FrameLayout(app));
        assertEquals(1, store.answered.size());
        assertTrue(store.answered.get(0).isClosed());
    }

    /**
     * Sends a named pipe that the test feeds, so the transfer stays open after its first block.
     */
    private void startStalledTransfer() throws Exception {
        final File pipe = new File(app.getFilesDir(), "stream.bin");
        // mkfifo makes a named pipe, and a read from it blocks until the writer sends more or
        // closes, which keeps the transfer open. The assert requires exit code 0 from the command.
        assertEquals(0, Runtime.getRuntime().exec(new String[]{"mkfifo", pipe.getPath()}).waitFor());
        // Opening a FIFO for writing blocks until a reader opens it, so the writer runs on its own
        // thread. It publishes feed only after the first 1000 bytes are flushed, and the wait
        // below checks for that.
        new Thread(() -> {
            try {
                OutputStream out = new FileOutputStream(pipe);
                out.write(new byte[1000]);
                out.flush();
                feed = out;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }).start();
        startReceiver();
        startSender(pipe);
        // Both sides showing a transferred size means the first block has passed and the transfer
        // is now blocked on the pipe.
        waitFor(() -> feed != null && text(receiver.get(), R.id.tv_transfered_size).length() > 0
                && text(sender.get(), R.id.tv_transfered_size).length() > 0);
    }

    private void startReceiver() {
        // The profile name comes from AppPreference, which both sides share in this process. It is
        // therefore set just before each side starts and checked on screen before going on.
        AppPreference.getInstance(app).addUserName("Receiver phone");
        receiver = Robolectric.buildActivity(ReceiverDeviceActivity.class).setup();
        ReceiverDeviceActivity activity = receiver.get();
        waitFor(() -> text(activity, R.id.tv_profile_name).equals("Receiver phone"));
        // Scan results come first, then the connected-network broadcast. The receiver reaches
        // "Please wait for Sender" only after both.
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiNetwork));
        waitFor(() -> text(activity, R.id.tv_text).contains("Please wait for Sender"));
    }

    private void startSender(File... files) {
        AppPreference.getInstance(app).addUserName("Sender phone");
        Intent intent = new Intent(app, SenderDeviceActivity.class)
                .putExtra(Utils.EXTRA_PARAM.FILES_LIST, new ArrayList<>(Arrays.asList(files)));
        sender = Robolectric.buildActivity(SenderDeviceActivity.class, intent).setup();
        SenderDeviceActivity activity = sender.get();
        RandomTextView receivers = (RandomTextView) activity.findViewById(R.id.random_textview);
        // The sender is ready once its name shows and the client scan has put a bubble in the
        // RandomTextView; clicking that bubble starts the transfer.
        waitFor(() -> text(activity, R.id.tv_profile_name).equals("Sender phone") && receivers.getChildCount() > 0);
        assertEquals("127.0.0.1", ((TextView) receivers.getChildAt(0)).getText().toString());
        receivers.getChildAt(0).performClick();
    }

    private File source(String name, byte[] bytes) throws IOException {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    // Reads the history saved under the peer's name and returns the single transfer recorded on
    // its latest transfer date. It fails if that day holds any other count.
    private TransferFileData onlyTransfer(String device) {
        TransferDataHistory history = Prefs.getSavedObject(app, device, TransferDataHistory.class);
        List<TransferFileData> day = history.getListMap().get(history.getLastTransferDate());
        assertEquals(1, day.size());
        return day.get(0);
    }

    // Returns false unless an alert dialog exists, is showing and has exactly that string resource
    // as its message.
    private boolean isShowing(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && app.getString(message).equals(shadowOf(dialog).getMessage().toString());
    }

    // Asserts the expected dialog first, so a wrong dialog fails here instead of getting its
    // button clicked. It then idles so the click's handlers run.
    private void confirm(int message) {
        assertTrue(isShowing(message));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Polls every 10 ms for up to 10 real seconds, idling the main looper on each pass so posts
    // from background threads get handled; fails with "timed out" past the deadline.
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
