package ph.talrolor.videocrop;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import ph.talrolor.videocrop.customview.VideoSliceSeekBar;
import ph.talrolor.videocrop.utils.AdHelper;
import ph.talrolor.videocrop.utils.UriPathResolver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ShadowDetachFd.class, Host.ShadowDetachFdInner.class})
public class CropTest {
    /** What the host reports of the clip behind a gallery entry: its size and its length in ms. */
    static void describe(Uri uri, String width, String height, int duration) {
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /** VideoCropActivity as the folder picker starts it, on a clip the host reports as given. */
    static VideoCropActivity open(File file, String width, String height, boolean audio) {
        Host.registerStore();
        new UriPathResolver(RuntimeEnvironment.getApplication());
        Uri uri = Host.addVideo(file, 5000, 1);
        describe(uri, width, height, 5000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCropActivity.class)
                .putExtra("inputFileName", file.getPath()).putExtra("albumId", uri.getLastPathSegment());
        if (audio) {
            intent.putExtra("isaudio", "yes");
        }
        VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class, intent).setup().get();
        if (width != null) {
            Host.prepare(crop.findViewById(R.id.videoview), uri);
        }
        shadowOf(getMainLooper()).idle();
        return crop;
    }

    static List<String> save(VideoCropActivity crop) throws InterruptedException {
        crop.findViewById(R.id.btnSave).performClick();
        Host.await(() -> crop.isFinishing());
        assertEquals(StoryCreateActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        return Arrays.asList(AdHelper.command);
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static String text(VideoCropActivity crop, int id) {
        return ((TextView) crop.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void sizesTheBoxTrimsAndBuildsTheCommand() throws Exception {
        File clip = new File(Host.folder("Camera"), "wide.mov");
        clip.createNewFile();
        VideoCropActivity crop = open(clip, "1920", "1080", true);
        assertEquals(1080, crop.cropImageView.getLayoutParams().width);
        assertEquals(607, crop.cropImageView.getLayoutParams().height);
        assertEquals("00:00:00", text(crop, R.id.tvLeftSeek));
        assertEquals("00:00:05", text(crop, R.id.tvRightSeek));
        assertEquals("01:05:00", VideoCropActivity.formatTime(3900000, true));

        crop.findViewById(R.id.imgbtn_square).performClick();
        assertEquals(607, CropImageView.cropRight - CropImageView.cropLeft, 0.5);
        assertEquals(607, CropImageView.cropBottom - CropImageView.cropTop, 0.5);

        VideoSliceSeekBar range = crop.findViewById(R.id.seekbarVideo);
        drag(range, 10, 20, range.getWidth() / 2f, 20);
        assertEquals(2500, range.getLeftProgress(), 100);
        assertEquals("00:00:02", text(crop, R.id.tvLeftSeek));

        // Play starts at the left thumb and locks the range until paused.
        crop.findViewById(R.id.btnPlay).performClick();
        assertTrue(crop.isVideoPlaying);
        drag(range, range.getWidth() - 10, 20, range.getWidth() - 100, 20);
        assertEquals(5000, range.getRightProgress());
        crop.findViewById(R.id.btnPlay).performClick();
        assertFalse(crop.isVideoPlaying);

        List<String> command = save(crop);
        assertTrue(command.toString(), command.contains("crop=w=1079:h=1080:x=420:y=0"));
        assertEquals("2", command.get(command.indexOf("-ss") + 1));
        assertEquals("3", command.get(command.indexOf("-t") + 1));
        assertTrue(command.contains("-c:a"));
        assertEquals(AdHelper.outputDir + "/wide.mp4", command.get(command.size() - 1));
    }

    @Test
    public void silentClipKeepsNoAudioAndUnreadableClipGoesBack() throws Exception {
        File clip = new File(Host.folder("Camera"), "quiet.mp4");
        clip.createNewFile();
        assertFalse(save(open(clip, "320", "240", false)).contains("-c:a"));

        VideoCropActivity unreadable = open(clip, null, null, false);
        assertEquals(SelectVideosActivity.class.getName(), shadowOf(unreadable).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cropBoxRatioAndDragRules() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 400, 200);
        assertEquals(400, CropImageView.cropRight - CropImageView.cropLeft, 0);
        view.setFixedAspectRatio(true);
        view.setAspectRatio(10, 10);
        assertEquals(100, CropImageView.cropLeft, 0);
        assertEquals(300, CropImageView.cropRight, 0);
        // Moving stops at the view's edge; the box keeps its size.
        drag(view, 200, 100, 900, 100);
        assertEquals(200, CropImageView.cropLeft, 0);
        assertEquals(400, CropImageView.cropRight, 0);
        // A corner keeps the ratio while fixed, and the opposite corner stays.
        drag(view, 200, 0, 300, 50);
        assertEquals(300, CropImageView.cropLeft, 0);
        assertEquals(100, CropImageView.cropTop, 0);
        assertEquals(200, CropImageView.cropBottom, 0);
        // Free: each edge follows, within the view.
        view.setFixedAspectRatio(false);
        drag(view, 300, 100, -50, 20);
        assertEquals(0, CropImageView.cropLeft, 0);
        assertEquals(20, CropImageView.cropTop, 0);
        assertEquals(400, CropImageView.cropRight, 0);
    }

    @Test
    public void blockedRangeBarKeepsItsThumbs() {
        VideoSliceSeekBar range = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
        range.layout(0, 0, 220, 40);
        range.setMaxValue(1000);
        range.setRightProgress(1000);
        range.setSliceBlocked(true);
        drag(range, 10, 20, 110, 20);
        assertEquals(0, range.getLeftProgress());
        range.setSliceBlocked(false);
        drag(range, 10, 20, 110, 20);
        assertEquals(500, range.getLeftProgress());
        // The left thumb cannot pass the right one.
        range.setRightProgress(600);
        drag(range, 110, 20, 200, 20);
        assertEquals(600, range.getLeftProgress());
    }
}
