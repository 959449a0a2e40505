/*
 * Checks what brings the demo screen to the front. Broadcasts are sent through the application,
 * then DemoHost idles the main looper and runs pending services. setUp turns the demo video on
 * with no schedule, so each wake-up is expected unless a test turns the schedule on or drains the
 * battery. demoForward takes the next DemoFLOEx start and requires FLAG_ACTIVITY_NEW_TASK, which a
 * start from a receiver or service context needs.
 */
package com.htc.demoflo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.htc.demoflo.host.DemoHost;
import com.htc.demoflo.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/** Job 9: boot, screen off, the alarm and a locale change bring the demo forward. */
@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        DemoHost.setUp();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The demo video is on, with no schedule.
        prefs.edit().putBoolean("allfunc", true).putBoolean("enableschedule", false).commit();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        DemoHost.idle();
        // Services run after the idle because a receiver may start one, as boot starts DFService,
        // and it must be running before the next broadcast.
        DemoHost.runServices();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private static Intent demoForward() {
        Intent demo = DemoHost.nextActivity(DemoFLOEx.class);
        assertNotNull(demo);
        assertTrue((demo.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return demo;
    }

    @Test
    public void bootScreenOffAndItsAlarmBringTheDemoForward() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        demoForward();
        // The wake-up takes a wake lock and holds it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // DFService, started at boot, hears the screen go off and sets the 30 s alarm.
        broadcast(Intent.ACTION_SCREEN_OFF);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals("com.htc.DemoFLO.action.SCREEN_ALARM_TIMEOUT", shadowOf(alarm.operation).getSavedIntent().getAction());
        // Two seconds of slack cover the time between arming the alarm and reading it.
        assertTrue(Math.abs(System.currentTimeMillis() + 30000 - alarm.triggerAtTime) < 2000);
        // Cleared so the next check sees the lock taken for the alarm, not the one left from boot.
        ShadowPowerManager.clearWakeLocks();
        alarms().fireAlarm(alarm);
        DemoHost.idle();
        demoForward();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void outsideTheScheduleOrOnALowBatteryNothingWakes() {
        // Repeat 0 sets no day bits, so the schedule never covers now.
        prefs.edit().putBoolean("enableschedule", true).putInt("repeat", 0).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(DemoHost.nextActivity(DemoFLOEx.class));

        prefs.edit().putBoolean("enableschedule", false).putInt("data_restore_last_time", DateUtils.getDayKey()).commit();
        DemoFLOEx demo = DemoHost.launch().get();
        // 15 of 100 is a 15 % level. It is sent sticky so that a receiver registered later still
        // gets it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100));
        DemoHost.idle();
        DemoHost.runServices();
        broadcast(Intent.ACTION_SCREEN_OFF);
        // On low battery, screen off arms no wake alarm, and the demo moves to the back instead.
        assertNull(alarms().getNextScheduledAlarm());
        assertTrue(shadowOf(demo).isTaskMovedToBack());
    }

    @Test
    public void aLocaleChangeRefreshesTheDemoDataAndTheFeeds() {
        broadcast(Intent.ACTION_LOCALE_CHANGED);
        demoForward();
        // The restore runs on the recovery handler's own looper, which idling the main looper does
        // not drain.
        shadowOf(DemoFLOEx.getRecoveryHandler().getLooper()).idle();
        // A finished restore stamps today's key.
        assertEquals(DateUtils.getDayKey(), prefs.getInt("data_restore_last_time", 0));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.htc.feed.action.FORCE_REFRESH".equals(i.getAction())));
    }
}
