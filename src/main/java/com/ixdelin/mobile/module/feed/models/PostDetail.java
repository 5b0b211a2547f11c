/*
 * Holds one post for its detail view: author, title, text, images, address and coordinates, two
 * products, and counts and flags for likes, favorites, following and comments. Only the like,
 * favorite and follow flags and the like and favorite counts have setters, so those can change in
 * place while every other field has only a getter. The nested Location keeps a latitude and
 * longitude pair and is Serializable like Image, Product and Comment, so the whole post with its
 * lists can be serialized.
 */
package com.ixdelin.mobile.module.feed.models;

import java.io.Serializable;
import java.util.ArrayList;

public class PostDetail implements Serializable {

    private String objectId;
    private String authorId;
    private String authorName;
    private String authorIcon;
    private String createdAt;
    private String title;
    private String content;
    private ArrayList<Image> images;
    private String address;
    private Location location;
    private Product product;
    private Product mallProduct;
    private int likeCount;
    private boolean like;
    private int favoriteCount;
    private boolean favorite;
    private boolean follow;
    private int commentCount;
    private ArrayList<Comment> comments;

    public static class Location implements Serializable {

        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public String getObjectId() {
        return objectId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the stored list itself, so callers share it and can change it; it is null if none
     * was filled in.
     */
    public ArrayList<Image> getImages() {
        return images;
    }

    public String getAddress() {
        return address;
    }

    public Location getLocation() {
        return location;
    }

    public Product getProduct() {
        return product;
    }

    public Product getMallProduct() {
        return mallProduct;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    /**
     * Read-only and kept apart from the comments list, so it does not follow changes made through
     * getComments.
     */
    public int getCommentCount() {
        return commentCount;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }
}
