/*
 * Turns a stream of XML pull events into a list of MealTime entries. parse moves the parser
 * forward one event at a time. An opening tag remembers its name, the text that follows is stored
 * in the string field for that name, and a closing Item tag copies every field into a new MealTime
 * and then nulls them. Values are kept as raw strings, with no trimming or number parsing. Results
 * live in one list that each call clears and refills, so a list returned earlier is emptied by the
 * next call.
 */
package com.htc.demoflo.mealtime;

import android.text.TextUtils;

import com.htc.demoflo.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds MealTime entries from an XML item list. Tag values live in fields that each closing Item
 * clears, so an Item that lacks a tag, or has it empty, leaves that value null.
 */
public class MealTimeParser {
    /**
     * The list that every parse call returns; it is the same instance each time, so a caller
     * holding a returned list sees it cleared and refilled when parse runs again.
     */
    List<MealTime> items = new ArrayList<MealTime>();
    /**
     * One holder per recognised tag name, written by TEXT events and read together at the closing
     * Item; a tag repeated inside one Item keeps only its last text.
     */
    private String image = null;
    private String imageFile = null;
    private String avatarFile = null;
    private String avatar = null;
    private String hour = null;
    private String minute = null;
    private String dayOffset = null;
    private String streamPostId = null;
    private String id = null;
    private String streamAccountName = null;
    private String streamAccountType = null;
    private String streamPoster = null;
    private String streamPosterNameStr = null;
    private String streamTitleStr = null;
    private String streamBodyStr = null;
    private String streamOwnerUidInt = null;
    private String streamBundleId = null;
    private String streamBundleOrder = null;
    private String bundleId = null;
    private String bundleTitle = null;
    private String venueFullAddress = null;
    private String venueCategories = null;
    private String venuePhone = null;
    private String venueOpenLunchTime = null;
    private String venueOpenDinnerTime = null;
    private String venueRating = null;
    private String venueLongitude = null;
    private String venueLatitude = null;

    public MealTimeParser(){}

