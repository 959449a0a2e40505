/*
 * Reads an XML stream of Item elements with the XmlPullParser event loop, storing the text of each
 * recognised child tag in the field of that name. On each Item end tag it builds a ContactDetails
 * from the fields, appends it to the contacts list and sets every field back to null. Text is
 * captured only while a start tag has set the current tag name, and every end tag clears it. The
 * same list instance is returned on every call and is cleared when parse starts again.
 */
package com.htc.demoflo.dummy;

import android.text.TextUtils;

import com.htc.demoflo.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ContactsParser {
    /**
     * Fields are reset after each contact is built, so a tag absent from an Item leaves that value
     * null, e.g. a contact without Picture gets no picture.
     */
    private String firstName;
    private String lastName;
    private String mobilePhone;
    private String workPhone;
    private String email;
    private String workStreet;
    private String workCity;
    private String workRegion;
    private String workPostCode;
    private String workCountry;
    private String homeStreet;
    private String homeCity;
    private String homeRegion;
    private String homePostCode;
    private String homeCountry;
    private String birthday;
    private String group;
    private String favorite;
    private String picture;
    /**
     * Result list shared across calls: a caller holding the list from an earlier parse sees it
     * emptied by the next one on this instance.
     */
    private List<ContactDetails> contacts;

    public ContactsParser() {
        contacts = new ArrayList<>();
        firstName = null;
        lastName = null;
        mobilePhone = null;
        workPhone = null;
        email = null;
        workStreet = null;
        workCity = null;
        workCountry = null;
        workRegion = null;
        workPostCode = null;
        homeStreet = null;
        homeCity = null;
        homeCountry = null;
        homeRegion = null;
        homePostCode = null;
        birthday = null;
        group = null;
        favorite = null;
        picture = null;
    }

    /**
     * Returns contacts in document order, or an empty list if there is no Item. Unlisted tags are
     * ignored; a recognised tag outside any Item still sets its field, which then goes into the
     * next contact built, or is dropped if no Item follows.
     */
    public List<ContactDetails> parse(XmlPullParser parser) {
        // Clearing instead of allocating keeps the returned reference the same from call to call.
        if (!contacts.isEmpty()) contacts.clear();
        try {
            int eventType = parser.getEventType();
            String currentTagName = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    currentTagName = parser.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (TextUtils.equals(parser.getName(), "Item")) {
                        // Every argument is a String, so the order has to match the ContactDetails
                        // constructor exactly; a swap would still compile.
                        ContactDetails contact = new ContactDetails(firstName, lastName,
                                mobilePhone, workPhone, email, workStreet, workCity, workRegion,
                                workPostCode, workCountry, homeStreet, homeCity, homeRegion,
                                homePostCode, homeCountry, birthday, group, favorite, picture);
                        contacts.add(contact);
                        // A field added to this class must be added to this chain and to the
                        // constructor call above, or its value carries into the next contact.
                        firstName = lastName = mobilePhone = workPhone = email = workStreet = workCity
                                = workRegion = workPostCode = workCountry = homeStreet = homeCity
                                = homeRegion = homePostCode = homeCountry = birthday = group = favorite
                                = picture = null;
                    }
                    // With no current tag, whitespace text after a closing tag matches no branch
                    // and cannot overwrite the field just read.
                    currentTagName = null;
                } else if (eventType == XmlPullParser.TEXT) {
                    // Text is matched against the most recently opened tag, compared
                    // case-sensitively, so "firstname" would be ignored.
                    String text = parser.getText();
                    if (TextUtils.equals(currentTagName, "FirstName")) {
                        firstName = text;
                    } else if (TextUtils.equals(currentTagName, "LastName")) {
                        lastName = text;
                    } else if (TextUtils.equals(currentTagName, "MobilePhone")) {
                        mobilePhone = text;
                    } else if (TextUtils.equals(currentTagName, "WorkPhone")) {
                        workPhone = text;
                    } else if (TextUtils.equals(currentTagName, "Email")) {
                        email = text;
                    } else if (TextUtils.equals(currentTagName, "WorkStreet")) {
                        workStreet = text;
                    } else if (TextUtils.equals(currentTagName, "WorkCity")) {
                        workCity = text;
                    } else if (TextUtils.equals(currentTagName, "WorkCountry")) {
                        workCountry = text;
                    } else if (TextUtils.equals(currentTagName, "WorkRegion")) {
                        workRegion = text;
                    } else if (TextUtils.equals(currentTagName, "WorkPostCode")) {
                        workPostCode = text;
                    } else if (TextUtils.equals(currentTagName, "HomeStreet")) {
                        homeStreet = text;
                    } else if (TextUtils.equals(currentTagName, "HomeCity")) {
                        homeCity = text;
                    } else if (TextUtils.equals(currentTagName, "HomeCountry")) {
                        homeCountry = text;
                    } else if (TextUtils.equals(currentTagName, "HomeRegion")) {
                        homeRegion = text;
                    } else if (TextUtils.equals(currentTagName, "HomePostCode")) {
                        homePostCode = text;
                    } else if (TextUtils.equals(currentTagName, "Birthday")) {
                        birthday = text;
                    } else if (TextUtils.equals(currentTagName, "Group")) {
                        group = text;
                    } else if (TextUtils.equals(currentTagName, "Favorite")) {
                        favorite = text;
                    } else if (TextUtils.equals(currentTagName, "Picture")) {
                        picture = text;
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // The list built so far is still returned; fields of an Item left unfinished are not
            // reset and carry into the next parse on this instance.
            LogUtils.warnWithThrowable("ContactsParser", "[parse]", e);
        }
        return contacts;
    }
}
