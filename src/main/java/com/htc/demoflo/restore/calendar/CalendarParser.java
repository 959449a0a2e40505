/*
 * Turns an XML stream of Item elements into CalendarEvent objects in one pass of the XmlPullParser
 * event loop. Text inside each recognised child tag is stored in the field of that name, and each
 * Item end tag passes all sixteen fields to the CalendarEvent constructor. The fields are not
 * reset between Items, so an Item missing a tag takes the value from the previous one. All values
 * stay strings; CalendarRestorer parses the numeric ones later.
 */
package com.htc.demoflo.restore.calendar;

import android.text.TextUtils;

import com.htc.demoflo.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CalendarParser {
    /**
     * Same list returned by every parse call and cleared at its start.
     */
    private List<CalendarEvent> events;
    private String title;
    private String description;
    private String location;
    private String startSecond;
    private String startMinute;
    private String startHour;
    private String endSecond;
    private String endMinute;
    private String endHour;
    private String startDayOffset;
    private String endDayOffset;
    private String allDay;
    private String status;
    private String visibility;
    private String transparency;
    private String alarm;

    public CalendarParser() {
        events = new ArrayList<>();
        title = null;
        description = null;
        location = null;
        startSecond = null;
        startMinute = null;
        startHour = null;
        endSecond = null;
        endMinute = null;
        endHour = null;
        startDayOffset = null;
        endDayOffset = null;
        allDay = null;
        status = null;
        visibility = null;
        transparency = null;
        alarm = null;
    }

    /**
     * For an Item holding Title "A" and StartHour "9", one event is added with title "A" and
     * startHour "9"; its other fields are null, or the values left by an earlier Item.
     */
    public List<CalendarEvent> parse(XmlPullParser parser) {
        // Clearing instead of allocating keeps the returned reference the same from call to call.
        if (!events.isEmpty()) events.clear();
        try {
            int eventType = parser.getEventType();
            String currentTagName = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    currentTagName = parser.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (TextUtils.equals(parser.getName(), "Item")) {
                        // Every argument is a String, so order matters: the time parts go second,
                        // minute, hour, matching how CalendarRestorer reads them.
                        CalendarEvent event = new CalendarEvent(title, description, location,
                                startSecond, startMinute, startHour,
                                endSecond, endMinute, endHour,
                                startDayOffset, endDayOffset, allDay,
                                status, visibility, transparency, alarm);
                        events.add(event);
                    }
                    // With no current tag, whitespace text after a closing tag matches no branch
                    // and cannot overwrite the field just read.
                    currentTagName = null;

                } else if (eventType == XmlPullParser.TEXT) {
                    String text = parser.getText();
                    // Tag names are compared case-sensitively, and text directly inside Item
                    // itself matches no branch.
                    if (TextUtils.equals(currentTagName, "Title")) {
                        title = text;
                    } else if (TextUtils.equals(currentTagName, "Desc")) {
                        description = text;
                    } else if (TextUtils.equals(currentTagName, "Location")) {
                        location = text;
                    } else if (TextUtils.equals(currentTagName, "StartSecond")) {
                        startSecond = text;
                    } else if (TextUtils.equals(currentTagName, "StartMinute")) {
                        startMinute = text;
                    } else if (TextUtils.equals(currentTagName, "StartHour")) {
                        startHour = text;
                    } else if (TextUtils.equals(currentTagName, "EndSecond")) {
                        endSecond = text;
                    } else if (TextUtils.equals(currentTagName, "EndMinute")) {
                        endMinute = text;
                    } else if (TextUtils.equals(currentTagName, "EndHour")) {
                        endHour = text;
                    } else if (TextUtils.equals(currentTagName, "StartDayOffset")) {
                        startDayOffset = text;
                    } else if (TextUtils.equals(currentTagName, "EndDayOffset")) {
                        endDayOffset = text;
                    } else if (TextUtils.equals(currentTagName, "AllDay")) {
                        allDay = text;
                    } else if (TextUtils.equals(currentTagName, "Status")) {
                        status = text;
                    } else if (TextUtils.equals(currentTagName, "Visibility")) {
                        visibility = text;
                    } else if (TextUtils.equals(currentTagName, "Transparency")) {
                        transparency = text;
                    } else if (TextUtils.equals(currentTagName, "Alarm")) {
                        alarm = text;
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // The events built before the exception are still returned.
            LogUtils.warnWithThrowable("CalendarParser", "[parse]", e);
        }
        return events;
    }
}
