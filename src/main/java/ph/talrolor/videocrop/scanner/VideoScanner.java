/*
 * Queries the media store synchronously on the calling thread and only posts the delivery, so the
 * listener runs on the main thread after the caller's current work returns. A null cursor delivers
 * empty data.
 */
package ph.talrolor.videocrop.scanner;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import ph.talrolor.videocrop.model.VideoItem;

/** Reads the device's videos and groups them by the folder of their path. */
public class VideoScanner {
    private final Context context;

    public VideoScanner(Context context) {
        this.context = context;
    }

    /** Scans now and delivers on the main thread, once the caller's current work is done. */
    public void setListener(final FolderListener listener) {
        final FolderData data = new FolderData();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        // Try-with-resources closes the cursor even if reading throws.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Column indices 0 to 2 follow the projection order: id, path, duration.
                VideoItem item = new VideoItem(cursor.getLong(0), cursor.getString(1), cursor.getLong(2));
                // The key is the parent directory, so /sdcard/Video Crop/first.mp4 goes under
                // /sdcard/Video Crop.
                String folder = new File(item.path).getParent();
                if (!data.getSourceFolders().containsKey(folder)) {
                    data.getSourceFolders().put(folder, new ArrayList<VideoItem>());
                }
                data.getSourceFolders().get(folder).add(item);
                data.getAllVideos().add(item);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFoldersLoaded(data);
            }
        });
    }
}
