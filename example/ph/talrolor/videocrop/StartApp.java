package ph.talrolor.videocrop;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ph.talrolor.videocrop.model.VideoItem;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here. The host's part: a media store holding two
 * clips made by ffmpeg in the "Video Crop" folder, and storage permission granted. Then the
 * launcher's button is tapped and the screen it opens, with the clips its grid shows, is printed.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.registerStore();
        File folder = Host.folder("Video Crop");
        Host.addVideo(Host.makeClip(folder, "first.mp4", false), 3000, 1);
        Host.addVideo(Host.makeClip(folder, "second.mp4", true), 3000, 2);
        Host.grantStorage();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.circularButton1).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Opened: " + next.getComponent().getShortClassName().substring(1));
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
        for (VideoItem item : home.videoItems) {
            System.out.println("Grid: " + new File(item.path).getName() + " " + VideoCropActivity.formatTime(item.duration, true));
        }
    }
}
