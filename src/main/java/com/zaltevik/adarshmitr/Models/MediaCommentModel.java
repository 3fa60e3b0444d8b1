package com.zaltevik.adarshmitr.Models;

/**
 * One comment on a media item; mAuthor is the uid of the media item's author.
 */
public class MediaCommentModel {

    private int cid;
    private int uid;
    private int mAuthor;
    private String username = "";
    private String avatar = "";
    private String comment = "";
    private String date = "";
    private String time = "";

    public int getCid() {
        return cid;
    }

    public int getUid() {
        return uid;
    }

    public int getmAuthor() {
        return mAuthor;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
