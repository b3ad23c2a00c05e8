/*
 * Stands in for nothing real on the device: it is an in-memory SQLite database exposed as a
 * content provider, with one table per media collection, all with the same columns. install must
 * run first, so the provider exists under the media authority. add then writes a real file into
 * the app's cache directory and inserts a row for it through insert, so each stored _data path
 * points at a readable file. query serves those rows to the pickers, and the file collection is
 * built on the fly as a union of all four tables.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The device's media store for the tests: one table per collection (images, video, audio, file). */
public class FakeMediaStore extends ContentProvider {

    private SQLiteDatabase db;
    /**
     * Value for date_added. Each add stores the current value and then increments it, so a later
     * file always sorts as newer. The first file gets 1_700_000_000, the second 1_700_000_001.
     */
    private long added = 1_700_000_000L;

    /** Registers the store under the "media" authority. */
    public static FakeMediaStore install() {
        return Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY).get();
    }

    /** Writes a small file of the type and lists it in the collection, newer than the last; returns its path. */
    public String add(Uri collection, String name, String mime, long durationMs) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (mime.startsWith("image/")) {
                // Every image/ type, GIF included, gets the bytes of a real 8x8 PNG, so code that
                // decodes the path finds a valid image. Other types get 64 zero bytes.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[64]);
            }
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("title", name);
        values.put("bucket_display_name", "Camera");
        values.put("mime_type", mime);
        // The length is read after the try block has closed the stream, so it is the full written
        // size.
        values.put("_size", file.length());
        values.put("date_added", added++);
        values.put("duration", durationMs);
        insert(collection, values);
        return file.getPath();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // The columns are identical in every table, which is what lets the file collection's UNION
        // ALL in query line up column by column.
        for (String table : new String[]{"images", "video", "audio", "file"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                    + " bucket_display_name TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, duration INTEGER)");
        }
        return true;
    }

    private static String table(Uri uri) {
        // content://media/external/images/media, .../video/media, .../audio/media, .../file
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Any selection and arguments the caller passed are replaced by the id match, not combined
        // with it.
        if (uri.getLastPathSegment().matches("\\d+")) {
            // One item's uri: its row alone.
            selection = "_id = ?";
            args = new String[]{uri.getLastPathSegment()};
        }
        if (table(uri).equals("file")) {
            // The files collection holds every kind.
            String union = "SELECT * FROM images UNION ALL SELECT * FROM video UNION ALL SELECT * FROM audio UNION ALL SELECT * FROM file";
            // Row ids are assigned per table, so the union can hold the same _id once per kind. An
            // item uri under the file collection therefore matches every row with that id.
            return db.query("(" + union + ")", projection, selection, args, null, null, order);
        }
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The result is the collection uri with the new row id appended, for example
        // .../images/media/1 for the first image added.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
