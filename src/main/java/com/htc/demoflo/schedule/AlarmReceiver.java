/*
 * Turns schedule alarm broadcasts into state switches on the ScheduleService that created it. The
 * boolean "type" extra picks between turning the schedule on (true) and off (false).
 */
package com.htc.demoflo.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.demoflo.util.LogUtils;

/**
 * Receiver to handle alarm events related to schedule
 */
public class AlarmReceiver extends BroadcastReceiver {
    private ScheduleService scheduleService = null;

    AlarmReceiver(ScheduleService ss) {
        LogUtils.info(TAG, "[ScheduleAlarmReceiver]");
        scheduleService = ss;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action throws here; that and any failure inside switchState are logged and
        // swallowed.
        try {
            LogUtils.info(TAG, "[onReceive]");
            if (intent.getAction().equals("com.htc.demoflo.schedule.ACTION_ALARM")) {
                LogUtils.info(TAG, "[onReceive] action = " + intent.getAction());
                // Without extras nothing happens. With extras but no "type" key, getBoolean gives
                // false, so the schedule is switched off.
                if (intent.getExtras() != null) {
                    boolean isStart = intent.getExtras().getBoolean("type");
                    if (isStart) {
                        LogUtils.info(TAG, "[onReceive] TURN_ON");
                        scheduleService.switchState(true);
                    } else {
                        LogUtils.info(TAG, "[onReceive] TURN_OFF");
                        scheduleService.switchState(false);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "[onReceive] Exception: ");
            e.printStackTrace();
        }
    }

    private static final String TAG = "ScheduleAlarmReceiver";
}
