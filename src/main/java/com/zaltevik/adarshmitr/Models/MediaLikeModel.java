package com.zaltevik.adarshmitr.Models;

/**
 * One user who liked a media item.
 */
public class MediaLikeModel {

    private String username = "";
    private String avatar = "";

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }
}
