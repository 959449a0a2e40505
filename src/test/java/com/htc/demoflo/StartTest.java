/*
 * Follows the first start: DemoHost.launch goes through PermissionActivity, which asks for
 * PermissionHelper's permissions and then opens DemoFLOEx. The other tests build
 * PermissionActivity alone. They drive its dialogs and onRequestPermissionsResult by hand, setting
 * the per-permission rationale flags to choose which branch the activity takes.
 */
package com.htc.demoflo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.htc.demoflo.host.DemoHost;
import com.htc.demoflo.util.PermissionHelper;
import com.htc.demoflo.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the launcher opens PermissionActivity, which asks for the permissions, then the demo. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() {
        DemoHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void launcherAsksForPermissionsThenOpensTheDemoScreen() {
        // Today's demo data is in place already.
        Preferences.getInstance().setInt("data_restore_last_time", com.htc.demoflo.util.DateUtils.getDayKey());
        DemoFLOEx demo = DemoHost.launch().get();
        assertNotNull(demo.findViewById(R.id.view_video));
        for (String permission : PermissionHelper.permissions) {
            // Every listed permission must end up granted by the time the demo screen is up.
            assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(permission));
        }
        // DemoApplication prepared the default schedule: 9:00 to 0:30, every day.
        Preferences prefs = Preferences.getInstance();
        assertEquals("9:00", prefs.getTimeSetting(true));
        assertEquals("0:30", prefs.getTimeSetting(false));
        assertEquals(127, prefs.getRepeat());
        assertTrue(prefs.getBoolean("enableschedule"));
    }

    private PermissionActivity permissionActivity() {
        // setup runs create, start and resume, so the activity has made its request or shown its
        // rationale before the test looks.
        return Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    /**
     * The idle call lets the click's work, such as a new request or a started activity, run before
     * the caller checks.
     */
    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        DemoHost.idle();
    }

    @Test
    public void aRationaleComesFirstWhenAndroidAsksForOne() {
        for (String permission : PermissionHelper.permissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        PermissionActivity activity = permissionActivity();
        // No request has been made yet: when rationales are wanted, the dialog comes before any
        // request.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button of the rationale dialog makes the request with code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void afterNeverAskAgainTheSettingsDialogStillLetsTheDemoOpen() {
        PermissionActivity activity = permissionActivity();
        // The activity asked at setup; the same names go back in the result so that it matches the
        // request.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Denied without "never ask again" on the second request: the demo opens anyway.
        for (String permission : asked) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // Code 2 with a rationale still due counts as a plain denial, and the demo opens anyway.
        activity.onRequestPermissionsResult(2, asked, denied);
        assertNotNull(DemoHost.nextActivity(DemoFLOEx.class));

        for (String permission : asked) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        // Code 1 with no rationale due is read as "never ask again". The demo then waits behind a
        // settings dialog, whose positive button still opens it.
        activity.onRequestPermissionsResult(1, asked, denied);
        assertEquals(null, DemoHost.nextActivity(DemoFLOEx.class));
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(DemoHost.nextActivity(DemoFLOEx.class));
    }
}
