/*
 * Checks the profile screen. Saving with an empty name sets an error on et_name and leaves the
 * profile unset; a name plus a photo picked through the gallery button marks the profile as set up
 * and stores the image. The pick is simulated by writing a real PNG to the cache directory and
 * feeding its file URI back as the result of the ACTION_GET_CONTENT intent the button started.
 */
package com.cytezo.shareall.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;
import com.cytezo.shareall.fmanager.utils.ProfileDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private AppPreference preference;

    @Before
    public void setUp() throws Exception {
        // Takes the AppPreference from DashboardTest.freshPreference before each test; the
        // assertions read profile state through it.
        preference = DashboardTest.freshPreference();
    }

    @Test
    public void aNameIsNeededAndAPickedPhotoIsKeptInProfileDB() throws Exception {
        ProfileActivity activity = Robolectric.setupActivity(ProfileActivity.class);
        EditText name = (EditText) activity.findViewById(R.id.et_name);
        activity.findViewById(R.id.btn_save).performClick();
        assertNotNull(name.getError());
        assertFalse(preference.isProfileSetup());

        name.setText("ana");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // The 40 by 30 size lets the stored image be identified at the end by its width of 40.
        Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        activity.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers the file URI as if the picker had returned it, answering the intent the
        // activity started.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        activity.findViewById(R.id.btn_save).performClick();
        // The saved image path is expected to be longer than one character, and ProfileDB is
        // expected to hold a bitmap with the picked width.
        assertTrue(preference.getUserImagePath().length() > 1);
        assertTrue(preference.isProfileSetup());
        assertEquals(40, new ProfileDB(activity).getImage().getWidth());
    }
}
