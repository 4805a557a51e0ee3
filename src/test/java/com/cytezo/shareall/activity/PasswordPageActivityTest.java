/*
 * Drives the PIN lock screen through its on-screen keypad and its forgotten-PIN recovery screen
 * under Robolectric, checking error text, whether the activity finishes and which activity it
 * starts. Before every test, setPin writes a stored PIN of 1234 and switches the lock on in shared
 * preferences, so the activity reads them when it is set up. Keys are found by their visible label
 * in the window's view tree and clicked. Recovery steps idle the main looper so the posted screen
 * changes land before the views they add are looked up.
 */
package com.cytezo.shareall.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.share.util.Prefs;
import com.cytezo.shareall.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordPageActivityTest {

    /**
     * Application context used for the preference writes; the activity under test reads the same
     * preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setPin() {
        // Runs before every test. Tests that need another PIN or recovery settings overwrite these
        // keys before calling setupActivity, because the activity reads them when it is created.
        Prefs.setStringPref(context, "PREF_SAVE_PASSWORD", "1234");
        Prefs.setBooleanPref(context, "PREF_SHOW_PASSWORD", true);
    }

    private static void press(PasswordPageActivity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // The search matches any view whose text contains the label, ignoring case, so more than
        // the key itself can come back; the loop keeps only a Button whose text equals the label
        // exactly.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
                view.performClick();
                return;
            }
        }
        // A missing key fails the test instead of passing silently.
        throw new AssertionError("no key " + label);
    }

    /**
     * Presses one key per character, in order, so "1235" clicks 1, 2, 3 and then 5.
     */
    private static void tap(PasswordPageActivity activity, String keys) {
        for (char key : keys.toCharArray()) {
            press(activity, String.valueOf(key));
        }
    }

    @Test
    public void wrongPinOfFullLengthShowsErrorAndRightPinUnlocks() {
        PasswordPageActivity activity = Robolectric.setupActivity(PasswordPageActivity.class);
        // Recovery is never enabled in this test, so the Forgot button is expected to be GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.ibtn_forget_password).getVisibility());
        // Four digits match the stored PIN's length, so the check runs at once; the wrong last
        // digit sets the error and the screen stays open.
        tap(activity, "1235");
        assertEquals(activity.getString(R.string.wrong_pin), activity.etPin.getError().toString());
        assertFalse(activity.isFinishing());

        // The back key removes the last digit, leaving 123, and is expected to clear the error.
        // Typing 4 then completes 1234, which finishes the activity.
        press(activity, activity.getString(R.string.back));
        assertNull(activity.etPin.getError());
        tap(activity, "4");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longerPinIsCheckedOnlyAtItsLengthAndKeypadStopsAtSix() {
        // Replaces the four-digit PIN from setPin with six digits before the activity is created.
        Prefs.setStringPref(context, "PREF_SAVE_PASSWORD", "123456");
        PasswordPageActivity activity = Robolectric.setupActivity(PasswordPageActivity.class);
        // Four digits are still short of the six-digit PIN, so no error is shown yet.
        tap(activity, "1234");
        assertNull(activity.etPin.getError());
        // After 1234, the keys 5, 7, 8 and 9 would make ten digits. The field is expected to stop
        // at six, giving 123457 with 8 and 9 dropped, and then to report a wrong PIN.
        tap(activity, "5789");
        assertEquals("123457", activity.etPin.getText().toString());
        assertEquals(activity.getString(R.string.wrong_pin), activity.etPin.getError().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgotPinAsksTheQuestionAndOnlyTheExactAnswerLeadsToANewPin() {
        // The question, the answer and the recovery switch are all stored before setup, so the
        // Forgot button shows and the recovery screen can read them.
        Prefs.setStringPref(context, "PREF_SECURITY_QUESTION", "First pet?");
        Prefs.setStringPref(context, "PREF_SECURITY_ANSWER", "Rex1");
        Prefs.setBooleanPref(context, "PREF_PASSWORD_RECOVERY_ENABLE", true);
        PasswordPageActivity activity = Robolectric.setupActivity(PasswordPageActivity.class);
        activity.findViewById(R.id.ibtn_forget_password).performClick();
        // Idling runs the posted work that puts the recovery screen in place, so tv_msg_ans exists
        // below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("First pet?", ((TextView) activity.findViewById(R.id.tv_msg_ans)).getText().toString());
        // Back from the recovery screen is expected to return to the keypad only: no activity
        // starts and the lock screen keeps running.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ibtn_forget_password).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        EditText answer = (EditText) activity.findViewById(R.id.etv_pin_ans);
        // Each row pairs a refused answer with its expected error. Three characters are too short,
        // and a different case or a trailing space fails against Rex1, so the comparison is exact
        // and untrimmed.
        String[][] refused = {{"Rex", activity.getString(R.string.answer_minimum_characters)},
                {"rex1", activity.getString(R.string.wrong_answer)},
                {"Rex1 ", activity.getString(R.string.wrong_answer)}};
        for (String[] wrong : refused) {
            answer.setText(wrong[0]);
            // Submits through the editor's Done action rather than a button.
            answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(wrong[1], answer.getError().toString());
            assertFalse(activity.isFinishing());
        }

        answer.setText("Rex1");
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The exact answer finishes the lock screen and starts ChangePasswordActivity to set a new
        // PIN.
        assertTrue(activity.isFinishing());
        assertEquals(ChangePasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyInTheAnswerFieldClosesOneRecoveryScreen() {
        Prefs.setBooleanPref(context, "PREF_PASSWORD_RECOVERY_ENABLE", true);
        PasswordPageActivity activity = Robolectric.setupActivity(PasswordPageActivity.class);
        // A quick double tap on Forgot opens the recovery screen twice.
        activity.findViewById(R.id.ibtn_forget_password).performClick();
        activity.findViewById(R.id.ibtn_forget_password).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With focus on the answer field, the back key events below reach it first.
        activity.findViewById(R.id.etv_pin_ans).requestFocus();

        // Both a down and an up event are dispatched, as a real key press produces.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only one of the two stacked recovery entries is expected to close, leaving one on the
        // back stack, and the activity stays open.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
    }
}
