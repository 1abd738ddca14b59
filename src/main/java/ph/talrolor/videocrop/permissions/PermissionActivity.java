/*
 * Receives the permissions still missing from PermissionHelper, asks the system for all of them
 * together and reports through the callback, context and dialog texts PermissionHelper stored in
 * its statics. If any of them would get a rationale, one dialog explains first and OK asks for the
 * whole set. After the answer, no refusals reports granted; a refusal the system would no longer
 * prompt for leads to a settings dialog; other refusals are reported at once. Every outcome
 * finishes this screen before the callback runs.
 */
package ph.talrolor.videocrop.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Transparent screen that receives the system's answer for PermissionHelper. A permission refused
 * before is explained first (title and message); one refused for good leads to the app's settings.
 */
public class PermissionActivity extends Activity {
    /**
     * Key of the String array extra; PermissionHelper fills it with only the permissions not yet
     * granted.
     */
    static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        for (String permission : permissions) {
            // One permission needing a rationale is enough: the dialog is shown once and covers
            // the whole set.
            if (shouldShowRequestPermissionRationale(permission)) {
                new AlertDialog.Builder(this).setTitle(PermissionHelper.builder.title)
                        .setMessage(PermissionHelper.message).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissions, 1);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel reports every requested permission as denied without
                                // asking the system.
                                deny(new ArrayList<>(Arrays.asList(permissions)));
                            }
                        })
                        .show();
                return;
            }
        }
        requestPermissions(permissions, 1);
    }

    /**
     * Finishes before calling back, so the callback runs while this screen is already closing.
     */
    private void deny(ArrayList<String> denied) {
        finish();
        PermissionHelper.callback.onDenied(PermissionHelper.context, denied);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final ArrayList<String> denied = new ArrayList<>();
        boolean forGood = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // After a refusal, no rationale means the system will no longer prompt, as when
                // the user chose not to be asked again; one such permission picks the settings
                // path. Example: camera refused with a rationale and storage refused without one
                // gives forGood true.
                forGood |= !shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            finish();
            PermissionHelper.callback.onGranted();
        } else if (forGood) {
            new AlertDialog.Builder(this).setTitle(PermissionHelper.builder.warningTitle)
                    .setMessage(PermissionHelper.message).setCancelable(false)
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Settings opens for this package, and the refusal is reported right
                            // away rather than after the user returns.
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null)));
                            deny(denied);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deny(denied);
                        }
                    })
                    .show();
        } else {
            deny(denied);
        }
    }
}
