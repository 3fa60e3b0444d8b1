package com.zaltevik.adarshmitr.Models;

/**
 * One Rifaqat post as the server sends it (Gson maps the JSON keys onto the field names) and as
 * the local rifaqat table keeps it.
 */
public class RifaqatModel {

    private int postid;
    private String uid;
    private String title;
    private String datetime;
    private String body;
    private String category;
    private String postBy;
    private String image;
    private int commentCount;
    private String postMessage;
    /**
     * 0 = pending, 1 = published, 2 = rejected. The local table keeps no status, so a post read
     * back from it counts as published.
     */
    private int postStatus = 1;
    private String new_post;

    public RifaqatModel() {
    }

    public int getPostid() {
        return postid;
    }

    public void setPostid(int postid) {
        this.postid = postid;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPostBy() {
        return postBy;
    }

    public void setPostBy(String postBy) {
        this.postBy = postBy;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getPostMessage() {
        return postMessage;
    }

    public int getPostStatus() {
        return postStatus;
    }

    public String getNew_post() {
        return new_post;
    }
}
