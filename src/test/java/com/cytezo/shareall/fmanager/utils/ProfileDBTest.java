/*
 * ProfileDB returns null for its picture while empty. After two pictures are stored, it returns
 * one with the later bitmap's 6x5 size. The two bitmaps differ in size so the returned one can be
 * told apart.
 */
package com.cytezo.shareall.fmanager.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ProfileDBTest {

    @Test
    public void savedPictureComesBackAndEmptyStoreGivesNull() {
        ProfileDB db = new ProfileDB(RuntimeEnvironment.getApplication());
        assertNull(db.getImage());

        Bitmap first = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        first.eraseColor(Color.RED);
        Bitmap second = Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888);
        second.eraseColor(Color.BLUE);
        db.insertPic(first);
        db.insertPic(second);

        Bitmap back = db.getImage();
        assertNotNull(back);
        assertEquals(6, back.getWidth());
        assertEquals(5, back.getHeight());
    }
}
