/*
 * Holds one comment with its replies, and only the like flag, the like count and the show-all flag
 * have setters, so just those can change in place after the object exists. Replies nest as a list
 * of the same type, so a comment and its replies form a tree that serializes as a whole. No field
 * has an initializer, so any field that was never filled in reads as null, false or zero.
 */
package com.ixdelin.mobile.module.feed.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Comment implements Serializable {

    private String objectId;
    private String commenterId;
    private String commenterName;
    private String commenterIcon;
    private String commentedName;
    private String content;
    private String createdAt;
    private boolean like;
    private int likeCount;
    private ArrayList<Comment> replys;
    private String replyId;
    private String commentId;
    private boolean showAll;

    public String getObjectId() {
        return objectId;
    }

    public String getCommenterId() {
        return commenterId;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public String getCommenterIcon() {
        return commenterIcon;
    }

    public String getCommentedName() {
        return commentedName;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this comment;
     * it is null when no replies were filled in.
     */
    public ArrayList<Comment> getReplys() {
        return replys;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getCommentId() {
        return commentId;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }
}
