package com.zaltevik.adarshmitr.Models;

import java.io.Serializable;

/**
 * One media feed item as the server sends it (Gson maps the JSON keys onto these fields) or as the
 * local news table restores it. Texts default to "" and counts to "0", so rows restored offline,
 * which carry no advert fields, still bind.
 */
public class MediaModel implements Serializable {

    private int id;
    private int layoutType;
    private String title = "";
    private String body = "";
    private String datetime = "";
    private String author = "";
    private String authorID = "";
    private String avatar = "";
    private String picture = "";
    private String url = "";
    private String views = "0";
    private Boolean like = false;
    private String likes = "0";
    private String comments = "0";
    private String lcIvUser = "";
    private String lcTvUser = "";
    private String lcTvComment = "";
    private int lcID;
    private String isNew = "0";
    private String new_post = "0";
    private int adID;
    private String adTitle = "";
    private String adDesc = "";
    private String adImagePath = "";
    private String adButtonTitle = "";
    private String adButtonLink = "";
    private String adWebsite = "";
    private String adCompanyName = "";
    private String adCompanyLogo = "";
    private String adCompanySlug = "";

    public MediaModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorID() {
        return authorID;
    }

    public void setAuthorID(String authorID) {
        this.authorID = authorID;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public Boolean getLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getLcIvUser() {
        return lcIvUser;
    }

    public void setLcIvUser(String lcIvUser) {
        this.lcIvUser = lcIvUser;
    }

    public String getLcTvUser() {
        return lcTvUser;
    }

    public void setLcTvUser(String lcTvUser) {
        this.lcTvUser = lcTvUser;
    }

    public String getLcTvComment() {
        return lcTvComment;
    }

    public void setLcTvComment(String lcTvComment) {
        this.lcTvComment = lcTvComment;
    }

    public int getLcID() {
        return lcID;
    }

    public void setLcID(int lcID) {
        this.lcID = lcID;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getNew_post() {
        return new_post;
    }

    public int getAdID() {
        return adID;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public String getAdImagePath() {
        return adImagePath;
    }

    public String getAdButtonTitle() {
        return adButtonTitle;
    }

    public String getAdButtonLink() {
        return adButtonLink;
    }

    public String getAdWebsite() {
        return adWebsite;
    }

    public String getAdCompanyName() {
        return adCompanyName;
    }

    public String getAdCompanyLogo() {
        return adCompanyLogo;
    }

    public String getAdCompanySlug() {
        return adCompanySlug;
    }
}
