/*
 * Checks the screens that set a new PIN and a recovery question, and when the lock screen appears
 * on return, all under Robolectric. The enter helper types text and clicks the menu_next item;
 * results are read back from shared preferences through Prefs and from each field's error text.
 * The PIN screen takes the same field twice, first the new PIN and then its confirmation, so the
 * order of enter calls matters.
 */
package com.cytezo.shareall.activity;

import android.content.Context;
import android.widget.EditText;

import com.app.share.util.Prefs;
import com.cytezo.shareall.R;
import com.cytezo.shareall.imagefinder.DuplicateImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinSetupTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Types the text into the given field and then presses the Next menu item, which is the submit
     * path these tests use.
     */
    private static void enter(android.app.Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        shadowOf(activity).clickMenuItem(R.id.menu_next);
    }

    private static CharSequence error(android.app.Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    @Test
    public void setPinAfterConfirmingIt() {
        ChangePasswordActivity activity = Robolectric.setupActivity(ChangePasswordActivity.class);
        // The first entry only moves on to confirmation. The activity stays open until the same
        // PIN is typed again in the same field.
        enter(activity, R.id.etv_new_pin, "1234");
        assertFalse(activity.isFinishing());
        enter(activity, R.id.etv_new_pin, "1234");

        assertTrue(activity.isFinishing());
        // Confirming stores the PIN and switches the lock on.
        assertEquals("1234", Prefs.getStringPref(context, "PREF_SAVE_PASSWORD", ""));
        assertTrue(Prefs.getBooleanPref(context, "PREF_SHOW_PASSWORD", false));
    }

    @Test
    public void pinOutsideFourToSixDigitsOrUnconfirmedIsRefused() {
        ChangePasswordActivity activity = Robolectric.setupActivity(ChangePasswordActivity.class);
        String tooShort = activity.getString(R.string.pin_length);
        // Both three digits and a PIN containing a letter get the same pin_length error,
        // consistent with a rule of four to six digits.
        enter(activity, R.id.etv_new_pin, "123");
        assertEquals(tooShort, error(activity, R.id.etv_new_pin).toString());
        enter(activity, R.id.etv_new_pin, "12a4");
        assertEquals(tooShort, error(activity, R.id.etv_new_pin).toString());

        // Six digits pass with no error and move on to confirmation. 123465 then mismatches,
        // nothing is saved, and the preference stays at the empty default.
        enter(activity, R.id.etv_new_pin, "123456");
        assertNull(error(activity, R.id.etv_new_pin));
        enter(activity, R.id.etv_new_pin, "123465");
        assertEquals(activity.getString(R.string.pin_mismatch), error(activity, R.id.etv_new_pin).toString());
        assertFalse(activity.isFinishing());
        assertEquals("", Prefs.getStringPref(context, "PREF_SAVE_PASSWORD", ""));
    }

    @Test
    public void setRecoveryQuestionKeepsTheAnswerAsTyped() {
        SetPassRecoveryActivity activity = Robolectric.setupActivity(SetPassRecoveryActivity.class);
        ((EditText) activity.findViewById(R.id.etv_question)).setText("First pet?");
        // Three characters are refused, and the recovery switch stays off.
        enter(activity, R.id.etv_pin_ans, "Rex");
        assertEquals(activity.getString(R.string.answer_minimum_characters), error(activity, R.id.etv_pin_ans).toString());
        assertFalse(Prefs.getBooleanPref(context, "PREF_PASSWORD_RECOVERY_ENABLE", false));

        // Spaces count toward the length and are stored unchanged, so the five-character " Rex "
        // is accepted and kept with its spaces.
        enter(activity, R.id.etv_pin_ans, " Rex ");
        assertTrue(activity.isFinishing());
        assertEquals("First pet?", Prefs.getStringPref(context, "PREF_SECURITY_QUESTION", ""));
        assertEquals(" Rex ", Prefs.getStringPref(context, "PREF_SECURITY_ANSWER", ""));
        assertTrue(Prefs.getBooleanPref(context, "PREF_PASSWORD_RECOVERY_ENABLE", false));
    }

    @Test
    public void lockOpensOnReturnFromBackgroundWhenOnButNotFromAChildScreen() {
        // setup takes the activity through create, start and resume. The next line's cycle then
        // imitates going to the background and coming back.
        ActivityController<ChangePasswordActivity> controller = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        controller.pause().stop().restart().start().resume();
        // With no PIN saved yet, coming back starts nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Turns the lock on with a PIN for the rest of the test.
        Prefs.setStringPref(context, "PREF_SAVE_PASSWORD", "1234");
        Prefs.setBooleanPref(context, "PREF_SHOW_PASSWORD", true);
        // Each child screen is opened while the PIN screen is paused and left with back before the
        // PIN screen restarts; neither return is expected to start the lock screen.
        for (Class<? extends android.app.Activity> screen : new Class[]{SetPassRecoveryActivity.class, DuplicateImageActivity.class}) {
            controller.pause();
            ActivityController<? extends android.app.Activity> child = Robolectric.buildActivity(screen).setup();
            controller.stop();
            child.get().onBackPressed();
            controller.restart().start().resume();
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        }

        // A plain background round trip with the lock on is expected to start
        // PasswordPageActivity.
        controller.pause().stop().restart().start().resume();
        assertEquals("com.cytezo.shareall.activity.PasswordPageActivity",
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
