/*
 * Walks an XmlPullParser stream once, storing the text of known child tags in fields and adding a
 * CallRecord to the list each time an Item end tag closes. The returned list is this parser's own
 * field, cleared at the start of every parse call, so a list from an earlier call is emptied by
 * the next one.
 */
package com.htc.demoflo.dummy;

import android.text.TextUtils;

import com.htc.demoflo.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CallsParser {
    private List<CallRecord> records;
    /**
     * These fields are static and never reset, so an Item that lacks a tag takes that value from
     * the previous Item, even one parsed by another CallsParser instance.
     */
    private static String number = null;
    private static String hours = null;
    private static String minutes = null;
    private static String durationMinutes = null;
    private static String callType = null;
    private static String dateOffset = null;

    public CallsParser() {
        records = new ArrayList<>();
    }

    public List<CallRecord> parse(XmlPullParser parser) {
        if (!records.isEmpty())
            records.clear();
        try {
            int eventType = parser.getEventType();
            String currentTagName = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    currentTagName = parser.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (TextUtils.equals(parser.getName(), "Item")) {
                        CallRecord callRecord = new CallRecord(number, hours, minutes, durationMinutes, callType, dateOffset);
                        records.add(callRecord);
                    }
                    // With no current tag, whitespace text between elements matches no branch and
                    // cannot overwrite the field just read.
                    currentTagName = null;
                } else if (eventType == XmlPullParser.TEXT) {
                    String text = parser.getText();
                    if (TextUtils.equals(currentTagName, "Number")) {
                        number = text;
                    } else if (TextUtils.equals(currentTagName, "Hours")) {
                        hours = text;
                    } else if (TextUtils.equals(currentTagName, "Minutes")) {
                        minutes = text;
                    } else if (TextUtils.equals(currentTagName, "DurationMinutes")) {
                        durationMinutes = text;
                    } else if (TextUtils.equals(currentTagName, "CallType")) {
                        callType = text;
                    } else if (TextUtils.equals(currentTagName, "DateOffset")) {
                        dateOffset = text;
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtils.warnWithThrowable("CallsParser", "[parse]", e);
        }
        return records;
    }
}
