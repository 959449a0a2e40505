/*
 * Checks the demo schedule end to end through the default SharedPreferences. The app records a
 * schedule_flag state (GREEN inside the window, RED outside, NOT_ENABLE when off) and arms one
 * ACTION_ALARM alarm. That alarm's boolean "type" extra is true for a start and false for an end.
 * setUp marks today's demo data as in place and opens a window from an hour ago to an hour ahead.
 * The tests then move the window, fire alarms and idle through DemoHost. The last test calls
 * ScheduleHelper's window and next-start calculations directly.
 */
package com.htc.demoflo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.htc.demoflo.host.DemoHost;
import com.htc.demoflo.schedule.ScheduleHelper;
import com.htc.demoflo.schedule.ScheduleService;
import com.htc.demoflo.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

/** Job 8: the schedule turns the demo on and off. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * One hour in milliseconds, for the expected alarm times.
     */
    private static final long HOUR = 3600000L;
    private Application app;
    private SharedPreferences prefs;
    private File download;

    @Before
    public void setUp() {
        download = new File(DemoHost.setUp(), "Download");
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Today's demo data counts as in place already.
        prefs.edit().putInt("data_restore_last_time", DateUtils.getDayKey()).commit();
        // Every test starts inside a window from an hour ago to an hour from now.
        window(-1, 1);
    }

    /** "H:MM" at now plus the hours, on the clock. */
    private static String at(int hours) {
        return at(Calendar.HOUR_OF_DAY, hours);
    }

    /**
     * Formats the clock after adding amount to field as unpadded hours and two-digit minutes,
     * dropping seconds. For example, 9:05 plus one hour gives "10:05", and 23:30 plus one hour
     * wraps to "0:30".
     */
    private static String at(int field, int amount) {
        Calendar time = Calendar.getInstance();
        time.add(field, amount);
        return time.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", time.get(Calendar.MINUTE));
    }

    private void window(int startHours, int endHours) {
        // 127 sets all seven day bits, so today always repeats. idle is called so that the app's
        // reaction to the commit has run before the caller checks it.
        prefs.edit().putBoolean("enableschedule", true).putInt("repeat", 127)
                .putString("starttime", at(startHours)).putString("endtime", at(endHours)).commit();
        DemoHost.idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private ShadowAlarmManager.ScheduledAlarm scheduleAlarm() {
        // Picks the schedule's own alarm among all scheduled alarms by the action of its saved
        // PendingIntent, and returns null when none is set.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if ("com.htc.demoflo.schedule.ACTION_ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * 61 s of slack: at() drops seconds, so the window edge can fall up to a minute short of the
     * exact hour offset, plus a second for the time the test takes.
     */
    private static void assertAbout(long expected, long actual) {
        assertTrue(Math.abs(expected - actual) <= 61000);
    }

    @Test
    public void theScheduleSetsItsStateAndTheAlarmForTheNextChange() {
        DemoFLOEx demo = DemoHost.launch().get();
        assertEquals("GREEN", prefs.getString("schedule_flag", null));
        // Inside the window, the pending alarm is the end, marked by type false and due when the
        // window closes an hour from now.
        ShadowAlarmManager.ScheduledAlarm end = scheduleAlarm();
        assertFalse(shadowOf(end.operation).getSavedIntent().getBooleanExtra("type", true));
        assertAbout(System.currentTimeMillis() + HOUR, end.triggerAtTime);

        // Outside the window now: RED, and the demo screen (no video plays) goes to the back.
        window(2, 3);
        assertEquals("RED", prefs.getString("schedule_flag", null));
        assertTrue(shadowOf(demo).isTaskMovedToBack());
        ShadowAlarmManager.ScheduledAlarm start = scheduleAlarm();
        // Now the alarm is the start, type true, due at the new window's start two hours away.
        assertTrue(shadowOf(start.operation).getSavedIntent().getBooleanExtra("type", false));
        assertAbout(System.currentTimeMillis() + 2 * HOUR, start.triggerAtTime);

        // The alarm wakes the service, which switches the state and works it out again from the
        // clock; the clock here is still before the start, so it stays RED with the start set again.
        alarms().fireAlarm(start);
        DemoHost.idle();
        assertEquals("RED", prefs.getString("schedule_flag", null));
        assertTrue(shadowOf(scheduleAlarm().operation).getSavedIntent().getBooleanExtra("type", false));

        // There is no idle call here: the flag must already read NOT_ENABLE right after the
        // commit.
        prefs.edit().putBoolean("enableschedule", false).commit();
        assertEquals("NOT_ENABLE", prefs.getString("schedule_flag", null));
    }

    @Test
    public void theEndAlarmInTheFirstSecondOfTheEndMinuteEndsTheSchedule() {
        DemoHost.launch();
        // As with the later call, which puts the clock half a second into a minute, this one puts
        // it 59.4 s in. One second ahead then falls 0.4 s into the next minute, so the window ends
        // at the coming minute while now is still inside it.
        DemoHost.clock(60000, 59400);
        prefs.edit().putString("endtime", at(Calendar.SECOND, 1)).commit();
        DemoHost.idle();
        assertEquals("GREEN", prefs.getString("schedule_flag", null));
        ShadowAlarmManager.ScheduledAlarm end = scheduleAlarm();
        assertFalse(shadowOf(end.operation).getSavedIntent().getBooleanExtra("type", true));

        // AlarmManager delivers the end alarm half a second into the end minute.
        DemoHost.clock(60000, 500);
        alarms().fireAlarm(end);
        DemoHost.idle();
        // Half a second into the end minute counts as past the end: RED, with the next start
        // armed.
        assertEquals("RED", prefs.getString("schedule_flag", null));
        assertTrue(shadowOf(scheduleAlarm().operation).getSavedIntent().getBooleanExtra("type", false));
    }

    @Test
    public void aScheduleServiceMadeAgainListensForItsAlarmOnce() {
        // One service is created and destroyed, then another is created. Exactly one registration
        // left shows that destroying the first unregistered its alarm receiver.
        Robolectric.buildService(ScheduleService.class).create().destroy();
        Robolectric.buildService(ScheduleService.class).create();
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction("com.htc.demoflo.schedule.ACTION_ALARM")).count());
    }

    @Test
    public void aVideoEndingOutsideTheScheduleStopsTheLoop() throws IOException {
        File video = new File(download, "a.mp4");
        video.createNewFile();
        // A playable video one second long.
        DemoHost.playable(video, 1000);
        DemoFLOEx demo = DemoHost.launch().get();
        // The window moves away while the video plays, and the screen stays up until the video
        // ends a second later.
        window(2, 3);
        assertFalse(shadowOf(demo).isTaskMovedToBack());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(demo).isTaskMovedToBack());
        // Once the loop stops, no end-of-video broadcast goes out and the overlay stays hidden.
        assertEquals(0, DemoHost.sent("com.fema.endvideo").size());
        assertFalse(demo.mWebViewMediaController.isWebViewVisible());
    }

    @Test
    public void windowsCountTodaysRepeatDayAndRunOvernight() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Bit 0x1 is Monday ... 0x40 is Sunday.
        int todayBit = 1 << ((today + 5) % 7);
        assertTrue(ScheduleHelper.isCurrentTimeInSchedule(127, at(-1), at(1)));
        assertFalse(ScheduleHelper.isCurrentTimeInSchedule(127, at(1), at(2)));
        assertTrue(ScheduleHelper.isCurrentTimeInSchedule(todayBit, at(-1), at(1)));
        // With every day but today, now is out even though the clock lies inside the hours.
        assertFalse(ScheduleHelper.isCurrentTimeInSchedule(127 & ~todayBit, at(-1), at(1)));
        // Overnight: out only between the end and the start.
        assertFalse(ScheduleHelper.isCurrentTimeInSchedule(127, at(1), at(-1)));
        assertTrue(ScheduleHelper.isCurrentTimeInSchedule(127, at(2), at(1)));
        // A null start time reads as out rather than throwing.
        assertFalse(ScheduleHelper.isCurrentTimeInSchedule(127, null, at(1)));

        // With no repeat days the result is 0 instead of a time.
        assertEquals(0, ScheduleHelper.getNextStartTime(0, "9:00", "17:00"));
        // Only tomorrow repeats: the next start is tomorrow's.
        int tomorrowBit = 1 << ((today + 6) % 7);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(ScheduleHelper.getNextStartTime(tomorrowBit, "9:00", "17:00"));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
    }
}
