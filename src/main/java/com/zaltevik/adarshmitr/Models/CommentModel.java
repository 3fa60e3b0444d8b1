package com.zaltevik.adarshmitr.Models;

/**
 * A comment under an Iyadat or Taziyat post. postid is the comment's own id (the post detail
 * screen sends the last one as the starting point when it fetches newer comments).
 */
public class CommentModel {

    private int postid;
    private int uid;
    private String username;
    private String timeago;
    private String comment;
    private String avatar;

    public int getPostid() {
        return postid;
    }

    public int getUid() {
        return uid;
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
