/*
 * Converts a pull-parser stream of Item elements into WeiboPost objects. It remembers the latest
 * start tag and stores each text node whose tag it recognises in a field. On every closing Item
 * tag it builds a post from the current field values. The fields are never reset, so an Item
 * missing a child reuses the previous item's value, or null for the first Item. Any exception
 * stops parsing and returns the posts collected so far.
 */
package com.htc.demoflo.weibo;

import android.text.TextUtils;

import com.htc.demoflo.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class WeiboXmlParser {

    /**
     * The same list instance is returned by every parse call and cleared at the start of the next
     * call.
     */
    List<WeiboPost> posts = new ArrayList<WeiboPost>();

    private String postId = null;
    private String posterId = null;
    private String posterName = null;
    private String hour = null;
    private String minute = null;
    private String dayOffset = null;
    private String imageUrl = null;
    private String title = null;
    private String imageFile = null;
    private String useBigImage = null;

    public List<WeiboPost> parse(XmlPullParser parser) {
        if (!posts.isEmpty()) {
            posts.clear();
        }

        try {
            String tag = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    String endTag = parser.getName();
                    if (TextUtils.equals(endTag, "Item")) {

                        // A missing or non-numeric Hour, Minute or DayOffset makes this
                        // constructor throw; the catch below then ends parsing.
                        WeiboPost post = new WeiboPost(postId, posterId,
                                posterName, imageUrl, hour, minute, dayOffset,
                                title, imageFile, useBigImage);
                        posts.add(post);
                    }
                    // Clearing the tag on every end tag keeps whitespace between elements from
                    // overwriting the field that was just read.
                    tag = null;
                } else if (eventType == XmlPullParser.TEXT) {
                    // If one element's text arrives as several TEXT events, each overwrites the
                    // field, so only the last piece is kept.
                    String nodeValue = parser.getText();
                    if (TextUtils.equals(tag, "Hour")) {
                        hour = nodeValue;
                    } else if (TextUtils.equals(tag, "Minute")) {
                        minute = nodeValue;
                    } else if (TextUtils.equals(tag, "DayOffset")) {
                        dayOffset = nodeValue;
                    } else if (TextUtils.equals(tag, "PostId")) {
                        postId = nodeValue;
                    } else if (TextUtils.equals(tag, "PosterId")) {
                        posterId = nodeValue;
                    } else if (TextUtils.equals(tag, "PosterName")) {
                        posterName = nodeValue;
                    } else if (TextUtils.equals(tag, "Image")) {
                        imageUrl = nodeValue;
                    } else if (TextUtils.equals(tag, "Title")) {
                        title = nodeValue;
                    } else if (TextUtils.equals(tag, "ImageFile")) {
                        imageFile = nodeValue;
                    } else if (TextUtils.equals(tag, "UseBigImage")) {
                        useBigImage = nodeValue;
                    }
                }
                // Advances to the next event until END_DOCUMENT ends the loop.
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtils.warnWithThrowable(
                    "WeiboParser", "[parse]", e);
        }
        return posts;
    }
}
