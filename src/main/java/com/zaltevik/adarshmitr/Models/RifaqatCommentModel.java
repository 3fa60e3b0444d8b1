package com.zaltevik.adarshmitr.Models;

/**
 * One comment on a Rifaqat post. mAuthor is the uid of the post's author, who may delete any
 * comment on it.
 */
public class RifaqatCommentModel {

    private int cid;
    private int uid;
    private int mAuthor;
    private String username;
    private String timeago;
    private String comment;
    private String avatar;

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

    public String getTimeago() {
        return timeago;
    }

    public String getComment() {
        return comment;
    }

    public String getAvatar() {
        return avatar;
    }
}
