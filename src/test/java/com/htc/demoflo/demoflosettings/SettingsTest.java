/*
 * Drives the hidden settings screen end to end under Robolectric. A dialled code is broadcast
 * straight to the matching receivers, and the settings activity they start is built from the
 * recorded intent. Preference clicks, dialog buttons and listener callbacks are then checked
 * against the shared preferences, system settings and broadcasts the app reads. Each helper idles
 * DemoHost after acting, so work the app posts has run before the assertions. The serial number is
 * pinned so the reset password is known.
 */
package com.htc.demoflo.demoflosettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.SeekBar;

import com.htc.demoflo.DemoFLOEx;
import com.htc.demoflo.R;
import com.htc.demoflo.host.DemoHost;
import com.htc.demoflo.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 7: the secret code opens the hidden settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        DemoHost.setUp();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Pins the serial number that the resetphone dialog checks the typed password against.
        ShadowSystemProperties.override("ro.serialno", "HT5A1B2C3");
    }

    private DemoFLOSettingsAct open() {
        // Takes the settings start that the dialled code recorded; null here means no receiver
        // opened settings.
        Intent intent = DemoHost.nextActivity(DemoFLOSettingsAct.class);
        assertNotNull(intent);
        // Builds the activity from that intent and runs it through setup, so its preference screen
        // exists for findPreference.
        return Robolectric.buildActivity(DemoFLOSettingsAct.class, intent).setup().get();
    }

    /** The dialer's broadcast reaches the receivers whose filter (action, scheme, host) matches. */
    private void dial(String code) {
        Intent secretCode = new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://" + code));
        // Each matching receiver is created fresh with its no-argument constructor and handed the
        // same intent directly, not sent through the system.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(secretCode, 0)) {
            ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                    receiver.activityInfo.name).asSubclass(BroadcastReceiver.class)).onReceive(app, secretCode);
        }
        DemoHost.idle();
    }

    /** A tap on the preference; a managed dialog it asks for shows as on a phone. */
    private static AlertDialog click(DemoFLOSettingsAct settings, String key) {
        // Clears the last dialog id so that an id left by an earlier click is not taken for a
        // dialog this click asked for.
        ReflectionHelpers.setField(shadowOf(settings), "lastShownDialogId", null);
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        // Stays null when the click asked for no managed dialog, as for the check-box preferences.
        Integer managed = shadowOf(settings).getLastShownDialogId();
        if (managed != null) {
            // Robolectric's showDialog asks only onCreateDialog(int), which the app does not use.
            settings.onCreateDialog(managed, null).show();
        }
        DemoHost.idle();
        // If the click showed no dialog, this is whatever alert dialog was shown last, so callers
        // only use the result after clicks that open one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        // Presses the positive button and idles, so whatever the dialog's handler posts has run
        // before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DemoHost.idle();
    }

    @Test
    public void theSecretCodeOpensSettingsThatWriteWhatTheAppReads() {
        dial("123456");
        // A code other than the settings code starts nothing.
        assertNull(DemoHost.nextActivity(DemoFLOSettingsAct.class));
        dial("336666");
        DemoFLOSettingsAct settings = open();
        // The schedule locks the video box and enables its own fields.
        assertFalse(settings.findPreference("allfunc").isEnabled());
        assertTrue(settings.findPreference("starttime").isEnabled());
        assertEquals(settings.getString(R.string.dfset_every_day), settings.findPreference("repeat").getSummary());
        // The list starts with Monday, so index 6 is Sunday and index 5 is Saturday; clicking them
        // unticks those two days.
        AlertDialog days = click(settings, "repeat");
        assertEquals("Monday", days.getListView().getAdapter().getItem(0));
        days.getListView().performItemClick(null, 6, 6);
        days.getListView().performItemClick(null, 5, 5);
        ok(days);
        // Monday is bit 0 and Sunday bit 6 (0x40 reads Sunday in the last test); clearing bits 6
        // and 5 from all seven days, 0x7f, leaves 0x1f, Monday to Friday.
        assertEquals(0x1f, prefs.getInt("repeat", 0));
        assertEquals("Mon, Tue, Wed, Thu, Fri", settings.findPreference("repeat").getSummary());

        // Each check-box click flips the stored value, so the schedule goes off and its own fields
        // are disabled.
        click(settings, "enableschedule");
        assertFalse(prefs.getBoolean("enableschedule", true));
        assertFalse(settings.findPreference("starttime").isEnabled());
        // With the schedule off the video box is enabled again; turning it off disables
        // housekeeping.
        click(settings, "allfunc");
        assertFalse(prefs.getBoolean("allfunc", true));
        assertFalse(settings.findPreference("housekeeping").isEnabled());

        // onStopTrackingTouch reads the level from the bar it is given, so a bare SeekBar set to
        // 100 of 255 is enough to drive it.
        SeekBar brightness = new SeekBar(settings);
        brightness.setMax(255);
        brightness.setProgress(100);
        ((BrightnessSeekbarPreference) settings.findPreference("key_bts")).onStopTrackingTouch(brightness);
        assertEquals(100, prefs.getInt("key_bts", -1));
        // The same level is written both to the preference and to the system brightness setting.
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        ((TimeSetPreference) settings.findPreference("endtime")).onTimeSet(null, 22, 5);
        // The picker passed is null, and the time is stored as hour:minute without padding, so 22
        // and 5 give 22:5 rather than 22:05.
        assertEquals("22:5", prefs.getString("endtime", null));
        // Calls the activity's change listener directly; 600000 ms is ten minutes, which is the
        // summary it sets.
        settings.onPreferenceChange(settings.findPreference("screensleep"), "600000");
        assertEquals("600000", prefs.getString("screensleep", null));
        assertEquals("10 minutes", settings.findPreference("screensleep").getSummary());

    }

    @Test
    public void resetPhoneNeedsTheSerialNumber() {
        dial("336666");
        DemoFLOSettingsAct settings = open();
        // The first try types a wrong password: no reset broadcast goes out and the invalid-input
        // toast shows.
        AlertDialog dialog = click(settings, "resetphone");
        ((EditText) dialog.findViewById(R.id.password)).setText("wrong");
        ok(dialog);
        assertEquals(0, DemoHost.sent("com.htc.demoflo.FACTORY_RESET").size());
        assertEquals(app.getString(R.string.lockscreen_password_invalid_input), ShadowToast.getTextOfLatestToast());

        dialog = click(settings, "resetphone");
        ((EditText) dialog.findViewById(R.id.password)).setText("ht5a1b2c3");
        // The serial in lower case is accepted, so the check ignores case, and the reset broadcast
        // is addressed to the installer package.
        ok(dialog);
        assertEquals("com.htc.demoflopackageinstaller",
                DemoHost.sent("com.htc.demoflo.FACTORY_RESET").get(0).getPackage());
    }

    @Test
    public void houseKeepingRestoresTheDataAndClearsDownloadsAndClearDataResetsIt() {
        // Marks today's restore as done; housekeeping still restores, and clear data sets the mark
        // back to 0.
        prefs.edit().putInt("data_restore_last_time", DateUtils.getDayKey()).commit();
        dial("336666");
        DemoFLOSettingsAct settings = open();
        // Housekeeping shows the wait toast and sends the clear-downloads broadcast at once, while
        // its restore broadcast only appears once the recovery handler's looper is idled.
        ok(click(settings, "runHouseKeeping"));
        assertEquals(app.getString(R.string.va_wait), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DemoHost.sent("com.htc.demoflo.clear_download_app").size());
        shadowOf(DemoFLOEx.getRecoveryHandler().getLooper()).idle();
        assertEquals(1, DemoHost.sent("com.htc.demoflo.RESTORE_ROSIE").size());

        // Clear data also runs its restore on the recovery looper, which gives a second restore
        // broadcast.
        ok(click(settings, "cleardata"));
        shadowOf(DemoFLOEx.getRecoveryHandler().getLooper()).idle();
        assertEquals(0, prefs.getInt("data_restore_last_time", -1));
        assertEquals(2, DemoHost.sent("com.htc.demoflo.RESTORE_ROSIE").size());
    }

    @Test
    public void repeatDaysReadNeverOneLongNameOrShortNames() {
        // With no days the long form reads Never and the short form is empty; one day gives its
        // full name, two or more give short names from Monday to Sunday.
        assertEquals("Never", new DaysOfWeek(0).getDaysText(app, true));
        assertEquals("", new DaysOfWeek(0).getDaysText(app, false));
        assertEquals("Sunday", new DaysOfWeek(0x40).getDaysText(app, true));
        assertEquals("Mon, Sun", new DaysOfWeek(0x41).getDaysText(app, true));
    }
}
