package com.zaltevik.adarshmitr.Models;

/**
 * One entry of the YouTube channel library (main/getChannelList), filled by Gson.
 */
public class YouTubeModel {

    private String thumbnail;
    private String videoID;
    private String title;
    private String description;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getVideoID() {
        return videoID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
