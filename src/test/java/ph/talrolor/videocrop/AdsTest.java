package ph.talrolor.videocrop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ph.talrolor.videocrop.utils.AdHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static int adVisibility() {
        return Robolectric.buildActivity(StoryCreateActivity.class).setup().get().findViewById(R.id.ntv).getVisibility();
    }

    @Test
    public void adViewShowsOnlineAndIsGoneOffline() {
        AdHelper.command = null;
        assertEquals(View.VISIBLE, adVisibility());
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(View.GONE, adVisibility());
    }
}
