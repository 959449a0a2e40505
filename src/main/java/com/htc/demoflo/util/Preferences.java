/*
 * Singleton wrapper around the default SharedPreferences that holds the schedule times, the
 * current video index, the schedule state and other values stored per key. init must run first,
 * because it saves the application context that the private constructor uses and seeds the
 * schedule defaults. Every write goes through apply, so it is saved in the background.
 */
package com.htc.demoflo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.util.Log;

import com.htc.demoflo.demoflosettings.DaysOfWeek;
import com.htc.demoflo.schedule.ScheduleService.ScheduleState;

public class Preferences 
{
	private static Context        appContext;

	private SharedPreferences        prefs;

	private static Preferences    instance;

	private Preferences() 
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	public static synchronized Preferences getInstance() 
	{
		if (instance == null) 
		{
			instance = new Preferences();
		}
		return instance;
	}

	public static void init(Context appContext) 
	{
		Preferences.appContext = appContext;
		initDefaultSchedule();
	}

	public static void initDefaultSchedule() 
	{

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Preferences.appContext);

		SharedPreferences.Editor prefsEditor = prefs.edit();

		// Defaults are written only when either time is missing, and then all four keys are
		// overwritten together, including enableschedule and repeat.
		if(prefs.getString("starttime", null) == null 
				|| prefs.getString("endtime", null) == null) 

		{
			prefsEditor.putString("starttime", "9:00");		
			prefsEditor.putString("endtime", "0:30");	
			prefsEditor.putBoolean("enableschedule", true);
			prefsEditor.putInt("repeat", DaysOfWeek.EVERYDAY_VALUE);
			prefsEditor.apply();
		}
	}


	public String getTimeSetting(boolean isStartTime)
	{
		// Returns null if the time was never stored.
		String time = isStartTime ? prefs.getString("starttime", null) : prefs.getString("endtime", null);
		return time;
	}

	public void setCurrentVideoIndex(int index)
	{
		Editor edit = prefs.edit();
		edit.putInt("current_video_index", index);
		edit.apply();

	}
	public void registerChangeListener(OnSharedPreferenceChangeListener listener)
	{
		Log.d("DemoFLODebug.PreferenceUtils", "registerOnChangeListener");
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public void setScheduleFlag(ScheduleState flag){

		Log.d("DemoFLODebug.PreferenceUtils", "setScheduleFlag: " + flag);
		Editor edit = prefs.edit();
		edit.putString("schedule_flag", flag.toString());
		edit.apply();
	}

	public void setInt(String key, int value) {

		Editor edit = prefs.edit();
		edit.putInt(key, value);
		edit.apply();
	}

	public void setBoolean(String key, boolean value) {

		Editor edit = prefs.edit();
		edit.putBoolean(key, value);
		edit.apply();
	}

	public boolean isValueCurrent(String key) {

		// A missing key reads as 0, so it matches only if getDayKey also returns 0.
		Log.i("DemoFLODebug.PreferenceUtils", key + ":"+ DateUtils.getDayKey() + " : " + prefs.getInt(key, 0));
		return (DateUtils.getDayKey() == prefs.getInt(key, 0));
	}

	public int getCurrentVideoIndex()
	{
		// -1 means no index has been stored yet.
		return prefs.getInt("current_video_index", -1);	
	}



	public int getInt(String key, int defValue) 
	{
		return prefs.getInt(key, defValue);
	}

	public boolean getBoolean(String key) {

		return prefs.getBoolean(key, false);
	}


	public ScheduleState getScheduleFlag()
	{		
		// With no stored flag the default is NOT_ENABLE, and the stored text is turned back into
		// the enum by name with valueOf.
		String flag = prefs.getString("schedule_flag", ScheduleState.NOT_ENABLE.toString());
		Log.d("DemoFLODebug.PreferenceUtils", "getScheduleFlag: " + flag);
		return ScheduleState.valueOf(flag);
	}

	public String getString(String key)
	{
		// Missing keys read as an empty string, not null.
		return prefs.getString(key, "");
	}

	public int getRepeat()
	{
		// Returns 0 if the key is absent, though initDefaultSchedule stores
		// DaysOfWeek.EVERYDAY_VALUE when it seeds defaults.
		return prefs.getInt("repeat",0);
	}

}
