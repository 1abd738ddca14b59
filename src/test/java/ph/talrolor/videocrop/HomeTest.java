package ph.talrolor.videocrop;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Uri older;
    private Uri newer;

    @Before
    public void setUp() {
        Host.registerStore();
        Host.grantStorage();
        older = Host.addVideo(new File(Host.folder("Video Crop"), "a.mp4"), 65000, 100);
        Host.addVideo(new File(Host.folder("Camera"), "c.mp4"), 1000, 300);
        newer = Host.addVideo(new File(Host.folder("Video Crop"), "b.mp4"), 3000, 200);
    }

    /** From the splash, as a user reaches it. */
    static HomeScreen openHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.circularButton1).performClick();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeScreen.class, home).setup().get();
    }

    private static String next(HomeScreen home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void gridShowsSavedVideosNewestFirstAndOpensOne() {
        HomeScreen home = openHome();
        RecyclerView grid = home.findViewById(R.id.list);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("0:00:03", ((TextView) grid.getChildAt(0).findViewById(R.id.tvDuration)).getText().toString());
        grid.getChildAt(0).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newer.toString(), play.getStringExtra("videopath"));
        grid.getChildAt(1).performClick();
        assertEquals(older.toString(), shadowOf(home).getNextStartedActivity().getStringExtra("videopath"));
    }

    /** The drawer slides as it is drawn, which Robolectric does not do by itself. */
    private static void settle(HomeScreen home) {
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            home.drawerLayout.computeScroll();
        }
    }

    @Test
    public void menuPolicyExitAndNewVideo() {
        HomeScreen home = openHome();
        home.findViewById(R.id.btnMenu).performClick();
        settle(home);
        assertTrue(home.drawerLayout.isDrawerOpen(home.drawerView));

        home.findViewById(R.id.btnPolicy).performClick();
        Intent policy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://privacy-policy.example/video-crop-privacy-policy.html", policy.getDataString());

        // Back asks first: stay keeps everything; exit closes the open drawer.
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnStay).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(home.drawerLayout.isDrawerOpen(home.drawerView));
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        settle(home);
        assertFalse(home.drawerLayout.isDrawerOpen(home.drawerView));
        assertFalse(home.isFinishing());

        home.findViewById(R.id.newVideo).performClick();
        assertEquals(SelectVideosActivity.class.getName(), next(home));
        assertTrue(home.isFinishing());
    }
}
