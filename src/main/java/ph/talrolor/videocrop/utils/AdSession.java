package ph.talrolor.videocrop.utils;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

/** Holds open the gallery entry that AdHelper.createVideoEntry made, until the encode is done. */
public class AdSession {
    ParcelFileDescriptor descriptor;

    public void close() throws IOException {
        if (descriptor != null) {
            descriptor.close();
        }
    }
}
