/*
 * Preference row for a time of day, stored as an "hour:minute" string. When attached, it parses
 * the persisted string ("00:00" when none) into mCalendar and shows it formatted as the summary.
 * Clicking opens a time picker that starts at the current clock time rather than the stored one.
 * onTimeSet then updates mCalendar, persists the new string and refreshes the summary.
 */
package com.htc.demoflo.demoflosettings;

import android.app.TimePickerDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.htc.demoflo.util.LogUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Preference that displays a {@link TimePickerDialog} and then persists the
 * chosen time as "hour:minute" in the shared preferences.
 */
public final class TimeSetPreference extends ListPreference
implements TimePickerDialog.OnTimeSetListener
{
    private final String TAG = "TimeSetPreference";
    /**
     * Holds today's date with the chosen hour and minute; only its time fields matter, because
     * they feed the summary format.
     */
    Calendar mCalendar = Calendar.getInstance();

    public TimeSetPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TimeSetPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
    }
    
    private void initialize() {
        // The split expects exactly one colon between numeric parts; other text throws from
        // parseInt or from the array access.
        String currentTime = getPersistedString("00:00");
        LogUtils.verbose(TAG, "[initialize]");
        String[] data = currentTime.split(":");
        
        // Seconds are zeroed so the summary shows only the stored minute.
        mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(data[0]));
        mCalendar.set(Calendar.MINUTE, Integer.parseInt(data[1]));
        mCalendar.set(Calendar.SECOND, 0);
        
        updateSummary();
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        if(preferenceManager == null) {
            LogUtils.warn(TAG, "[onAttachedToHierarchy] preferenceManager is not available.");
        }
        initialize();
    }

    @Override
    protected void onClick()
    {
        Calendar c = Calendar.getInstance();
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        boolean is24HourFormat = DateFormat.is24HourFormat(getContext());
        new TimePickerDialog(getContext(), this, hourOfDay, minute, is24HourFormat).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        // Minutes are not zero-padded, so 9:05 is stored as "9:5"; initialize still parses that
        // back to 9 and 5.
        final String value = hourOfDay + ":" + minute;
        LogUtils.debug(TAG, "[onTimeSet] " + value);
        persistString(value);
        updateSummary();
    }

    public void updateSummary()
    {
        Date d = mCalendar.getTime();
        // The format follows the device's 12- or 24-hour setting, so 13:30 may show as 1:30 PM.
        setSummary(DateFormat.getTimeFormat(getContext()).format(d));
    }
}
