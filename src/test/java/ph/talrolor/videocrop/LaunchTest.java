package ph.talrolor.videocrop;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dd.CircularProgressButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import ph.talrolor.videocrop.permissions.PermissionActivity;
import ph.talrolor.videocrop.permissions.PermissionCallback;
import ph.talrolor.videocrop.permissions.PermissionHelper;
import ph.talrolor.videocrop.utils.AdHelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private final ArrayList<String> events = new ArrayList<>();

    private PermissionActivity answer(SplashActivity splash, boolean rationale, int result) {
        Intent asked = shadowOf(splash).getNextStartedActivity();
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, asked).setup().get();
        assertEquals(READ, shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(permissions).getNextStartedActivity(); // the system's request screen
        shadowOf(permissions.getPackageManager()).setShouldShowRequestPermissionRationale(READ, rationale);
        permissions.onRequestPermissionsResult(1, new String[]{READ}, new int[]{result});
        return permissions;
    }

    private final PermissionCallback record = new PermissionCallback() {
        @Override
        public void onGranted() {
            events.add("granted");
        }

        @Override
        public void onDenied(Context context, ArrayList<String> denied) {
            events.add("denied " + denied);
        }
    };

    @Test
    public void splashAnimatesThenOpensHomeOnceGranted() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        CircularProgressButton button = splash.findViewById(R.id.circularButton1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(100, button.getProgress());

        Host.grantStorage();
        button.performClick();
        assertEquals(HomeScreen.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(new File(AdHelper.outputDir).isDirectory());
        assertTrue(AdHelper.outputDir.endsWith("/Video Crop/"));
    }

    @Test
    public void refusedPermissionShowsToastAndStays() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.circularButton1).performClick();
        PermissionActivity permissions = answer(splash, true, PackageManager.PERMISSION_DENIED);
        assertTrue(permissions.isFinishing());
        assertEquals(splash.permissionMessage, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void helperAsksThenReportsTheAnswer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PermissionHelper.Builder titles = new PermissionHelper.Builder().setTitle("Info").setWarningTitle("Warning");
        PermissionHelper.request(splash, new String[]{READ}, "why", titles, record);
        answer(splash, false, PackageManager.PERMISSION_GRANTED);
        assertEquals("[granted]", events.toString());

        // Refused for good: the warning leads to the app's settings, and the refusal is reported.
        PermissionHelper.request(splash, new String[]{READ}, "why", titles, record);
        PermissionActivity permissions = answer(splash, false, PackageManager.PERMISSION_DENIED);
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Warning", shadowOf(warning).getTitle().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(permissions).getNextStartedActivity().getAction());
        assertEquals("[granted, denied [" + READ + "]]", events.toString());

        // Refused before: the rationale comes first, with the title and the message.
        PermissionHelper.request(splash, new String[]{READ}, "why", titles, record);
        ActivityController<PermissionActivity> again = Robolectric.buildActivity(PermissionActivity.class, shadowOf(splash).getNextStartedActivity());
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        again.setup();
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Info", shadowOf(rationale).getTitle().toString());
        assertEquals("why", shadowOf(rationale).getMessage().toString());
        assertNull(shadowOf(again.get()).getLastRequestedPermission());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(READ, shadowOf(again.get()).getLastRequestedPermission().requestedPermissions[0]);
    }
}
