/*
 * Tests the video player screen with one Robolectric scenario. An empty file in the "Video Crop"
 * folder is added as a 5000 ms video, and the shadow media player is given the same length.
 * VideoViewActivity is then opened on the clip, and the test checks in turn play and pause, a
 * seek, sharing, the feedback dialog's two buttons, and deletion with Cancel and then OK. Every
 * step uses the same activity and its queue of started activities, so each intent that is read
 * must belong to the step just before it.
 */
package ph.talrolor.videocrop;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Test
    public void playsSeeksSharesAsksForFeedbackAndDeletes() throws Exception {
        Host.registerStore();
        File file = new File(Host.folder("Video Crop"), "v.mp4");
        file.createNewFile();
        Uri uri = Host.addVideo(file, 5000, 1);
        // MediaInfo(5000, 0) gives the shadow player a 5000 ms duration with no preparation delay.
        // That is where the seek bar's max of 5000 and the right label "00:00:05" (5000 ms as
        // hours:minutes:seconds) come from.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The clip is passed as the Uri's string under "videopath", the same extra SaveTest
        // expects when the save flow opens the player.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("videopath", uri.toString());
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, open).setup().get();
        VideoView video = player.findViewById(R.id.videoview);
        Host.prepare(video, uri);
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        assertEquals(5000, seekBar.getMax());
        assertEquals("00:00:05", ((TextView) player.findViewById(R.id.tvRightSeek)).getText().toString());

        player.findViewById(R.id.btnPlayContent).performClick();
        assertTrue(video.isPlaying());
        player.findViewById(R.id.btnPlayContent).performClick();
        assertFalse(video.isPlaying());
        // The activity is the seek bar's listener, so calling it with fromUser true acts as a
        // drag. The 2000 ms both seeks the video and sets the left label to "00:00:02".
        player.onProgressChanged(seekBar, 2000, true);
        assertEquals(2000, video.getCurrentPosition());
        assertEquals("00:00:02", ((TextView) player.findViewById(R.id.tvLeftSeek)).getText().toString());

        player.findViewById(R.id.btnShare).performClick();
        // getNextStartedActivity removes each intent it returns, so each later call sees only what
        // the following step started.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(uri, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        // The rating dialog 1.5 s after opening: feedback writes to the address, rate opens the store.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        AlertDialog feedback = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        feedback.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling the main looper runs the work posted by the click, so the mail intent is queued
        // before it is read.
        shadowOf(getMainLooper()).idle();
        Intent mail = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=ph.talrolor.videocrop", shadowOf(player).getNextStartedActivity().getDataString());

        // Delete asks first: cancel keeps the clip, OK removes it and its file.
        player.findViewById(R.id.btnDelete).performClick();
        // The confirmation is the latest dialog, and its Cancel and OK buttons are looked up
        // inside that dialog, not in the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancle).performClick();
        assertNull(shadowOf(player).getDialogById(1)); // removed: the host's removeDialog does not dismiss
        assertTrue(file.exists());
        player.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertFalse(file.exists());
        assertEquals(0, player.getContentResolver().query(uri, null, null, null, null).getCount());
        assertEquals("Video Deleted!", ShadowToast.getTextOfLatestToast());
        // Going Home is the next start after the store intent, so OK starts no other activity
        // before it.
        assertEquals(HomeScreen.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
