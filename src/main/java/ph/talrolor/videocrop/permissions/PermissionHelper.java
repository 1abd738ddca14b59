package ph.talrolor.videocrop.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for runtime permissions on behalf of a screen. Permissions already held are reported at
 * once; otherwise PermissionActivity asks the system and reports the answer.
 */
public class PermissionHelper {
    static Context context;
    static String message;
    static Builder builder;
    static PermissionCallback callback;

    public static void request(Context context, String[] permissions, String message, Builder builder, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        PermissionHelper.context = context;
        PermissionHelper.message = message;
        PermissionHelper.builder = builder;
        PermissionHelper.callback = callback;
        context.startActivity(new Intent(context, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Titles of the dialogs: the rationale before asking again, the warning once refused for good. */
    public static class Builder {
        String title;
        String warningTitle;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setWarningTitle(String warningTitle) {
            this.warningTitle = warningTitle;
            return this;
        }
    }
}
