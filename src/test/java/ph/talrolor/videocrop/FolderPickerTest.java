package ph.talrolor.videocrop;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderPickerTest {
    /** From Home's "new video", once the scan has reported. */
    static SelectVideosActivity openPicker() {
        HomeScreen home = HomeTest.openHome();
        home.findViewById(R.id.newVideo).performClick();
        SelectVideosActivity picker = Robolectric.buildActivity(SelectVideosActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        return picker;
    }

    @Test
    public void foldersSortedThenVideosThenCropWithTheirExtras() {
        Host.registerStore();
        Host.grantStorage();
        File loud = new File(Host.folder("Zoo"), "loud.mp4");
        File silent = new File(Host.folder("Zoo"), "silent.mp4");
        Uri loudUri = Host.addVideo(loud, 3000, 1);
        Host.addVideo(silent, 3000, 2);
        Host.addVideo(new File(Host.folder("Beach"), "b.mp4"), 3000, 3);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(loud.getPath()), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");

        SelectVideosActivity picker = openPicker();
        RecyclerView list = picker.findViewById(R.id.list);
        assertEquals(2, list.getChildCount());
        assertEquals("Beach (1)", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Zoo (2)", ((TextView) list.getChildAt(1)).getText().toString());

        list.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(loud.getPath(), crop.getStringExtra("inputFileName"));
        assertEquals(loudUri.getLastPathSegment(), crop.getStringExtra("albumId"));
        assertTrue(crop.hasExtra("isaudio"));
        list.getChildAt(1).performClick();
        crop = shadowOf(picker).getNextStartedActivity();
        assertEquals(silent.getPath(), crop.getStringExtra("inputFileName"));
        assertFalse(crop.hasExtra("isaudio"));

        picker.findViewById(R.id.btnBack).performClick();
        assertEquals(HomeScreen.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