    /**
     * Reads from the parser's current event until END_DOCUMENT and returns the entries in document
     * order. It never throws: any parsing or I/O exception is logged and the entries finished so
     * far are returned, so a failure midway yields a shorter list rather than an error.
     */
    public List<MealTime> parse(XmlPullParser parser) {
        
        // Drops entries from an earlier call before reading; on a fresh instance the list is
        // already empty and nothing happens.
        if (!items.isEmpty()) {
            items.clear();
        }

        try {
            // Starts with the current event instead of calling next first, so nothing is lost
            // whether the parser is still at START_DOCUMENT or already on a tag.
            int eventType = parser.getEventType();
            String eventName = null;
            String tagName = null;

            // Each closing "Item" tag emits one entry and clears the values for the next
            while (eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only the name of the most recent opening tag is kept, and it decides
                        // which field the next text event fills.
                        eventName = parser.getName();                        
                        break;
                        
                    // An empty element produces no TEXT event, so its field stays null rather than
                    // becoming "".
                    case XmlPullParser.TEXT:
                        // tagName holds the element text here, and the closing tag name in the
                        // END_TAG branch.
                        tagName = parser.getText();                       

                        // Example: <Hour>7</Hour> gives START_TAG with eventName "Hour", then TEXT
                        // "7" stored in hour, then END_TAG nulls eventName. Text under any name
                        // not listed below, including Item itself, is ignored, and
                        // TextUtils.equals with a null eventName matches nothing.
                        if (TextUtils.equals(eventName, "Hour")) {
                            hour = tagName;
                        } else if (TextUtils.equals(eventName, "Minute")) {
                            minute = tagName;
                        } else if (TextUtils.equals(eventName, "DayOffset")) {
                            dayOffset = tagName;
                        } else if (TextUtils.equals(eventName, "StreamPostId")) {
                            streamPostId = tagName;
                        } else if (TextUtils.equals(eventName, "Id")) {
                            id = tagName; 
                        } else if (TextUtils.equals(eventName, "StreamAccountName")) {
                            streamAccountName = tagName;
                        } else if (TextUtils.equals(eventName, "StreamAccountType")) {
                            streamAccountType = tagName;
                        } else if (TextUtils.equals(eventName, "StreamPoster")) {
                            streamPoster = tagName;
                        } else if (TextUtils.equals(eventName, "StreamPosterNameStr")) {
                            streamPosterNameStr = tagName;
                        } else if (TextUtils.equals(eventName, "StreamTitleStr")) {
                            streamTitleStr = tagName;
                        } else if (TextUtils.equals(eventName, "StreamBodyStr")) {
                            streamBodyStr = tagName;
                        } else if (TextUtils.equals(eventName, "StreamOwnerUidInt")) {
                            streamOwnerUidInt = tagName;
                        } else if (TextUtils.equals(eventName, "StreamBundleId")) {
                            streamBundleId = tagName;
                        } else if (TextUtils.equals(eventName, "StreamBundleOrder")) {
                            streamBundleOrder = tagName;
                        } else if (TextUtils.equals(eventName, "BundleId")) {
                            bundleId = tagName;
                        } else if (TextUtils.equals(eventName, "BundleTitle")) {
                            bundleTitle = tagName;
                        } else if (TextUtils.equals(eventName, "Image")) {
                            image = tagName;
                        } else if (TextUtils.equals(eventName, "ImageFile")) {
                            imageFile = tagName;                            
                        } else if (TextUtils.equals(eventName, "Avatar")) {
                            avatar = tagName; 
                        } else if (TextUtils.equals(eventName, "AvatarFile")) {
                            avatarFile = tagName;
                        } else if (TextUtils.equals(eventName, "extra_venue_full_address")) {
                            venueFullAddress = tagName;
                        } else if (TextUtils.equals(eventName, "extra_venue_categories")) {
                            venueCategories = tagName;
                        } else if (TextUtils.equals(eventName, "extra_venue_phone")) {
                            venuePhone = tagName;
                        } else if (TextUtils.equals(eventName, "extra_venue_open_lunch_time")) {
                            venueOpenLunchTime = tagName;
                        } else if (TextUtils.equals(eventName, "extra_venue_open_dinner_time")) {
                            venueOpenDinnerTime = tagName;
                        } else if (TextUtils.equals(eventName, "extra_venue_rating")) {
                            venueRating = tagName;
                        } else if (TextUtils.equals(eventName, "extra_venue_longitude")) {
                            venueLongitude = tagName;
                        } else if (TextUtils.equals(eventName, "extra_venue_latitude")) {
                            venueLatitude = tagName;
                        }
                        break;
                        
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        // Only the closing Item produces an entry; closing field tags skip this
                        // block and only reach the name reset below.
                        if (TextUtils.equals(tagName, "Item")) {
                            // Takes a snapshot of the current field values; all are reset
                            // afterwards, so the next Item starts empty.
                            MealTime item = new MealTime(streamPostId,
                                    id,
                                    streamAccountName,
                                    streamAccountType,
                                    hour,
                                    minute,
                                    dayOffset,
                                    streamPoster,
                                    streamPosterNameStr,
                                    streamTitleStr,
                                    streamBodyStr,
                                    streamOwnerUidInt,
                                    streamBundleId,
                                    streamBundleOrder,
                                    bundleId,
                                    bundleTitle,
                                    image,
                                    imageFile,
                                    avatar,
                                    avatarFile, 
                                    venueFullAddress, 
                                    venueCategories,
                                    venuePhone, 
                                    venueOpenLunchTime, 
                                    venueOpenDinnerTime, 
                                    venueRating, 
                                    venueLongitude,
                                    venueLatitude);
                            // Entries are appended as each Item closes, so list order matches
                            // document order.
                            items.add(item);
                            image = imageFile = avatarFile = avatar = hour = minute = dayOffset
                                    = streamPostId = id = streamAccountName = streamAccountType
                                    = streamPoster = streamPosterNameStr = streamTitleStr = streamBodyStr
                                    = streamOwnerUidInt = streamBundleId = streamBundleOrder = bundleId
                                    = bundleTitle = venueFullAddress = venueCategories = venuePhone
                                    = venueOpenLunchTime = venueOpenDinnerTime = venueRating
                                    = venueLongitude = venueLatitude = null;
                        } 
                        // Clearing the names after every closing tag keeps the whitespace text
                        // between </Hour> and <Minute> from being stored into hour over its real
                        // value.
                        tagName = null;
                        eventName = null;
                        break;
                }
                
                // Advances to the next event; an exception thrown here, such as on malformed XML,
                // ends the loop through the catch below.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Catches everything. Fields of an unfinished Item are left set instead of being
            // reset.
            LogUtils.warnWithThrowable("MealTimeParser", "[parse]", e);
        } 
        
        // Returns the field itself, not a copy.
        return items;
    }
}
