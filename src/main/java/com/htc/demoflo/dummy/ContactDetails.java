/*
 * Holds one contact's fields, set once in the constructor and read back through getters; no
 * setters exist, so every value stays fixed after construction. The only derived values are
 * starred, parsed from the favorite string, and the display name, which is built anew on each
 * call. All other fields, including any null, are stored exactly as passed.
 */
package com.htc.demoflo.dummy;

/**
 * One demo contact as parsed from XML. Favorite is parsed here, so a missing or non-numeric value
 * throws NumberFormatException.
 */
public class ContactDetails {
    private String firstName;
    private String lastName;
    private String mobile;
    private String workPhone;
    private String workEmail;
    private String workStreet;
    private String workCity;
    private String workRegion;
    private String workPostcode;
    private String workCountry;
    private String homeStreet;
    private String homeCity;
    private String homeRegion;
    private String homePostcode;
    private String homeCountry;
    private String birthday;
    private String groups;
    /**
     * Parsed from the favorite argument: "1" gives 1 and "0" gives 0. Any other integer string
     * such as "2" or "-1" is accepted too, because no range check is made.
     */
    private int starred;
    private String photoName;

    /**
     * Takes nineteen strings in a fixed order: the two name parts, mobile, work phone and email,
     * the five work address parts, the five home address parts, birthday, groups, favorite and
     * photo name. Two swapped string arguments still compile, so callers must keep this order.
     */
    public ContactDetails(String firstName, String lastName, String mobile, String workPhone,
            String workEmail, String workStreet, String workCity, String workRegion,
            String workPostcode, String workCountry, String homeStreet, String homeCity,
            String homeRegion, String homePostcode, String homeCountry, String birthday,
            String groups, String favorite, String photoName) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.mobile = mobile;
        this.workPhone = workPhone;
        this.workEmail = workEmail;
        this.workStreet = workStreet;
        this.workCity = workCity;
        this.workRegion = workRegion;
        this.workPostcode = workPostcode;
        this.workCountry = workCountry;
        this.homeStreet = homeStreet;
        this.homeCity = homeCity;
        this.homeRegion = homeRegion;
        this.homePostcode = homePostcode;
        this.homeCountry = homeCountry;
        this.birthday = birthday;
        this.groups = groups;
        // parseInt does not trim, so a value with spaces such as " 1" also throws.
        this.starred = Integer.parseInt(favorite);
        this.photoName = photoName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * The same text as the name row, e.g. "Ann Lee", or the one name part there is.
     */
    public String getDisplayName() {
        // Both parts are checked for null only: ("Ann", null) gives "Ann", (null, "Lee") gives
        // "Lee", and (null, null) gives null. An empty part is not skipped, so its separating
        // space stays in the result.
        return firstName == null ? lastName : lastName == null ? firstName : firstName + " " + lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public String getWorkEmail() {
        return workEmail;
    }

    public String getWorkStreet() {
        return workStreet;
    }

    public String getWorkCity() {
        return workCity;
    }

    public String getWorkRegion() {
        return workRegion;
    }

    public String getWorkPostcode() {
        return workPostcode;
    }

    public String getWorkCountry() {
        return workCountry;
    }

    public String getHomeStreet() {
        return homeStreet;
    }

    public String getHomeCity() {
        return homeCity;
    }

    public String getHomeRegion() {
        return homeRegion;
    }

    public String getHomePostcode() {
        return homePostcode;
    }

    public String getHomeCountry() {
        return homeCountry;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGroups() {
        return groups;
    }

    public int getStarred() {
        return starred;
    }

    public String getPhotoName() {
        return photoName;
    }
}
