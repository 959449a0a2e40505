/*
 * Holds one news post as read from XML, turning the time parts into ints and reducing the image
 * and avatar URLs to hash codes that name their copied files.
 */
package com.htc.demoflo.news;

public class NewsItem {

    String postId;
    String posterId;
    String posterName;
    String image;
    String imageFile;
    long imageHash;
    int hour;
    int minute;
    int dayOffset;
    String avatar;
    String avatarFile;
    long avatarHash;
    String title;
    String height;
    String width;
    String body;

    /**
     * Requires a non-null image and avatar, because their hashCode is taken, and integer strings
     * for hour, minute and dayOffset; otherwise it throws NullPointerException or
     * NumberFormatException.
     */
    public NewsItem(String postId, String posterId, String posterName, String image,
            String hour, String minute, String dayOffset, String avatar,
            String title, String imageFile, String avatarFile, String width, String height, String body) {
        this.postId = postId;
        this.posterId = posterId;
        this.image = image;
        // String.hashCode is widened to long, so the value stays in int range and may be negative;
        // "abc" gives 96354.
        this.imageHash = image.hashCode();
        this.hour = Integer.parseInt(hour);
        this.minute = Integer.parseInt(minute);
        this.dayOffset = Integer.parseInt(dayOffset);
        this.avatar = avatar;
        this.avatarHash = avatar.hashCode();
        this.title = title;
        this.posterName = posterName;
        this.imageFile = imageFile;
        this.avatarFile = avatarFile;
        this.height = height;
        this.width = width;
        this.body = body;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" PostId = ").append(postId)
            .append(", ImgUrl = ").append(image)
            .append(", Title = ").append(title)
            .append(", PosterName = ").append(posterName)
            .append(", imgFile = ").append(imageFile);
        return sb.toString();
    }
}
