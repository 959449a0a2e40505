/*
 * Replaces the calendar events on the device with those from the bundled calendar XML.
 * restoreCalendar runs three steps in order: loadEvents parses the resource, run deletes every
 * event returned for the Events URI, and insertEvents writes each parsed event into calendar 1,
 * placed on today's date. Calling run alone only deletes.
 */
package com.htc.demoflo.restore.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.htc.demoflo.R;
import com.htc.demoflo.restore.BaseRestorer;
import com.htc.demoflo.util.LogUtils;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarRestorer extends BaseRestorer {

    /**
     * One day, 86,400,000 ms, used to move events by whole days.
     */
    private final long dayMillis = DateUtils.DAY_IN_MILLIS;
    private static final Uri eventsUri = CalendarContract.Events.CONTENT_URI.buildUpon().build();
    private List<CalendarEvent> events;

    public CalendarRestorer(Context context) {
        super(context);
    }

    /**
     * Expects loadEvents to have filled events first.
     */
    private void insertEvents() {
        LogUtils.info("DummyCalendar", "[insert]");
        ContentValues values = new ContentValues();
        Calendar calendar = Calendar.getInstance();
        String timeZone = TimeZone.getDefault().getID();
        Time startTime = new Time();
        Time endTime = new Time();
        // Today's date is read once, so every event is placed relative to the same day.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        if (!events.isEmpty())
            for (CalendarEvent event : events) {
                if (event != null) {
                    // One ContentValues is reused, so it is cleared to keep an earlier event's
                    // values out.
                    values.clear();
                    values.put(Events.CALENDAR_ID, 1);

                    values.put(Events.TITLE, event.title);
                    values.put(Events.DESCRIPTION, event.description);
                    values.put(Events.EVENT_LOCATION, event.location);

                    // Time and Calendar both count months from 0, so month passes straight
                    // through. For startSecond "0", startMinute "30", startHour "9",
                    // startDayOffset "2", DTSTART is today at 09:30:00 local time minus
                    // 172,800,000 ms, that is two days ago at 09:30.
                    startTime.set(Integer.parseInt(event.startSecond), Integer.parseInt(event.startMinute),
                            Integer.parseInt(event.startHour), day, month, year);
                    endTime.set(Integer.parseInt(event.endSecond), Integer.parseInt(event.endMinute),
                            Integer.parseInt(event.endHour), day, month, year);
                    // Day offsets move the event back from today by whole days
                    values.put(Events.DTSTART, startTime.toMillis(false) - dayMillis * Integer.parseInt(event.startDayOffset));
                    values.put(Events.DTEND, endTime.toMillis(false) - dayMillis * Integer.parseInt(event.endDayOffset));

                    values.put(Events.EVENT_TIMEZONE, timeZone);

                    values.put(Events.ALL_DAY, event.allDay);
                    values.put(Events.STATUS, event.status);

                    values.put(Events.HAS_ALARM, event.alarm);

                    contentResolver.insert(eventsUri, values);
                }
            }
    }

    private void loadEvents() {
        if (resources != null) {
            CalendarParser parser = new CalendarParser();
            events = parser.parse(resources.getXml(R.xml.calendar));
        }
    }

    @Override
    public void run() {
        LogUtils.info("DummyCalendar", "[delete]");
        Cursor cursor = contentResolver.query(eventsUri, new String[]{BaseColumns._ID}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 is _ID, the only column in the projection; each event is deleted by
                    // its own URI.
                    Uri deleteUri = ContentUris.withAppendedId(eventsUri, cursor.getInt(0));
                    contentResolver.delete(deleteUri, null, null);
                } while (cursor.moveToNext());
            }
            // The cursor is closed only after every row has been visited.
            cursor.close();
        }
    }

    /**
     * Events are inserted after the delete step, so the new events are not removed along with the
     * old ones.
     */
    public void restoreCalendar() {
        loadEvents();
        run();
        insertEvents();
    }
}
