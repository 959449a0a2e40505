package com.htc.demoflo.weibo;

/**
 * Holds one parsed demo post, turning the parser's raw strings into typed fields when it is
 * constructed.
 */
public class WeiboPost {
    String postId;
    String posterId;
    String posterName;
    String imageUrl;
    /**
     * String.hashCode of the image URL; the restorer uses it as the cached image's file name, so
     * posts sharing a URL share one file.
     */
    long   imageHash;
    String imageFile;
    int    hour;
    int    minute;
    int    dayOffset;
    String title;
    boolean useBigImage;
    /**
     * A null imgUrl throws NullPointerException at hashCode, and a hour, minute or dayOffset that
     * is not an integer throws NumberFormatException.
     */
    public WeiboPost(String postId, String posterId, String posterName,
            String imgUrl, String hour, String minute, String dayOffset,
            String title, String imgFile, String useBigImage) {
        super();
        this.postId = postId;
        this.posterId = posterId;
        this.imageUrl = imgUrl;
        this.imageHash = imgUrl.hashCode();
        this.hour = Integer.parseInt(hour);
        this.minute = Integer.parseInt(minute);
        this.dayOffset = Integer.parseInt(dayOffset);
        this.title = title;
        this.posterName = posterName;
        this.imageFile = imgFile;
        // Only "1" sets the flag; null, "0", "true" or anything else give false.
        this.useBigImage = "1".equalsIgnoreCase(useBigImage);
    }

    /**
     * Prints only the id, URL, title, poster name and image file, leaving out the poster id,
     * times, hash and flag.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" PostId = ").append(postId).append(", ImgUrl = ").append(imageUrl)
            .append(", Title = ").append(title).append(", PosterName = ")
            .append(posterName).append(", imgFile = ").append(imageFile);
        return builder.toString();
    }
 }
