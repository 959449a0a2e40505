/*
 * Holds one call entry as raw strings and converts them when asked: getCallTimeMillis builds an
 * epoch time relative to now, and getDurationSeconds turns minutes into seconds.
 */
package com.htc.demoflo.dummy;

import java.util.Calendar;

public class CallRecord {
    private String number;
    private String hours;
    private String minutes;
    private String durationMinutes;
    private String callType;
    private String dayOffset;

    public CallRecord(String number, String hours, String minutes, String durationMinutes, String callType, String dayOffset) {
        this.number = number;
        this.hours = hours;
        this.minutes = minutes;
        this.durationMinutes = durationMinutes;
        this.callType = callType;
        this.dayOffset = dayOffset;
    }

    public String getNumber() {
        return number;
    }

    public String getCallType() {
        return callType;
    }

    /**
     * Starts from the current moment, shifts it by dayOffset days, then overrides hour and minute,
     * so seconds and milliseconds stay those of now. For dayOffset "-1", hours "14", minutes "30"
     * the result is yesterday at 14:30. A null or non-numeric field throws NumberFormatException.
     */
    public long getCallTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(dayOffset));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minutes));
        return calendar.getTime().getTime();
    }

    /**
     * For durationMinutes "5" this returns 300.
     */
    public int getDurationSeconds() {
        return Integer.parseInt(durationMinutes) * 60;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("Number: ").append(number)
                .append(", Time: ").append(hours).append(":").append(minutes)
                .append(", Duration: ").append(durationMinutes)
                .append(", Call type: ").append(callType)
                .append(", Day offset: ").append(dayOffset);
        return result.toString();
    }
}
