/*
 * Holds one parsed post and converts the parser's string fields to typed values when it is
 * constructed.
 */
package com.htc.demoflo.facebook;

public class FacebookPost {
    /**
     *  Post ID
     */
    String  postId;
    /**
     *  Poster ID
     */
    String  posterId;
    /**
     * Post Title 
     */
    String  title;
    String  imageUrl;
    /**
     * Holds imageUrl.hashCode(). It can be negative and becomes the image's file name.
     */
    long    imageUrlHash;
    /**
     * Time order of day
     */
    int     hour;
    /**
     * Time order of hour
     */
    int     minute;
    /**
     * Offset in days
     */
    int     dayOffset;
    String  posterName;
    String  imageFile;
    boolean useBigImage;

    /**
     * hour, minute and dayOffset must be decimal integer text and imageUrl must be non-null, or
     * the constructor throws.
     */
    public FacebookPost(String postId, String posterId, String posterName, String imageUrl, 
                        String hour, String minute, String dayOffset, String title, String imageFile, String useBigImage) {
        this.postId = postId;
        this.posterId = posterId;
        this.imageUrl = imageUrl;
        this.imageUrlHash = imageUrl.hashCode();
        this.hour = Integer.parseInt(hour);
        this.minute = Integer.parseInt(minute);
        this.dayOffset = Integer.parseInt(dayOffset);
        this.title = title;
        this.posterName = posterName;
        this.imageFile = imageFile;
        // Only the text 1 gives true; null, "true" or "0" give false.
        this.useBigImage = "1".equalsIgnoreCase(useBigImage);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" PostId").append(" = ").append(postId)
          .append(", ImgUrl").append(" = ").append(imageUrl)
          .append(", Title").append(" = ").append(title)
          .append(", PosterName").append(" = ").append(posterName)
          .append(", imgFile").append(" = ").append(imageFile);
        return sb.toString();
    }    
}
