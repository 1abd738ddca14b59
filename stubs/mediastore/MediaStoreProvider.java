// Stand-in for the device's media store, which Robolectric has none of: the videos of the
// authority "media" in an SQLite table. Runs and tests register it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media"); it is not in the manifest.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table is in memory, so every row is lost when the provider is created again, unlike
        // the device's store, which keeps its data.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " bucket_display_name TEXT, relative_path TEXT, mime_type TEXT, duration INTEGER,"
                + " _size INTEGER, date_added INTEGER, is_pending INTEGER DEFAULT 0)");
        return true;
    }

    private static boolean hasId(Uri uri) {
        String id = uri.getLastPathSegment();
        return id != null && id.matches("\\d+");
    }

    /** Narrows the selection to the row whose id ends the Uri, if any. */
    private static String where(Uri uri, String selection) {
        return !hasId(uri) ? selection : "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    /** The arguments of {@link #where}: the Uri's id first. */
    private static String[] args(Uri uri, String[] args) {
        if (!hasId(uri)) {
            return args;
        }
        String[] all = new String[1 + (args == null ? 0 : args.length)];
        all[0] = uri.getLastPathSegment();
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // As on a device, entries still pending are left out of queries.
        String pending = "is_pending=0" + (selection == null ? "" : " AND (" + selection + ")");
        // Every Uri reaches the one video table, whatever its volume or media type, whereas the
        // device's store keeps images, audio and video apart.
        return db.query("video", projection, where(uri, pending), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        return ContentUris.withAppendedId(uri, db.insert("video", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("video", values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        try (Cursor c = db.query("video", new String[]{"_data"}, where(uri, selection), args(uri, args), null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        return db.delete("video", where(uri, selection), args(uri, args));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.query("video", new String[]{"_data"}, where(uri, null), args(uri, null), null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // This stub always answers null, while the device's store gives a type for its Uris.
        return null;
    }
}
