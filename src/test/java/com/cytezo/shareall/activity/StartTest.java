/*
 * Robolectric tests follow the app's entry points. FireBase, the launcher activity, asks for
 * permissions one at a time and then hands over to the terms screen, which leads on to
 * MainActivity and the profile screen. Push extras sent to FireBase and MainActivity open their
 * own targets, and MapperActivity routes each key to a screen or an action. Activities are started
 * with start(), and each launch is read with next(), which idles the main looper first; dialog
 * buttons are pressed and targets read through DashboardTest's press and target.
 */
package com.cytezo.shareall.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.fcm.MapperUtils;
import app.pnd.mediatracker.MediaTracker;

import com.cytezo.shareall.R;
import com.cytezo.shareall.batchuninstaller.BatchUninstaller;
import com.cytezo.shareall.cachecleaner.CleanerActivity;
import com.cytezo.shareall.cleanexpert.ui.JunkCleanActivity;
import com.cytezo.shareall.firebase.FireBase;
import com.cytezo.shareall.firebase.InAppPrompt;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;
import com.cytezo.shareall.imagefinder.DuplicateImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import static com.cytezo.shareall.activity.DashboardTest.press;
import static com.cytezo.shareall.activity.DashboardTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The permissions FireBase must ask for; they are compared as a set with the ones seen, so the
     * order of asking is not checked.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE};
    /**
     * The Robolectric application, used for the package manager and string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AppPreference preference;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own preference from DashboardTest, which the tests set and read back.
        preference = DashboardTest.freshPreference();
    }

    /**
     * setClass points the intent at the class under test, so an intent captured from another
     * activity starts it directly; it changes the passed intent, which the tests reuse.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Idles first so starts posted to the main looper are recorded; returns null when nothing was
     * started.
     */
    private static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartGoesThroughPermissionsAndTermsToTheDashboardAndProfile() {
        // The launcher intent resolves to FireBase, the entry activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<FireBase> controller = Robolectric.buildActivity(FireBase.class, launch).setup();
        FireBase fireBase = controller.get();
        // Before any permission is asked, the MediaTracker service is started.
        assertEquals(MediaTracker.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Set<String> asked = new LinkedHashSet<>();
        // FireBase asks for one permission per request; each pass reads the one just asked,
        // answers it and lets FireBase move on to the next.
        for (int i = 0; i < PERMISSIONS.length; i++) {
            String permission = shadowOf(fireBase).getLastRequestedPermission().requestedPermissions[0];
            asked.add(permission);
            // The third permission is denied; the positive button of the dialog that follows opens
            // the app's details in Settings, and after it is granted there, pause and resume bring
            // FireBase back to carry on asking.
            if (i == 2) {
                fireBase.onRequestPermissionsResult(100, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
                press(DialogInterface.BUTTON_POSITIVE);
                assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(fireBase).getAction());
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                controller.pause().resume();
                continue;
            }
            // Granted in the shadow app before the result arrives, so a check of the permission
            // inside the callback sees it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            fireBase.onRequestPermissionsResult(100, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        assertEquals(new LinkedHashSet<>(java.util.Arrays.asList(PERMISSIONS)), asked);
        // After the last permission, FireBase opens the terms screen and finishes.
        Intent terms = next(fireBase);
        assertEquals(TermsPolicyActivity.class.getName(), target(terms));
        assertTrue(fireBase.isFinishing());

        TermsPolicyActivity first = start(TermsPolicyActivity.class, terms);
        Spanned text = (Spanned) ((TextView) first.findViewById(R.id.txt_post_message)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first link in the message spans "Privacy Policy"; the second opens the terms URL.
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[1].onClick(null);
        assertEquals(TermsPolicyActivity.URL_TERMS_CONDTNS, next(first).getDataString());
        // Accepting stores the flag and sends the user back to FireBase.
        first.findViewById(R.id.btn_start).performClick();
        assertTrue(preference.getKeyTermsAccepted());
        assertEquals(FireBase.class.getName(), target(next(first)));

        // With terms already accepted, the same screen hides its buttons and moves on by itself
        // within the 3 seconds idled.
        TermsPolicyActivity again = start(TermsPolicyActivity.class, terms);
        assertEquals(View.GONE, again.findViewById(R.id.buttonlayout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = next(again);
        assertEquals(MainActivity.class.getName(), target(main));
        // MainActivity opens with an empty KEY_NEW_OPEN; with no profile set up, it sends the user
        // on to ProfileActivity.
        assertEquals("", main.getStringExtra(MainActivity.KEY_NEW_OPEN));
        assertEquals(ProfileActivity.class.getName(), target(next(start(MainActivity.class, main))));
    }

    @Test
    public void pushExtrasOpenTheirTargets() {
        // With every permission granted, FireBase asks for nothing and acts on the extra at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // type2 opens its value as a URI and finishes.
        FireBase fireBase = start(FireBase.class, new Intent().putExtra("type2", "http://127.0.0.1/offer"));
        assertEquals("http://127.0.0.1/offer", next(fireBase).getDataString());
        assertTrue(fireBase.isFinishing());
        // type3 shows its text in InAppPrompt, which OK closes.
        FireBase pushed = start(FireBase.class, new Intent().putExtra("type3", "New photos tool"));
        Intent prompt = next(pushed);
        assertTrue(pushed.isFinishing());
        InAppPrompt inAppPrompt = start(InAppPrompt.class, prompt);
        assertEquals("New photos tool", ((TextView) inAppPrompt.findViewById(R.id.txt_message)).getText().toString());
        inAppPrompt.findViewById(R.id.btn_ok).performClick();
        assertTrue(inAppPrompt.isFinishing());
        // type4 to type7 are forwarded with their own name in the key extra.
        for (String type : new String[]{"type4", "type5", "type6", "type7"})
            assertEquals(type, next(start(FireBase.class, new Intent().putExtra(type, "1"))).getStringExtra("key"));

        // With profile setup marked done, MainActivity acts on KEY_NEW_OPEN instead of going to
        // the profile.
        preference.addProfileSetupStatus(true);
        // One intent is reused, and each putExtra replaces KEY_NEW_OPEN: type4 opens a chooser,
        // type6 an ACTION_MAIN intent, type7 a toast, and type5 a dialog whose positive button
        // opens ACTION_VIEW.
        Intent main = new Intent();
        assertEquals(Intent.ACTION_CHOOSER, target(next(start(MainActivity.class, main.putExtra(MainActivity.KEY_NEW_OPEN, "type4")))));
        assertEquals(Intent.ACTION_MAIN, target(next(start(MainActivity.class, main.putExtra(MainActivity.KEY_NEW_OPEN, "type6")))));
        start(MainActivity.class, main.putExtra(MainActivity.KEY_NEW_OPEN, "type7"));
        assertEquals(context.getString(R.string.pro_unavailable), ShadowToast.getTextOfLatestToast());
        MainActivity rate = start(MainActivity.class, main.putExtra(MainActivity.KEY_NEW_OPEN, "type5"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, target(next(rate)));
    }

    @Test
    public void everyMapperKeyOpensItsTarget() {
        // Each key is paired with the class name or action that target() must report for the
        // launch it causes.
        Object[][] targets = {{MapperUtils.LAUNCH_SPLASH, SplashActivityV3.class}, {MapperUtils.gcmAppLaunch, MainActivity.class},
                {MapperUtils.KEY_APP_BACKUP, BackupActivity.class}, {MapperUtils.KEY_BATCH_UNINSTALLER, BatchUninstaller.class},
                {MapperUtils.KEY_CACHE_CLEANER, CleanerActivity.class}, {MapperUtils.KEY_JUNKFILE, JunkCleanActivity.class},
                {MapperUtils.KEY_JUNKPHOTO, DuplicateImageActivity.class}, {MapperUtils.gcmFeedbackApp, Intent.ACTION_SENDTO},
                {MapperUtils.gcmMoreApp, Intent.ACTION_MAIN}, {MapperUtils.gcmShareApp, Intent.ACTION_CHOOSER}};
        for (Object[] key : targets) {
            // Keys are sent upper-cased, so MapperActivity must match them regardless of case.
            MapperActivity mapper = start(MapperActivity.class, new Intent().putExtra(MapperUtils.keyValue, ((String) key[0]).toUpperCase()));
            assertEquals(key[1] instanceof Class ? ((Class<?>) key[1]).getName() : key[1], target(next(mapper)));
            assertTrue(mapper.isFinishing());
        }
        // The remove-ads key shows the unavailable toast.
        start(MapperActivity.class, new Intent().putExtra(MapperUtils.keyValue, MapperUtils.gcmRemoveAds));
        assertEquals(context.getString(R.string.pro_unavailable), ShadowToast.getTextOfLatestToast());
        // The rate key waits on its dialog and finishes only once a button is pressed, here the
        // negative one.
        MapperActivity rate = start(MapperActivity.class, new Intent().putExtra(MapperUtils.keyValue, MapperUtils.gcmRateApp));
        assertFalse(rate.isFinishing());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(rate.isFinishing());
        // An unknown key starts nothing, and the activity still finishes.
        MapperActivity unknown = start(MapperActivity.class, new Intent().putExtra(MapperUtils.keyValue, "no_such_key"));
        assertNull(next(unknown));
        assertTrue(unknown.isFinishing());

        // The splash screen forwards to FireBase and passes the type3 extra along.
        Intent forwarded = next(start(SplashActivityV3.class, new Intent().putExtra("type3", "hi")));
        assertEquals(FireBase.class.getName(), target(forwarded));
        assertEquals("hi", forwarded.getStringExtra("type3"));
    }
}
