/*
 * Stands in for the system MediaStore under the "media" authority, backed by an in-memory SQLite
 * database with one table per collection, all sharing one column set. `register` must be called
 * before any query; `add` writes a real file of the given size and inserts its row through the
 * content resolver, filling the path, name, size, date and bucket columns. Queries pass the
 * caller's projection, selection and sort order straight to SQLite, while type, delete and update
 * do nothing.
 */
package com.cytezo.shareall.fmanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's MediaStore for tests: authority "media" backed by SQLite, one table per collection
 * (images, video, audio, albums, file), so selections and sort orders work as on a device.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Every table gets all columns, so any projection a query asks for resolves, even where the
     * collection would not use that column.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, "
            + "_size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, mime_type TEXT, "
            + "bucket_id TEXT, bucket_display_name TEXT, duration INTEGER, artist TEXT, album_id INTEGER, album_art TEXT, is_music INTEGER)";
    private SQLiteDatabase db;

    public static void register() {
        // Each call sets up a new provider instance, and `onCreate` then creates empty tables for
        // it.
        Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    /**
     * Writes a real file of size bytes and indexes it in the collection, added at addedSeconds.
     */
    public static File add(Uri collection, File file, int size, long addedSeconds, ContentValues values) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("_size", size);
        values.put("date_added", addedSeconds);
        // The bucket name is the parent folder's name, for example "Cats" for `DCIM/Cats/old.jpg`.
        values.put("bucket_display_name", file.getParentFile().getName());
        // The insert goes through the resolver, so the collection URI decides the table.
        RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
        return file;
    }

    @Override
    public boolean onCreate() {
        // `create(null)` opens an in-memory database, so the data lasts only as long as this
        // provider.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video", "audio", "albums", "file"})
            db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
        return true;
    }

    private static String table(Uri uri) {
        // content://media/external/images/media, .../audio/albums, .../file
        String segment = uri.getPathSegments().get(1);
        // `audio/albums` goes to the albums table, while `audio/media` uses `audio`.
        return "audio".equals(segment) && "albums".equals(uri.getPathSegments().get(2)) ? "albums" : segment;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the collection URI; a failed insert gives -1.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
