/*
 * Computes, from a weekly repeat mask and "H:M" start and end strings, when a schedule window next
 * opens or closes, and whether the current time is inside today's window. analyzeRepeatDays turns
 * the mask into a table indexed by Calendar day-of-week constants, and each public method checks
 * that table before any time arithmetic. nextDay steps through the week, and isStartBeforeEnd
 * detects windows that cross midnight, which changes the target that getNextStartTime and
 * getNextEndTime pick. All times use the default Calendar, so results follow the device clock and
 * time zone.
 */
package com.htc.demoflo.schedule;

import java.util.Calendar;

import com.htc.demoflo.util.LogUtils;

public class ScheduleHelper {
    private static String TAG = "ScheduleService";

    /**
     * Moves a Calendar day-of-week value forward by one and wraps Saturday (7) to Sunday (1), so
     * the result is always a valid index into the analyzeRepeatDays table.
     */
    private static int nextDay(int day) {
        day += 1;
        if (day == Calendar.SATURDAY + 1) day = Calendar.SUNDAY;
        return day;
    }

    /**
     * Returns the integer before the first colon, so "7:05" gives 7.
     */
    private static int parseHour(String time) {

        StringBuffer sb = new StringBuffer(time);
        char[] chCode = new char[sb.length()];
        sb.getChars(0, sb.length(), chCode, 0);
        int i;
        for (i = 0; i < sb.length(); i++)
            if (chCode[i] == ':') break;
        // no separator found: parse from the start
        if (i == sb.length()) i = 0;
        String hour = sb.substring(0, i);

        return Integer.parseInt(hour);
    }

    /**
     * Returns the integer after the first colon, so "7:05" gives 5 because Integer.parseInt
     * accepts the leading zero; "7:05:00" leaves "05:00" and parseInt throws.
     */
    private static int parseMinute(String time) {

        StringBuffer sb = new StringBuffer(time);

        char[] chCode = new char[sb.length()];
        sb.getChars(0, sb.length(), chCode, 0);
        int i;
        for (i = 0; i < sb.length(); i++)
            if (chCode[i] == ':') break;
        // no separator found: parse from the start
        if (i == sb.length()) i = 0;

        String minute = sb.substring(i + 1, sb.length());

        return Integer.parseInt(minute);
    }

    /**
     * Returns the epoch milliseconds of the next window end, or 0 when the mask is 0 or sets none
     * of the seven day bits. Example: mask 0x1 (Mondays), "09:00" to "18:00". On Monday at 10:00
     * the method returns today's 18:00. At 19:00 the loop walks forward to Monday at j = 7 and
     * returns 18:00 one week later.
     */
    public static long getNextEndTime(int repeatDay, String startTime, String endTime) {
        boolean[] isEnabledInSchedule = analyzeRepeatDays(repeatDay);
        long _millisecond = 0;

        int j = 0;

        if (!isEnabledInSchedule[0]) {

            long now = System.currentTimeMillis();

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            int nowWeek = c.get(Calendar.DAY_OF_WEEK);

            // Today counts only if it is enabled and today's end time is still ahead; seconds and
            // milliseconds are zeroed so the result falls exactly on the minute.
            if (isEnabledInSchedule[nowWeek]) {
                c.set(Calendar.HOUR_OF_DAY, parseHour(endTime));
                c.set(Calendar.MINUTE, parseMinute(endTime));
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                long endTimeMillis = c.getTimeInMillis();
                if (now < endTimeMillis) {
                    LogUtils.info(TAG, "[getNextEndTime2] " + Integer.toString(c.get(Calendar.MONTH) + 1) + "/" + Integer.toString(c.get(Calendar.DAY_OF_MONTH)) + " " + Integer.toString(c.get(Calendar.HOUR_OF_DAY)) + ":" + Integer.toString(c.get(Calendar.MINUTE)) + "(day of week : " + Integer.toString(c.get(Calendar.DAY_OF_WEEK) - 1) + ")");
                    return c.getTimeInMillis();
                }
            }
            // j counts days from today and runs up to 8, so step 7 reaches today's weekday a week
            // later and any mask with a day bit set returns inside the loop.
            do {
                nowWeek = nextDay(nowWeek);
                j++;
                if (isEnabledInSchedule[nowWeek]) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    // A same-day window, or a first enabled day that is tomorrow, gives the end
                    // time j days ahead. A window crossing midnight whose next enabled day is two
                    // or more days away gives 00:00 tomorrow instead.
                    if (isStartBeforeEnd(startTime, endTime) || j <= 1) {
                        calendar.add(Calendar.DATE, j);
                        calendar.set(Calendar.HOUR_OF_DAY, parseHour(endTime));
                        calendar.set(Calendar.MINUTE, parseMinute(endTime));
                    } else {
                        calendar.add(Calendar.DATE, 1);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                    }

                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    LogUtils.info(TAG, "[getNextEndTime4] " + Integer.toString(calendar.get(Calendar.MONTH) + 1) + "/" + Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + " " + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + Integer.toString(calendar.get(Calendar.MINUTE)) + "(day of week : " + Integer.toString(calendar.get(Calendar.DAY_OF_WEEK) - 1) + ")");
                    return calendar.getTimeInMillis();
                }

            } while (j <= 7);
            LogUtils.info(TAG, "[getNextEndTime3] " + Long.toString(_millisecond));
            return 0;
        }

