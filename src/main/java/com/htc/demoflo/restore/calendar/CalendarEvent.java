package com.htc.demoflo.restore.calendar;

/**
 * One demo event as parsed from XML. Numbers stay strings; CalendarRestorer parses them. The
 * visibility and transparency of the XML are not written to the calendar.
 */
public class CalendarEvent {
    String title;
    String description;
    String location;
    String startSecond;
    String startMinute;
    String startHour;
    String endSecond;
    String endMinute;
    String endHour;
    String startDayOffset;
    String endDayOffset;
    String allDay;
    String status;
    String alarm;

    public CalendarEvent(String title, String description, String location,
            String startSecond, String startMinute, String startHour,
            String endSecond, String endMinute, String endHour,
            String startDayOffset, String endDayOffset, String allDay,
            String status, String visibility, String transparency, String alarm) {
        this.title = title;
        this.description = description;
        this.location = location;
        this.startSecond = startSecond;
        this.startMinute = startMinute;
        this.startHour = startHour;
        this.endSecond = endSecond;
        this.endMinute = endMinute;
        this.endHour = endHour;
        this.startDayOffset = startDayOffset;
        this.endDayOffset = endDayOffset;
        this.allDay = allDay;
        this.status = status;
        this.alarm = alarm;
    }
}
