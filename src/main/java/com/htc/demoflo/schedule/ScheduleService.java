/*
 * Keeps a GREEN/RED/NOT_ENABLE schedule state and AlarmManager alarms in step with the schedule
 * settings in com.htc.demoflo_preferences. applySchedule reads the settings and asks
 * ScheduleHelper whether now is inside the window. It then calls switchState, or, when the
 * schedule is disabled, records NOT_ENABLE and cancels alarms. switchState records the new state
 * and arms the alarm for the opposite edge; that alarm returns as an ACTION_ALARM broadcast to
 * AlarmReceiver, which calls switchState again, so on and off alternate. onCreate has to run first
 * to set up preferences, the listener and the receiver.
 */
package com.htc.demoflo.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.htc.demoflo.util.LogUtils;
import com.htc.demoflo.util.Preferences;

import java.util.Calendar;

/**
 * central class to control schedule service
 */
public class ScheduleService extends Service {
    /** Constant to express Schedule state */
    public enum ScheduleState {
        /**
         * GREEN means the current time is inside the enabled schedule window, RED that it is
         * outside, and NOT_ENABLE that the schedule is off or could not be read.
         */
        GREEN,
        RED,
        NOT_ENABLE
    }

    /**
     * These static fields are shared by all instances. readPreferenceState fills the schedule
     * values and scheduleNextAlarm reads them later, so an alarm handled afterwards uses the
     * values from the last read.
     */
    private static int repeatMode = 0;
    private static String startTime = null;
    private static String endTime = null;
    private static StateCallback stateCallback = null;
    /**
     * Stays null until onCreate; applySchedule does nothing while it is null.
     */
    private static SharedPreferences preferences = null;
    /**
     * Created per instance, so the same object is registered in onCreate and unregistered in
     * onDestroy.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(this);
    private AlarmReceiver receiver;

    final void applySchedule() {
        LogUtils.info(TAG, "[getPerferenceAndSettingAlarm]");
        if (preferences != null) {
            ScheduleState state = readPreferenceState();
            if (ScheduleState.GREEN == state) {
                LogUtils.debug(TAG, "[getPerferenceAndSettingAlarm] refreshPreferenceData() return GREEN");
                switchState(true);
            } else if (ScheduleState.RED == state) {
                LogUtils.debug(TAG, "[getPerferenceAndSettingAlarm] refreshPreferenceData() return RED");
                switchState(false);
            } else {
                LogUtils.debug(TAG, "[getPerferenceAndSettingAlarm] refreshPreferenceData() return " + state);
                // The state is stored and sent out before alarms are cancelled, so no start or
                // stop alarm stays pending while the schedule is off.
                setState(state);
                cancelAlarm();
            }
        }
    }

    /**
     * Stores the state through Preferences and, if a callback has been set, passes it on;
     * stateCallback is static, so one listener serves every instance.
     */
    private void setState(ScheduleState state) {
        LogUtils.info(TAG, "[changeFlag] " + state);
        Preferences.getInstance().setScheduleFlag(state);
        if (stateCallback != null) {
            LogUtils.debug(TAG, "[changeFlag] ScheduleService called callback fucn");
            stateCallback.onStateChanged(state);
        }
    }

    private ScheduleState readPreferenceState() {
        LogUtils.info(TAG, "[refreshPreferenceData]");

        ScheduleState rs;
        try {
            if (preferences != null) {
                // Missing keys give disabled, repeat 0 and null times, and those values go
                // unchanged to ScheduleHelper.
                boolean enable = preferences.getBoolean("enableschedule", false);
                if (enable) {
                    LogUtils.debug(TAG, "[refreshPreferenceData] Schedule.enable = " + enable);

                    repeatMode = preferences.getInt("repeat", 0);
                    startTime = preferences.getString("starttime", null);
                    endTime = preferences.getString("endtime", null);

                    LogUtils.debug(TAG, "[refreshPreferenceData] ScheduleService read Preference Data : startTime = " + startTime + ". endTime = " + endTime);

                    if (ScheduleHelper.isCurrentTimeInSchedule(repeatMode, startTime, endTime)) {
                        LogUtils.debug(TAG, "[refreshPreferenceData] return GREEN");
                        rs = ScheduleState.GREEN;
                    } else {
                        LogUtils.debug(TAG, "[refreshPreferenceData] return RED");
                        rs = ScheduleState.RED;
                    }

                } else {
                    LogUtils.debug(TAG, "[refreshPreferenceData] Schedule.enable = " + enable + " return NOT_ENABLE");
                    rs = ScheduleState.NOT_ENABLE;
                }
            } else {
                // Reached when onCreate has not run yet.
                repeatMode = 0;
                startTime = null;
                endTime = null;
                LogUtils.debug(TAG, "[refreshPreferenceData] ScheduleService read Preference Data failed return NOT_ENABLE");
                rs = ScheduleState.NOT_ENABLE;
            }
        } catch (Exception e){
            LogUtils.warn(TAG, "[refreshPreferenceData] ScheduleService refreshPreferenceData()return NOT_ENABLE");
            e.printStackTrace();
            repeatMode = 0;
            startTime = null;
            endTime = null;
            rs = ScheduleState.NOT_ENABLE;
        }
        return rs;
    }