        LogUtils.info(TAG, "[getNextEndTime1] " + Long.toString(_millisecond));
        return 0;
    }

    /**
     * Both times are set on one Calendar, so date, seconds and milliseconds are shared and only
     * hour and minute decide. "22:00" against "06:00" gives false, which marks a window crossing
     * midnight; equal times also give false.
     */
    public static boolean isStartBeforeEnd(String startTime, String endTime) {

        long millisecond1;
        Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.HOUR_OF_DAY, parseHour(startTime));
        c1.set(Calendar.MINUTE, parseMinute(startTime));
        millisecond1 = c1.getTimeInMillis();

        long millisecond2;
        c1.set(Calendar.HOUR_OF_DAY, parseHour(endTime));
        c1.set(Calendar.MINUTE, parseMinute(endTime));
        millisecond2 = c1.getTimeInMillis();

        return millisecond1 < millisecond2;
    }

    /**
     * Same walk as getNextEndTime, but for the window start: today's start if today is enabled and
     * the start is still ahead, otherwise the first enabled later day.
     */
    public static long getNextStartTime(int repeatDay, String startTime, String
            endTime) {
        boolean[] isEnabledInSchedule = analyzeRepeatDays(repeatDay);

        long _millisecond = 0;
        int j = 0;

        if (!isEnabledInSchedule[0]) {

            long now = System.currentTimeMillis();

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            int nowWeek = c.get(Calendar.DAY_OF_WEEK);

            if (isEnabledInSchedule[nowWeek]) {
                c.set(Calendar.HOUR_OF_DAY, parseHour(startTime));
                c.set(Calendar.MINUTE, parseMinute(startTime));
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                long startTimeMillis = c.getTimeInMillis();
                if (now < startTimeMillis) {
                    LogUtils.info(TAG, "[getNextStartTime2] " + Integer.toString(c.get(Calendar.MONTH) + 1) + "/" + Integer.toString(c.get(Calendar.DAY_OF_MONTH)) + " " + Integer.toString(c.get(Calendar.HOUR_OF_DAY)) + ":" + Integer.toString(c.get(Calendar.MINUTE)) + "(day of week : " + Integer.toString(c.get(Calendar.DAY_OF_WEEK) - 1) + ")");
                    return c.getTimeInMillis();
                }
            }
            do {
                nowWeek = nextDay(nowWeek);
                j++;
                if (isEnabledInSchedule[nowWeek]) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.DATE, j);
                    // c still holds today's date. With "22:00" to "06:00" and both today and
                    // tomorrow enabled, tomorrow's 22:00 is returned. Otherwise the result is
                    // 00:00 of the found day.
                    if (isStartBeforeEnd(startTime, endTime) || (j <= 1 && isEnabledInSchedule[c.get(Calendar.DAY_OF_WEEK)])) {
                        calendar.set(Calendar.HOUR_OF_DAY, parseHour(startTime));
                        calendar.set(Calendar.MINUTE, parseMinute(startTime));
                    } else {
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                    }
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    LogUtils.info(TAG, "[getNextStartTime4] " + Integer.toString(calendar.get(Calendar.MONTH) + 1) + "/" + Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + " " + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + Integer.toString(calendar.get(Calendar.MINUTE)) + "(day of week : " + Integer.toString(calendar.get(Calendar.DAY_OF_WEEK) - 1) + ")");
                    return calendar.getTimeInMillis();
                }

            } while (j <= 7);
            LogUtils.info(TAG, "[getNextStartTime3] " + Long.toString(_millisecond));
            return 0;
        }

        LogUtils.info(TAG, "[getNextStartTime1] " + Long.toString(_millisecond));
        return 0;
    }

    /**
     * Bits 0x1 to 0x20 map to Monday through Saturday and 0x40 to Sunday, stored at the Calendar
     * constants 1 to 7; 0x41 enables Monday and Sunday. Slot 0 is not a weekday and is true only
     * for a mask of 0.
     */
    private static boolean[] analyzeRepeatDays(int repeatdays) {
        LogUtils.info(TAG, "[repeatDayAnalysis] repeat day is " + repeatdays);
        boolean[] isEnabledInSchedule = new boolean[8];
        isEnabledInSchedule[Calendar.SUNDAY] = (repeatdays & 0x40) != 0;
        isEnabledInSchedule[Calendar.MONDAY] = (repeatdays & 0x1) != 0;
        isEnabledInSchedule[Calendar.TUESDAY] = (repeatdays & 0x2) != 0;
        isEnabledInSchedule[Calendar.WEDNESDAY] = (repeatdays & 0x4) != 0;
        isEnabledInSchedule[Calendar.THURSDAY] = (repeatdays & 0x8) != 0;
        isEnabledInSchedule[Calendar.FRIDAY] = (repeatdays & 0x10) != 0;
        isEnabledInSchedule[Calendar.SATURDAY] = (repeatdays & 0x20) != 0;
        isEnabledInSchedule[0] = (repeatdays == 0);
        return isEnabledInSchedule;
    }

    /**
     * A mask of 0 sets no weekday slot, so here it always yields false.
     */
    public static boolean isCurrentTimeInSchedule(int currentRepeatDay, String startTime, String endTime) {

        boolean result = false;

        int todayWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean[] isEnabledInSchedule = analyzeRepeatDays(currentRepeatDay);
        if (!isEnabledInSchedule[todayWeek]) {
            return false;
        }

        // Checked before parsing because new StringBuffer(null) throws a NullPointerException.
        if (startTime == null || endTime == null)
            return false;

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        int hour = parseHour(startTime);
        int minute = parseMinute(startTime);

        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        long millisecond1 = calendar.getTimeInMillis();
        LogUtils.info(TAG, "[isCurrentTimeInSchedule] start time : " + millisecond1);

        hour = parseHour(endTime);
        minute = parseMinute(endTime);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        long millisecond2 = calendar.getTimeInMillis();
        LogUtils.info(TAG, "[isCurrentTimeInSchedule] end time : " + millisecond2);

        Calendar current = Calendar.getInstance();
        long currentTime = current.getTimeInMillis();
        LogUtils.info(TAG, "[isCurrentTimeInSchedule] Current time : " + currentTime + ", " + Integer.toString(current.get(Calendar.MONTH) + 1) + "/" + Integer.toString(current.get(Calendar.DAY_OF_MONTH)) + " " + Integer.toString(current.get(Calendar.HOUR_OF_DAY)) + ":" + Integer.toString(current.get(Calendar.MINUTE)) + "(day of week : " + Integer.toString(current.get(Calendar.DAY_OF_WEEK) - 1) + ")");

        // A normal window includes both ends. For 22:00 to 06:00, a time is inside unless it falls
        // strictly between end and start: 23:00 and 05:00 are inside, 12:00 is not. When start
        // equals end this branch is taken, and every time counts as inside.
        if ((millisecond1 < millisecond2)) {
            result = (currentTime >= millisecond1) && (currentTime <= millisecond2);
        } else {
            result = !((currentTime < millisecond1) && (currentTime > millisecond2));
        }

        LogUtils.info(TAG, "[isCurrentTimeInSchedule] Current time is in Schedule: " + result);
        return result;
    }
}
