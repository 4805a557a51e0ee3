/*
 * Drives the dashboard MainActivity under Robolectric and checks several things: where each tile
 * and drawer row leads, the storage bars, the PIN lock switch, profile and settings changes, the
 * back-to-exit dialog, house ads and campaign tiles. Each test starts from a fresh AppPreference
 * marked as already set up, so the dashboard opens without the profile step unless a test turns
 * that off. The static helpers are shared by all tests. opened and press idle the main looper
 * after their clicks so results can be read at once, and await polls for work done off the main
 * thread.
 */
package com.cytezo.shareall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.adshandler.AHandler;
import app.fcm.MapperUtils;

import com.app.share.activity.DeviceAndHistoryActivity;
import com.app.share.activity.ReceiverDeviceActivity;
import com.app.share.util.Prefs;
import com.cytezo.shareall.R;
import com.cytezo.shareall.batchuninstaller.BatchUninstaller;
import com.cytezo.shareall.cachecleaner.CleanerActivity;
import com.cytezo.shareall.cleanexpert.ui.JunkCleanActivity;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;
import com.cytezo.shareall.imagefinder.DuplicateImageActivity;
import com.cytezo.shareall.provider.AdsViewWrapper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppPreference preference;

    /**
     * Polls up to 500 times, sleeping 10 ms and idling the main looper on each pass, so for about
     * five seconds. The final assert fails the test if the condition still does not hold.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * AppPreference is a singleton held in the static field appPreference. Nulling that field by
     * reflection makes getInstance build a new one, so cached values from an earlier test do not
     * carry over.
     */
    static AppPreference freshPreference() throws Exception {
        Field instance = AppPreference.class.getDeclaredField("appPreference");
        instance.setAccessible(true);
        instance.set(null, null);
        return AppPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Class name, or action when it has no class, of what the tap on view id starts. */
    static String opened(Activity activity, int id) {
        // Drains intents started before the tap, so the one read after the click belongs to it;
        // returns null when the tap starts nothing.
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) ;
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return target(shadow.getNextStartedActivity());
    }

    static String target(Intent intent) {
        // Explicit intents give their class name, implicit ones give their action, and no intent
        // gives null.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    static void press(int button) {
        // Dialogs here are either the framework AlertDialog or the support-library one, which have
        // separate getButton methods, so the latest dialog is cast to whichever it is.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        preference = freshPreference();
        // Marks the profile as set up. With false, the dashboard starts ProfileActivity for a
        // result, which the profile test relies on.
        preference.addProfileSetupStatus(true);
    }

    @Test
    public void eachTileAndDrawerRowOpensItsScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Pairs of view id and the activity class a tap on it must open; several screens are
        // reached from both a tile and a drawer row or toolbar button.
        Object[][] targets = {
                {R.id.btn_send, SendActivity.class}, {R.id.btn_send_toolbar, SendActivity.class},
                {R.id.btn_receive, ReceiverDeviceActivity.class}, {R.id.btn_receive_toolbar, ReceiverDeviceActivity.class},
                {R.id.rl_internal, CleanerActivity.class}, {R.id.layoutHistory, DeviceAndHistoryActivity.class},
                {R.id.layoutRecieved, ReceivedDataActivity.class}, {R.id.layoutJunk, JunkCleanActivity.class},
                {R.id.layoutPhoto, DuplicateImageActivity.class}, {R.id.layoutBatch, BatchUninstaller.class},
                {R.id.layoutCache, CleanerActivity.class}, {R.id.layoutAppBackUp, BackupActivity.class},
                {R.id.header_layout, ProfileActivity.class}, {R.id.layoutPasswordRecovery, SetPassRecoveryActivity.class},
                {R.id.layoutSettings, SettingsActivity.class}, {R.id.layoutJunkPhoto, DuplicateImageActivity.class},
                {R.id.layoutAppBackup, BackupActivity.class}};
        for (Object[] target : targets)
            assertEquals(((Class<?>) target[1]).getName(), opened(main, (Integer) target[0]));
        // Share and feedback start implicit intents, so they are matched by action.
        assertEquals(Intent.ACTION_CHOOSER, opened(main, R.id.layoutShare));
        assertEquals(Intent.ACTION_SENDTO, opened(main, R.id.layoutFeedback));
        for (int id : new int[]{R.id.layoutMore, R.id.layoutRemoveAds}) {
            // Reset before each tap, so the toast checked is the one this tap made.
            ShadowToast.reset();
            opened(main, id);
            assertEquals(context.getString(R.string.pro_unavailable), ShadowToast.getTextOfLatestToast());
        }
        opened(main, R.id.layoutAbout);
        assertEquals(context.getString(R.string.app_name), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        opened(main, R.id.img_info);
        assertTrue(ShadowDialog.getLatestDialog() instanceof InformationDialog);
        // Rate asks in a dialog first; only its positive button starts the VIEW intent.
        opened(main, R.id.layoutRate);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, target(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void storageBarsShowInternalAndSdUse() throws Exception {
        // Stats are block count, free blocks and available blocks, at Robolectric's 4096-byte
        // block size. Internal is 1000 blocks, i.e. 4,096,000 bytes or 3.9 MB total, and 900 used
        // blocks are 3,686,400 bytes or 3.5 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 100, 100);
        File sd = ShadowEnvironment.addExternalDir("sdcard1");
        // A mounted, removable volume is what makes the dashboard show the SD bar.
        shadowOf((StorageManager) context.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("sd", sd, "SD", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // The SD volume is 100 blocks, i.e. 409,600 bytes or 400 KB total, and 40 used blocks are
        // 163,840 bytes or 160 KB, as asserted below.
        ShadowStatFs.registerStats(sd, 100, 60, 60);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView internal = (TextView) main.findViewById(R.id.txt_internal);
        TextView external = (TextView) main.findViewById(R.id.txt_external);
        // Sizes are filled in asynchronously, so the test waits until both labels have text.
        await(() -> internal.length() > 0 && external.length() > 0);
        assertEquals("3.5 MB / 3.9 MB", internal.getText().toString());
        // The 90%-full internal bar is selected, while the 40%-full SD bar is not.
        assertTrue(main.findViewById(R.id.progress_internal).isSelected());
        assertEquals("160 KB / 400 KB", external.getText().toString());
        assertFalse(main.findViewById(R.id.progress_external).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_external).getVisibility());
        main.findViewById(R.id.rl_external).performClick();
        // Tapping the SD row passes the volume path as the "directory" extra.
        assertEquals(sd.getAbsolutePath(), shadowOf(main).getNextStartedActivity().getStringExtra("directory"));
    }

    @Test
    public void lockSwitchTurnsThePinLockOnAndOff() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SwitchCompat lock = (SwitchCompat) controller.get().findViewById(R.id.switchPassword);
        // With no password saved, the switch stays off and the tap opens ChangePasswordActivity
        // instead.
        lock.performClick();
        assertFalse(lock.isChecked());
        assertEquals(ChangePasswordActivity.class.getName(), target(shadowOf(controller.get()).getNextStartedActivity()));

        Prefs.setStringPref(context, "PREF_SAVE_PASSWORD", "1234");
        // Pausing and resuming makes the dashboard read the saved password again, which turns the
        // switch on and sets PREF_SHOW_PASSWORD.
        controller.pause().resume();
        assertTrue(lock.isChecked());
        assertTrue(Prefs.getBooleanPref(context, "PREF_SHOW_PASSWORD", false));
        // A new dashboard with a saved password starts PasswordPageActivity first.
        MainActivity locked = Robolectric.setupActivity(MainActivity.class);
        assertEquals(PasswordPageActivity.class.getName(), target(shadowOf(locked).getNextStartedActivity()));

        // Tapping the checked switch turns the lock off by clearing both the password and the
        // flag.
        lock.performClick();
        assertEquals("", Prefs.getStringPref(context, "PREF_SAVE_PASSWORD", ""));
        assertFalse(Prefs.getBooleanPref(context, "PREF_SHOW_PASSWORD", true));
    }

    @Test
    public void profileAndSettingsChangesShowWhereTheyAreRead() {
        preference.addProfileSetupStatus(false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With setup off, the dashboard starts the profile screen for a result. Its intent is
        // reused both to build that screen and to deliver RESULT_OK back.
        Intent setup = shadowOf(main).getNextStartedActivityForResult().intent;
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, setup).setup().get();
        ((EditText) profile.findViewById(R.id.et_name)).setText("ana");
        ((ViewGroup) profile.findViewById(R.id.grid_avatars)).getChildAt(4).performClick();
        profile.findViewById(R.id.btn_save).performClick();
        shadowOf(main).receiveResult(setup, Activity.RESULT_OK, null);
        // The name entered as "ana" is shown capitalized, and the avatar at grid position 4 maps
        // to share_user_icon_5.
        assertEquals("Ana", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals(R.drawable.share_user_icon_5,
                shadowOf(((ImageView) main.findViewById(R.id.user_image)).getDrawable()).getCreatedFromResId());

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.switch_hidden).performClick();
        // Settings write straight to the statics SendActivity.showHidden and
        // BackupActivity.APK_PATH as well as to saved prefs.
        assertFalse(SendActivity.showHidden);
        settings.findViewById(R.id.layout_backup_folder).performClick();
        ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0)).setText("/sdcard/Apks");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("/sdcard/Apks", BackupActivity.APK_PATH);
        ((Spinner) settings.findViewById(R.id.spinner_language)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Changing the language restarts the dashboard with FLAG_ACTIVITY_CLEAR_TOP.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), target(restart));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The statics are set to other values before a new dashboard starts, which shows that it
        // reloads them from the saved settings rather than keeping what is in memory.
        SendActivity.showHidden = true;
        BackupActivity.APK_PATH = null;
        Robolectric.setupActivity(MainActivity.class);
        assertFalse(SendActivity.showHidden);
        assertEquals("/sdcard/Apks", BackupActivity.APK_PATH);
        assertEquals("en", context.getResources().getConfiguration().locale.getLanguage());
        assertEquals(1, preference.getAppLanguage());
        // showHidden is static and outlives this test, so it is set back to true afterwards.
        SendActivity.showHidden = true;
    }

    @Test
    public void backOffersExit() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A full down/up back press shows the exit dialog without finishing. Its negative button
        // sends the user home with ACTION_MAIN and keeps the dashboard open, while the positive
        // button finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_MAIN, target(shadowOf(main).getNextStartedActivity()));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void houseAdsFillTheBannerOnceAndAlwaysAnswer() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        LinearLayout banner = new LinearLayout(main);
        AtomicInteger done = new AtomicInteger();
        AdsViewWrapper ads = new AdsViewWrapper(main);
        // The wrapper's private fields are set by reflection: a fresh AHandler, the test banner
        // and a callback that counts each completed load.
        Object[][] fields = {{"aHandler", new AHandler()}, {"viewGroup", banner}, {"mCallback", (AdsViewWrapper.IAdsCallback) done::incrementAndGet}};
        for (Object[] field : fields) {
            Field f = AdsViewWrapper.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(ads, field[1]);
        }
        Method load = AdsViewWrapper.class.getDeclaredMethod("load", String.class);
        load.setAccessible(true);
        // Types 3 and 4 together add three views to the banner and call back once.
        load.invoke(ads, "{\"data\":{\"list\":[{\"type\":3},{\"type\":4,\"priority\":1}]}}");
        assertEquals(3, banner.getChildCount());
        assertEquals(1, done.get());
        // An empty list adds nothing but still calls back.
        load.invoke(ads, "{\"data\":{\"list\":[]}}");
        assertEquals(2, done.get());

        banner.removeAllViews();
        // An entry with the invalid bgColor "bad" leaves the banner empty, yet the callback still
        // fires, for a count of 3.
        load.invoke(ads, "{\"data\":{\"list\":[{\"type\":3},{\"type\":1,\"bgColor\":\"bad\",\"priority\":1}]}}");
        assertEquals(0, banner.getChildCount());
        assertEquals(3, done.get());
    }

    /** The dashboard once both campaign loads (drawer, smart tools) have answered with reply. */
    private MainActivity withCampaignReply(String reply) throws Exception {
        AtomicInteger served = new AtomicInteger();
        // Port 0 binds a free loopback port. Each request gets the reply as a 200 body and
        // increments served after the exchange is closed.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            served.incrementAndGet();
        });
        server.start();
        try {
            preference.setCampaignUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/campaign");
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            // Two requests mean both loads have asked; the short sleep and idle let their replies
            // reach the views before the spinner check.
            await(() -> served.get() == 2);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, main.findViewById(R.id.adsProgress).getVisibility());
            return main;
        } finally {
            // Stopped in finally, so a failed wait does not leave the port bound.
            server.stop(0);
        }
    }

    private static String icon(String text, String subtype, String target) {
        // An empty src means there is no image to load, and headertext adds "?" to the label.
        // page_id and clickurl both carry target, so the same entry works as a deep link or as a
        // URL.
        return "{\"src\":\"\",\"srctext\":\"" + text + "\",\"subtype\":\"" + subtype + "\",\"page_id\":\"" + target
                + "\",\"clickurl\":\"" + target + "\",\"headertext\":\"" + text + "?\",\"description\":\"Try it\"}";
    }

    @Test
    public void campaignTilesFillFromAReplyServedOnThisMachine() throws Exception {
        // The first two icons fill dashboard tiles CP1 and CP2, and the third fills the drawer
        // row, which becomes visible.
        MainActivity main = withCampaignReply("{\"icons\":[" + icon("Backup", "DEEPLINK", MapperUtils.KEY_APP_BACKUP) + ","
                + icon("Site", "URL", "http://127.0.0.1/site") + "," + icon("Junk", "DEEPLINK", MapperUtils.KEY_JUNKFILE) + "]}");
        assertEquals("Backup", ((TextView) main.findViewById(R.id.tvCP1)).getText().toString());
        assertEquals("Site", ((TextView) main.findViewById(R.id.tvCP2)).getText().toString());
        assertEquals("Junk", ((TextView) main.findViewById(R.id.tvMenuCP1)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMenuCP1).getVisibility());

        // Each campaign tap shows a dialog first. Its positive button opens MapperActivity with
        // the key for DEEPLINK entries, and opens the clickurl as data for URL entries.
        opened(main, R.id.cp1);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent deepLink = shadowOf(main).getNextStartedActivity();
        assertEquals(MapperActivity.class.getName(), target(deepLink));
        assertEquals(MapperUtils.KEY_APP_BACKUP, deepLink.getStringExtra(MapperUtils.keyValue));
        opened(main, R.id.cp2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://127.0.0.1/site", shadowOf(main).getNextStartedActivity().getDataString());
        opened(main, R.id.layoutMenuCP1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MapperUtils.KEY_JUNKFILE, shadowOf(main).getNextStartedActivity().getStringExtra(MapperUtils.keyValue));
    }

    @Test
    public void campaignSlotsWithoutTheirEntryFallBackToMoreApps() throws Exception {
        // With only one icon, CP1 shows the free-apps label and the drawer row stays hidden. CP2
        // opens ACTION_MAIN at once, while CP1 asks first and then does the same.
        MainActivity main = withCampaignReply("{\"icons\":[" + icon("Backup", "DEEPLINK", MapperUtils.KEY_APP_BACKUP) + "]}");
        assertEquals(context.getString(R.string.free_apps), ((TextView) main.findViewById(R.id.tvCP1)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.layoutMenuCP1).getVisibility());
        assertEquals(Intent.ACTION_MAIN, opened(main, R.id.cp2));
        opened(main, R.id.cp1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_MAIN, target(shadowOf(main).getNextStartedActivity()));

        // A reply with no icons key makes CP1 open ACTION_MAIN straight away, without a dialog.
        main = withCampaignReply("{}");
        assertEquals(Intent.ACTION_MAIN, opened(main, R.id.cp1));
    }
}
