/*
 * Reacts to any shared-preference change by reloading DemoFLOEx's static settings. It then sends
 * the activity's task to the back when the schedule flag changed to RED while scheduling is
 * enabled and nothing is playing.
 */
package com.htc.demoflo;

import android.content.SharedPreferences;

import com.htc.demoflo.schedule.ScheduleService;
import com.htc.demoflo.util.LogUtils;

class DemoFLOPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final DemoFLOEx demoFlo;

    DemoFLOPreferenceListener(DemoFLOEx demoFlo) {
        this.demoFlo = demoFlo;
    }

    @Override
    public void onSharedPreferenceChanged(
        SharedPreferences sp, String key
    ) {
        LogUtils.info(TAG, "[OnSharedPreferenceChangeListener] key:" + key);
        // Any preference change reloads all settings, and the stored schedule state is checked
        // below.
        DemoFLOEx.loadSettings();
        ScheduleService.ScheduleState status = DemoFLOEx.mPreference.getScheduleFlag();
        // All four conditions must hold. A change to another key only reloads, even while the flag
        // is RED. The reload above runs first so that sScheduleEnable reflects the new values.
        if (!DemoFLOEx.mbPlaying && DemoFLOEx.sScheduleEnable &&
            key.equals("schedule_flag") &&
            ScheduleService.ScheduleState.RED.equals(status))
        {
            LogUtils.info(TAG, "[OnSharedPreferenceChangeListener] Close because Schedule end now.");
            demoFlo.moveTaskToBack(true);
        }
    }

    private static final String TAG = "DemoFLOEx";
}
