/*
 * Tests the save path end to end. The first test goes from the folder picker to VideoCropActivity,
 * picks a square crop and a trimmed range, and saves. It then lets StoryCreateActivity run ffmpeg
 * and checks the output's frame size and length with ffprobe, its media-store row, and the player
 * opening 2 s later. The second test starts StoryCreateActivity with a command whose input is
 * missing and expects an error toast, a return Home, no player and no row. State passes between
 * the screens through AdHelper's static command, outputPath and outputUri.
 */
package ph.talrolor.videocrop;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import ph.talrolor.videocrop.customview.VideoSliceSeekBar;
import ph.talrolor.videocrop.utils.AdHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ShadowDetachFd.class, Host.ShadowDetachFdInner.class})
public class SaveTest {
    // Counts only rows in the "Video Crop" bucket, which holds the app's output. The provider also
    // drops pending rows, so an entry still pending counts as absent here.
    private static Cursor savedVideos() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?", new String[]{"Video Crop"}, null);
    }

    // The output is read to its end before waitFor, so a full pipe cannot block ffprobe. With
    // csv=p=0, the stream's "width,height" line comes before the format's duration in seconds.
    private static String probe(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "csv=p=0", file.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    @Test
    public void saveCropsTrimsPublishesAndOpensThePlayer() throws Exception {
        Host.registerStore();
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        Host.grantStorage();
        File clip = Host.makeClip(Host.folder("Camera"), "clip.mp4", true);
        Uri uri = Host.addVideo(clip, 3000, 1);
        CropTest.describe(uri, "320", "240", 3000);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip.getPath()), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");

        // Splash, Home, "new video", the folder, the clip.
        SelectVideosActivity picker = FolderPickerTest.openPicker();
        RecyclerView list = picker.findViewById(R.id.list);
        // The first click opens the folder. Idling lets the list show its clips, and the second
        // click picks the clip, which starts the crop screen built on the next line.
        list.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        list.getChildAt(0).performClick();
        VideoCropActivity crop = Robolectric.buildActivity(VideoCropActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        Host.prepare(crop.findViewById(R.id.videoview), uri);

        // A square from 1.2 s to the end: 240x240 from x 40 of the 320x240 clip, 2 s long.
        crop.findViewById(R.id.imgbtn_square).performClick();
        VideoSliceSeekBar range = crop.findViewById(R.id.seekbarVideo);
        // The end x lies 40% along the width less 20, offset by 10. 40% of the 3000 ms clip gives
        // the 1.2 s start.
        CropTest.drag(range, 10, 20, 10 + (range.getWidth() - 20) * 0.4f, 20);
        CropTest.save(crop);
        File output = new File(AdHelper.outputPath);
        StoryCreateActivity story = Robolectric.buildActivity(StoryCreateActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
        // Encoding runs off the main thread, and the test treats AdHelper.command turning null as
        // the sign that the run has ended.
        Host.await(() -> AdHelper.command == null);

        String[] probed = probe(output).split("\\s+");
        assertEquals("240,240", probed[0]);
        assertEquals(2.0, Double.parseDouble(probed[1]), 0.25);
        try (Cursor saved = savedVideos()) {
            assertTrue(saved.moveToFirst());
            // The row's path and size must match the finished file, so the row is checked only
            // after the encode ends.
            assertEquals(output.getPath(), saved.getString(saved.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            assertEquals(output.length(), saved.getLong(saved.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
        }
        // The player starts only after 2 s of main-looper time; before that, no started activity
        // is queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent play = shadowOf(story).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(AdHelper.outputUri.toString(), play.getStringExtra("videopath"));
    }

    @Test
    public void failedEncodeReturnsHomeAndPublishesNothing() throws Exception {
        Host.registerStore();
        File output = new File(Host.folder("Video Crop"), "out.mp4");
        AdHelper.createVideoEntry(RuntimeEnvironment.getApplication(), output, "video/mp4");
        // The input does not exist, so ffmpeg exits non-zero and the run reports an error instead
        // of finishing.
        AdHelper.command = new String[]{"-y", "-i", "/no/such/clip.mp4", output.getPath()};
        StoryCreateActivity story = Robolectric.buildActivity(StoryCreateActivity.class).setup().get();
        Host.await(story::isFinishing);

        assertEquals("Error in creating video!", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeScreen.class.getName(), shadowOf(story).getNextStartedActivity().getComponent().getClassName());
        // After the same 2 s wait that opens the player on success, nothing is started, so a
        // failure schedules no player.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(story).getNextStartedActivity());
        try (Cursor saved = savedVideos()) {
            assertEquals(0, saved.getCount());
        }
    }
}
