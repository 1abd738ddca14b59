package ph.talrolor.videocrop;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for tests and the start example: media store, clips, permission. */
public class Host {
    public static void registerStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static File folder(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        dir.mkdirs();
        return dir;
    }

    public static Uri addVideo(File file, long duration, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The video view reports the clip prepared, as a device's player would. */
    public static void prepare(VideoView view, Uri uri) {
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(RuntimeEnvironment.getApplication(), uri);
            player.prepare();
            shadowOf(view).getOnPreparedListener().onPrepared(player);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, as background work posts back to it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** A 3 s, 320x240 clip made by ffmpeg, with a sine sound track or none. */
    public static File makeClip(File dir, String name, boolean audio) throws Exception {
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10:duration=3"));
        if (audio) {
            cmd.addAll(List.of("-f", "lavfi", "-i", "sine=duration=3", "-c:a", "aac"));
        }
        cmd.addAll(List.of("-pix_fmt", "yuv420p", out.getAbsolutePath()));
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed: " + cmd);
        }
        return out;
    }

    /** detachFd fails under Robolectric; this gives the open OS descriptor and keeps it open. */
    @Implements(ParcelFileDescriptor.class)
    public static class ShadowDetachFd extends ShadowParcelFileDescriptor {
        static final List<Object> KEPT = new ArrayList<>();
        @RealObject
        ParcelFileDescriptor real;

        @Implementation
        protected int detachFd() {
            KEPT.add(real);
            return real.getFd();
        }
    }

    @Implements(className = "android.content.ContentResolver$ParcelFileDescriptorInner", isInAndroidSdk = false)
    public static class ShadowDetachFdInner extends ShadowDetachFd {
    }
}
