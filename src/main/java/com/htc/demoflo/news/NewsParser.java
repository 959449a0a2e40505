/*
 * Turns XML pull events into NewsItem objects. An opening tag sets the current name, the text that
 * follows goes to the field for that name, and each closing Item builds a NewsItem from all the
 * fields. The returned list is the same instance on every call and is cleared when the next call
 * starts.
 */
package com.htc.demoflo.news;

import android.text.TextUtils;

import com.htc.demoflo.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Field values persist across Items and across calls, so a missing tag inherits the previous
 * Item's value.
 */
public class NewsParser {

    /**
     * The list that parse returns; an earlier result is emptied by the next call.
     */
    List<NewsItem> items = new ArrayList<NewsItem>();
    private String postId = null;
    private String posterId = null;
    private String posterName = null;
    private String hour = null;
    private String minute = null;
    private String dayOffset = null;
    private String avatar = null;
    private String image = null;
    private String title = null;
    private String imageFile = null;
    private String avatarFile = null;
    private String height = null, width = null;
    private String body = null;

    /**
     * Reads from the current event to END_DOCUMENT; any exception is logged and the items built so
     * far are returned.
     */
    public List<NewsItem> parse(XmlPullParser parser) {
        if (!items.isEmpty()) {
            items.clear();
        }

        try {
            int eventType = parser.getEventType();
            String tagName = null;
            String eventName = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    eventName = parser.getName();
                    break;
                case XmlPullParser.TEXT:
                    tagName = parser.getText();

                    // Text under names not listed here, and whitespace after a closing tag, where
                    // eventName is null, is ignored. As an example, Body text "a\nb" is stored as
                    // <p>a<br />b</p>.
                    if (TextUtils.equals(eventName,"Hour")) {
                        hour = tagName;
                    } else if (TextUtils.equals(eventName,"Minute")) {
                        minute = tagName;
                    } else if (TextUtils.equals(eventName,"DayOffset")) {
                        dayOffset = tagName;
                    } else if (TextUtils.equals(eventName,"PostId")) {
                        postId = tagName;
                    } else if (TextUtils.equals(eventName,"PosterId")) {
                        posterId = tagName;
                    } else if (TextUtils.equals(eventName,"PosterName")) {
                        posterName = tagName;
                    } else if (TextUtils.equals(eventName,"Avatar")) {
                        avatar = tagName;
                    } else if (TextUtils.equals(eventName,"Image")) {
                        image = tagName;
                    } else if (TextUtils.equals(eventName,"Title")) {
                        title = tagName;
                    } else if (TextUtils.equals(eventName,"ImageFile")) {
                        imageFile = tagName;
                    } else if (TextUtils.equals(eventName, "AvatarFile")) {
                        avatarFile = tagName;
                    } else if (TextUtils.equals(eventName, "Width")) {
                        width = tagName;
                    } else if (TextUtils.equals(eventName, "Height")) {
                        height = tagName;
                    } else if (TextUtils.equals(eventName, "Body")) {
                        // Wrap the body as HTML, turning line breaks into <br />
                        body = "<p>" + tagName.replace("\n", "<br />") + "</p>";
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();

                    // The NewsItem constructor throws on a missing Image or Avatar or on a
                    // non-numeric time part. That ends the whole parse through the catch below,
                    // dropping this Item and every later one.
                    if (TextUtils.equals(tagName, "Item")) {
                        NewsItem item = new NewsItem(postId, posterId, posterName, image, hour,
                                minute, dayOffset, avatar, title, imageFile, avatarFile, width, height, body);
                        items.add(item);
                    }
                    // Clearing eventName after each closing tag keeps the whitespace between tags
                    // from overwriting the field just filled.
                    tagName = null;
                    eventName = null;

                    break;
                }
                // Errors from next, such as malformed XML, also end up in the catch.
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtils.warnWithThrowable("NewsParser", "[parse]", e);
        }

        return items;
    }
}
