/*
 * Turns an XML pull stream of Item elements into FacebookPost objects. A START_TAG records the
 * element name, the TEXT that follows is stored in the field matching that name, and each closing
 * Item builds a post from the current field values.
 */
package com.htc.demoflo.facebook;

import android.text.TextUtils;

import com.htc.demoflo.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FacebookParser {
    /**
     * Reused across calls: parsePosts clears it and returns this same list object.
     */
    List<FacebookPost> posts;
    
    /**
     * The per-item fields are not reset after each Item, so an Item that lacks a tag inherits the
     * previous Item's value; before the first value they are null.
     */
    private String postId;
    private String posterId;
    private String posterName;
    private String hour;
    private String minute;
    private String dayOffset;
    private String image;
    private String title;
    private String imageFile;
    private String useBigImage;

    public FacebookParser() {
        posts = new ArrayList<FacebookPost>();
        postId = null;
        posterId = null;
        posterName = null;
        hour = null;
        minute = null;
        dayOffset = null;
        image = null;
        title = null;
        imageFile = null;
        useBigImage = null;
    }

    public List<FacebookPost> parsePosts(XmlPullParser xpp) {
        if (!posts.isEmpty()) {
            posts.clear();
        }
        try {
            int  eventType = xpp.getEventType();
            String type = null;
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    type = xpp.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (TextUtils.equals(xpp.getName(), "Item")) {
                        FacebookPost post;
                        // A non-numeric or missing Hour, Minute or DayOffset, or a missing Image,
                        // makes the constructor throw. That jumps to the catch and ends parsing,
                        // so only the Items already finished are returned.
                        post = new FacebookPost(postId, posterId, posterName, image, hour, minute, dayOffset, title, imageFile, useBigImage);
                        posts.add(post);
                    }
                    // Clearing type on every end tag keeps the whitespace between elements from
                    // overwriting a field.
                    type = null;
                } else if (eventType == XmlPullParser.TEXT) {
                    // Text is kept only when the current element has one of these names, and the
                    // match is case-sensitive.
                    String value = xpp.getText();
                    if (TextUtils.equals(type, "Hour")) {
                        hour = value;
                    } else if (TextUtils.equals(type, "Minute")) {
                        minute = value;
                    } else if (TextUtils.equals(type, "DayOffset")) {
                        dayOffset = value;
                    } else if (TextUtils.equals(type, "PostId")) {
                        postId = value;
                    } else if (TextUtils.equals(type, "PosterId")) {
                        posterId = value;
                    } else if (TextUtils.equals(type, "PosterName")) {
                        posterName = value;
                    } else if (TextUtils.equals(type, "Image")) {
                        image = value;
                    } else if (TextUtils.equals(type, "Title")) {
                        title = value;
                    } else if (TextUtils.equals(type, "ImageFile")) {
                        imageFile = value;
                    } else if (TextUtils.equals(type, "UseBigImage")) {
                        useBigImage = value;
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, and the caller receives the partial list.
            LogUtils.warnWithThrowable("FacebookParser", "[parse]", e);
        }

        return posts;
    }
}