    /**
     * Set Alarm for the next schedule start or stop
     * @param isStart - alarm type
     */
    private void scheduleNextAlarm(boolean isStart) {
        // Any pending ACTION_ALARM alarm is removed first, so at most one start-or-stop alarm is
        // pending. When the next time is 0 no new alarm is set, and none remains.
        cancelAlarm();
        if (isStart) {
            LogUtils.info(TAG, "[setAlarm] setAlarm(ALARM_SET_NEXT_START)");

            long nextTime = ScheduleHelper.getNextStartTime(repeatMode, startTime, endTime);
            if (nextTime == 0) {
                LogUtils.debug(TAG, "[setAlarm] next start time = 0");
            } else {
                setAlarmAt(true, nextTime);
            }
        } else {
            LogUtils.info(TAG, "[setAlarm] setAlarm(ALARM_SET_NEXT_STOP)");

            long nextTime = ScheduleHelper.getNextEndTime(repeatMode, startTime, endTime);
            if (nextTime == 0) {
                LogUtils.debug(TAG, "[setAlarm] next start time = 0");
            } else {
                setAlarmAt(false, nextTime);
            }
        }
    }

    private void cancelAlarm() {
        LogUtils.info(TAG, "[cancelAlarm]");

        // PendingIntents match on action and request code but not on extras. So all three lookups
        // here name the same broadcast, and each cancel removes a pending ACTION_ALARM alarm
        // whether its "type" is true or false. The SCREEN_ALARM_TIMEOUT alarm uses another action
        // and is not cancelled here.
        Intent intent = new Intent();
        PendingIntent pendingIntent;
        AlarmManager alarmManager;

        intent.putExtra("type", true);
        intent.setAction("com.htc.demoflo.schedule.ACTION_ALARM");
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        intent = new Intent();
        intent.putExtra("type", false);
        intent.setAction("com.htc.demoflo.schedule.ACTION_ALARM");
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        alarmManager.cancel(pendingIntent);

        intent.putExtra("type", true);
        intent.setAction("com.htc.demoflo.schedule.ACTION_ALARM");
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * @param isOn - true to turn the schedule state on, false to turn it off
     */
    public void switchState(boolean isOn) {
        LogUtils.info(TAG, "[stateTurn] stateTurn("+isOn+")");
        // Turning on arms the next stop alarm and turning off arms the next start alarm. Trace:
        // GREEN gives switchState(true), then scheduleNextAlarm(false), then an alarm with
        // type=false at getNextEndTime. When it fires, AlarmReceiver calls switchState(false),
        // which arms a start alarm at getNextStartTime.
        scheduleNextAlarm(!isOn);
        // The alarm is armed before the state is published.
        setState(isOn ? ScheduleState.GREEN : ScheduleState.RED);
    }

    void setAlarmAt(boolean isStart, long nextTime) {
        // Calendar months count from 0, so the log adds 1. DAY_OF_WEEK runs from 1 (Sunday) to 7,
        // so subtracting 1 logs Sunday as 0 and Saturday as 6.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nextTime);
        LogUtils.info(
                TAG,
                "[setAlarmManager] trigger time : " + Integer.toString(calendar.get(Calendar.MONTH) + 1) + "/"
                + Integer.toString(calendar.get(Calendar.DATE)) + " "
                + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + Integer.toString(calendar.get(Calendar.MINUTE)) + "(day of week : "
                + Integer.toString(calendar.get(Calendar.DAY_OF_WEEK) - 1) + ")");

        calendar.setTimeInMillis(System.currentTimeMillis());
        LogUtils.info(
                TAG,
                "[setAlarmManager] current time : " + Integer.toString(calendar.get(Calendar.MONTH) + 1) + "/"
                + Integer.toString(calendar.get(Calendar.DATE)) + " "
                + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + Integer.toString(calendar.get(Calendar.MINUTE)) + "(day of week : "
                + Integer.toString(calendar.get(Calendar.DAY_OF_WEEK) - 1) + ")");

        LogUtils.info(TAG, "[setAlarmManager] setAlarmManager() StartOrEnd " + isStart);

        Intent intent = new Intent();
        intent.putExtra("type", isStart);
        intent.setAction("com.htc.demoflo.schedule.ACTION_ALARM");

        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent for this action. Because extras
        // do not tell PendingIntents apart, an old PendingIntent could otherwise deliver a stale
        // "type" value.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; setting an alarm for an
        // equal PendingIntent replaces the earlier one.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, pendingIntent);
        if (isStart) {
            // A start alarm also fires the SCREEN_ALARM_TIMEOUT broadcast at the same moment. Flag
            // 0 reuses an existing PendingIntent, so setting it again moves the earlier alarm.
            intent = new Intent("com.htc.DemoFLO.action.SCREEN_ALARM_TIMEOUT");
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, pendingIntent);
        }
    }

    /**
     * Binder to deliver Schedule Service
     */
    public class ScheduleBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.info(TAG, "[onBind] ScheduleService onBind()");
        // ScheduleBinder has no members, so a bound client keeps the service running but cannot
        // call into it.
        return new ScheduleBinder();
    }

    @Override
    public void onCreate() {
        LogUtils.info(TAG, "[onCreate] ScheduleService onCreate()");

        super.onCreate();

        // Has to come before applySchedule, which returns at once while preferences is null.
        preferences = getSharedPreferences("com.htc.demoflo_preferences", Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        LogUtils.info(TAG, "onCreate registerReceiver(AlarmReceiver)");
        // The receiver is registered at runtime, so alarm broadcasts are handled only while this
        // service exists: onDestroy unregisters it and the preference listener.
        receiver = new AlarmReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.htc.demoflo.schedule.ACTION_ALARM");
        registerReceiver(receiver, filter);

        // Sets the initial state and alarm without waiting for a preference change.
        applySchedule();
    }

    @Override
    public void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private static final String TAG = "ScheduleService";
}
