package com.zaltevik.adarshmitr.listner;

/**
 * Told the post's like and comment counts after one of its comments was deleted.
 */
public interface CommentDeleteLisnter {
    void onDelete(String likeCount, String commentCount);
}
