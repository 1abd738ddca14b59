package ph.talrolor.videocrop.permissions;

import android.content.Context;

import java.util.ArrayList;

/**
 * onGranted may even run inside PermissionHelper.request, when nothing was missing.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied(Context context, ArrayList<String> deniedPermissions);
}
