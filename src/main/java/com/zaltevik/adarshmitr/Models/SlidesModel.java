package com.zaltevik.adarshmitr.Models;

/**
 * One slide of a slider item: a picture ("slide") or an advert slide, with the advert's fields.
 */
public class SlidesModel {

    private int media_id;
    private String slide_type = "";
    private String caption = "";
    private String path = "";
    private int addID;
    private String addPath = "";
    private String addVideo = "";
    private String addTitle = "";
    private String addDesc = "";
    private String addLink = "";

    public int getMedia_id() {
        return media_id;
    }

    public String getSlide_type() {
        return slide_type;
    }

    public String getCaption() {
        return caption;
    }

    public String getPath() {
        return path;
    }

    public int getAddID() {
        return addID;
    }

    public String getAddPath() {
        return addPath;
    }

    public String getAddVideo() {
        return addVideo;
    }

    public String getAddTitle() {
        return addTitle;
    }

    public String getAddDesc() {
        return addDesc;
    }

    public String getAddLink() {
        return addLink;
    }
}
