/*
 * Brings the demo activity back to the front when the device boots, when the locale changes, or 30
 * seconds after the screen turns off. On boot it first loads settings and starts the demo service
 * through an action bound to this package. On screen off it only arms a wakeup alarm, and only
 * when the power check passes; that alarm's broadcast comes back into onReceive, which then
 * foregrounds the activity. Each of these paths acts only when scheduling is disabled or the
 * current time lies in the saved schedule. The receiver shares state through static flags on
 * DemoFLOEx and the static appContext.
 */
package com.htc.demoflo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.htc.demoflo.schedule.ScheduleHelper;
import com.htc.demoflo.util.LogUtils;
import com.htc.demoflo.util.Preferences;

import java.util.Calendar;

public class DFReceiver extends BroadcastReceiver {
    private static final String TAG = "DFReceiver";
    /**
     * Overwritten with the incoming context on every broadcast, so it always holds the most recent
     * one seen by any instance.
     */
    static Context appContext;
    private PendingIntent alarmIntent;
    private AlarmManager alarmManager = null;
    /**
     * One instance per receiver, so the removeCallbacks in the locale branch matches an earlier
     * post of this same object.
     */
    private Runnable refreshRunnable = new DFRecoveryRunnable(this);

    /**
     * Does nothing unless video or scheduling is on; the wake lock is taken before the launch so
     * the device stays awake while the activity comes up.
     */
    private void moveToForeground(Context cxt) {
        LogUtils.verbose(TAG, "[moveDFtoForeground]");
        if (DemoFLOEx.mVideoOn || DemoFLOEx.sScheduleEnable) {
            DemoFLOEx.mScreenOff = true;
            WakeLockHelper.acquireWakeLock(cxt);
            launchActivity(cxt, "com.htc.demoflo", "com.htc.demoflo.DemoFLOEx");
        }
    }

    public static void launchActivity(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        // A receiver or service context is not an activity, so starting an activity from it needs
        // a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Fires SCREEN_ALARM_TIMEOUT 30 seconds from now, replacing any pending alarm
    private void scheduleAlarm(Context cxt) {
        // An equal intent with request code 0 yields a PendingIntent matching any earlier one,
        // which is what lets cancel below hit the previous alarm.
        this.alarmIntent = PendingIntent.getBroadcast(cxt, 0, new Intent("com.htc.DemoFLO.action.SCREEN_ALARM_TIMEOUT"), 0);
        // The manager is cached per receiver instance; a first call finds it null and so cancels
        // nothing.
        if (this.alarmManager == null) {
            LogUtils.verbose(TAG, "[setAlarmCallSelf] create new Alarm");
            this.alarmManager = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
        } else {
            LogUtils.verbose(TAG, "[setAlarmCallSelf] cancel previous Alarm");
            this.alarmManager.cancel(this.alarmIntent);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // For example, a call at 10:00:00 sets the alarm for 10:00:30.
        calendar.add(Calendar.SECOND, 30);
        LogUtils.verbose(TAG, "[setAlarmCallSelf] set Alarm 30 sec");
        // RTC_WAKEUP wakes the device at that wall-clock time.
        this.alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), this.alarmIntent);
    }

    private boolean isInSchedule() {
        Preferences settings = Preferences.getInstance();
        // Repeat days plus the two time settings chosen by true and false decide whether the
        // current moment falls in the window.
        boolean result = ScheduleHelper.isCurrentTimeInSchedule(settings.getRepeat(), settings.getTimeSetting(true), settings.getTimeSetting(false));
        LogUtils.info(TAG, "[isInSchedule] inSchedule: " + result);
        return result;
    }

    public void onReceive(Context cxt, Intent intent) {
        String action = intent.getAction();
        LogUtils.info(TAG, "[onReceive] action: " + action);
        appContext = cxt;
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            DemoFLOEx.loadSettings();
            Intent startIntent = new Intent("com.htc.demoflo.startDF");
            startIntent.setPackage("com.htc.demoflo");
            cxt.startService(startIntent);
            // Short-circuit: when scheduling is off the schedule is never consulted and the
            // activity is always brought forward.
            if (!DemoFLOEx.sScheduleEnable || isInSchedule())
                moveToForeground(cxt);
        } else if (action.equals("android.intent.action.SCREEN_OFF")) {
            // Settings are reloaded here so the schedule flag tested next reflects saved
            // preferences.
            DemoFLOEx.loadSettings();
            if (!DemoFLOEx.sScheduleEnable || isInSchedule()) {
                boolean isReady = BatteryStatusEx.isPowerReady(cxt);
                LogUtils.info(TAG, "[onReceive] power ready status =[" + isReady + "]");
                // When power is not ready no alarm is set, so this screen-off never leads to
                // foregrounding.
                if (isReady)
                    scheduleAlarm(cxt);
            }
        } else if (action.equals("android.intent.action.LOCALE_CHANGED")) {
            LogUtils.verbose(TAG, "[onReceive] Locale change, re insert dummy data");
            Handler recoveryHandler = DemoFLOEx.getRecoveryHandler();
            // With no handler the refresh is skipped but foregrounding below still runs; removing
            // before posting keeps at most one pending copy.
            if (recoveryHandler != null) {
                recoveryHandler.removeCallbacks(this.refreshRunnable);
                recoveryHandler.post(this.refreshRunnable);
            }
            if (!DemoFLOEx.sScheduleEnable || isInSchedule())
                moveToForeground(cxt);
        } else if (action.equals("android.intent.action.SCREEN_ON")) {
            if (DemoFLOEx.sScheduleEnable && isInSchedule());
        } else if (action.equals("com.htc.DemoFLO.action.SCREEN_ALARM_TIMEOUT")) {
            // The schedule is checked again because the window may have closed during the
            // 30-second wait.
            if (!DemoFLOEx.sScheduleEnable || isInSchedule())
                moveToForeground(cxt);
        }
    }
}
