/*
 * Re-runs ScheduleService.applySchedule whenever any key in the watched preferences changes, so
 * the schedule state and its alarms follow edits to the settings.
 */
package com.htc.demoflo.schedule;

import android.content.SharedPreferences;

import com.htc.demoflo.util.LogUtils;

/**
 * Listener to handle Preference Changes
 */
class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final ScheduleService scheduleService;
    PreferenceChangeListener(ScheduleService service) {
        scheduleService = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LogUtils.info("ScheduleService", "[onSharedPreferenceChanged]");
        scheduleService.applySchedule();
    }
}
