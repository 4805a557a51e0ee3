/*
 * Stores one picture as a PNG blob in a single-table SQLite database and reads it back as a
 * Bitmap. insertPic empties the table before each insert, so the first row getImage reads is the
 * picture saved last. Encoding goes through the static getBitmapAsByteArray, which callers can
 * also use on their own.
 */
package com.cytezo.shareall.fmanager.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ProfileDB extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "profilepic.db";
    private static final String TABLE_NAME = "profilepic";

    private final static String TAG_PIC = "pic";

    public ProfileDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + TAG_PIC + " BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Replaces any stored picture with the given one
    public boolean insertPic(Bitmap pic) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_NAME);
        byte[] image = getBitmapAsByteArray(pic);
        ContentValues values = new ContentValues();
        values.put(TAG_PIC, image);
        // insert returns the new row id, or -1 on failure, and AUTOINCREMENT ids start at 1, so a
        // result above zero means the row was written.
        long res = db.insert(TABLE_NAME, null, values);
        return res > 0;
    }

    public Bitmap getImage() {
        Bitmap img = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("profilepic", new String[]{TAG_PIC}, null, null, null, null, null);
        // An empty table skips decoding and leaves img null, meaning no picture has been saved
        // yet.
        if (cur.moveToFirst()) {
            byte[] imgByte = cur.getBlob(0);
            cur.close();
            // decodeByteArray yields null when the stored bytes do not decode as an image.
            img = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
        } else {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return img;
    }

    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality argument of 0.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
    }

}
