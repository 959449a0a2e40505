/*
 * Calendar helpers in the default time zone: a compact day key, and a clock time some days ahead.
 */
package com.htc.demoflo.util;

import java.util.Calendar;

public class DateUtils {

    public static int getDayKey() {
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_YEAR);
        int year = today.get(Calendar.YEAR);
        // Day of year is at most 366, so the key is unique and sorts in date order; the 45th day
        // of year y gives y*1000 + 45.
        int nDayKey = year * 1000 + day;
        return nDayKey;
    }

    public static long getTimeAfterDays(int nDays, int nHour, int nMinutes) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, nDays);
        // nHour is the hour of the day, 0 to 23.
        cal.set(Calendar.HOUR_OF_DAY, nHour);
        cal.set(Calendar.MINUTE, nMinutes);
        return cal.getTime().getTime();
    }
}
