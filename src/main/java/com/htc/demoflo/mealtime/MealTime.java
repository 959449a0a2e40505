package com.htc.demoflo.mealtime;

/**
 * One meal-time post as parsed from XML. Hour, minute, day offset and bundle order are parsed
 * here, so a missing or non-numeric value throws NumberFormatException, and a null image or avatar
 * throws NullPointerException at hashCode. Venue values stay strings for the extra JSON.
 */
public class MealTime {
    String postId;
    String accountName;
    String accountType;
    int hour;
    int minute;
    int dayOffset;
    String poster;
    String posterName;
    String title;
    String body;
    String bundleId;
    int bundleOrder;
    String bundleTitle;
    String imageUrl;
    long imageHash;
    String imageFile;
    String avatarUrl;
    long avatarHash;
    String avatarFile;
    String venueFullAddress;
    String venueCategories;
    String venuePhone;
    String venueOpenLunchTime;
    String venueOpenDinnerTime;
    String venueRating;
    String venueLongitude;
    String venueLatitude;

    /**
     * The bundle row and every post use bundleId; id, the owner uid and the stream bundle id of
     * the XML are not needed for the rows.
     */
    public MealTime(String postId, String id, String accountName, String accountType,
            String hour, String minute, String dayOffset, String poster, String posterName,
            String title, String body, String ownerUid, String streamBundleId, String bundleOrder,
            String bundleId, String bundleTitle, String imageUrl, String imageFile,
            String avatarUrl, String avatarFile, String venueFullAddress, String venueCategories,
            String venuePhone, String venueOpenLunchTime, String venueOpenDinnerTime,
            String venueRating, String venueLongitude, String venueLatitude) {
        this.postId = postId;
        this.accountName = accountName;
        this.accountType = accountType;
        this.hour = Integer.parseInt(hour);
        this.minute = Integer.parseInt(minute);
        this.dayOffset = Integer.parseInt(dayOffset);
        this.poster = poster;
        this.posterName = posterName;
        this.title = title;
        this.body = body;
        this.bundleId = bundleId;
        this.bundleOrder = Integer.parseInt(bundleOrder);
        this.bundleTitle = bundleTitle;
        this.imageUrl = imageUrl;
        this.imageHash = imageUrl.hashCode();
        this.imageFile = imageFile;
        this.avatarUrl = avatarUrl;
        this.avatarHash = avatarUrl.hashCode();
        this.avatarFile = avatarFile;
        this.venueFullAddress = venueFullAddress;
        this.venueCategories = venueCategories;
        this.venuePhone = venuePhone;
        this.venueOpenLunchTime = venueOpenLunchTime;
        this.venueOpenDinnerTime = venueOpenDinnerTime;
        this.venueRating = venueRating;
        this.venueLongitude = venueLongitude;
        this.venueLatitude = venueLatitude;
    }
}
