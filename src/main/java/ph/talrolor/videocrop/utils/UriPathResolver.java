package ph.talrolor.videocrop.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/** Resolves the output folder, and the files behind gallery entries. */
public class UriPathResolver {
    public UriPathResolver(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Video Crop");
        dir.mkdirs();
        AdHelper.outputDir = dir.getAbsolutePath() + "/";
    }

    /** Gives the finished entry its size and duration, so the gallery shows it in full. */
    public static void publishVideo(Context context, Uri uri) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.SIZE, getFileFromUri(context, uri).length());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, uri);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException ignored) {
        }
        if (duration != null) {
            values.put(MediaStore.MediaColumns.DURATION, Long.parseLong(duration));
        }
        context.getContentResolver().update(uri, values, null, null);
    }

    public static File getFileFromUri(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
        }
    }
}
