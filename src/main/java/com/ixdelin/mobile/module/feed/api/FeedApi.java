/*
 * Maps feed actions onto REST paths and sends them through CommonApi from one lazily created
 * instance. List reads pass a Gson TypeToken for the result type, and addComment builds a
 * FormBody. The other calls use the short send form and get the raw response body.
 */
package com.ixdelin.mobile.module.feed.api;

import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.common.api.CommonApi;
import com.ixdelin.mobile.module.common.api.CommonApi.ApiCallback;
import com.ixdelin.mobile.module.feed.models.Comment;
import com.ixdelin.mobile.module.feed.models.PostDetail;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

public class FeedApi {

    private static FeedApi instance;

    /**
     * Created on first use and kept for the life of the process.
     */
    public static FeedApi getInstance() {
        if (instance == null) {
            instance = new FeedApi();
        }
        return instance;
    }

    /**
     * All posts when userId is null, else that user's.
     */
    public void getPosts(String userId, ApiCallback<ArrayList<PostDetail>> callback) {
        // The anonymous TypeToken subclass keeps the list's element type, which erasure would
        // otherwise drop, so Gson can build ArrayList<PostDetail>.
        CommonApi.send("GET", userId == null ? "/posts" : "/posts?userId=" + userId, null, new TypeToken<ArrayList<PostDetail>>() {
        }.getType(), callback);
    }

    public void likePost(String postId, ApiCallback<ResponseBody> callback) {
        // Each like, favourite and follow pair shares one path, with POST adding and DELETE
        // removing.
        CommonApi.send("POST", "/posts/" + postId + "/like", callback);
    }

    public void unlikePost(String postId, ApiCallback<ResponseBody> callback) {
        CommonApi.send("DELETE", "/posts/" + postId + "/like", callback);
    }

    public void favorPost(String postId, ApiCallback<ResponseBody> callback) {
        CommonApi.send("POST", "/posts/" + postId + "/favorite", callback);
    }

    public void unfavorPost(String postId, ApiCallback<ResponseBody> callback) {
        CommonApi.send("DELETE", "/posts/" + postId + "/favorite", callback);
    }

    public void deletePost(String postId, ApiCallback<ResponseBody> callback) {
        CommonApi.send("DELETE", "/posts/" + postId, callback);
    }

    public void followUser(String userId, ApiCallback<ResponseBody> callback) {
        CommonApi.send("POST", "/users/" + userId + "/follow", callback);
    }

    public void unfollowUser(String userId, ApiCallback<ResponseBody> callback) {
        CommonApi.send("DELETE", "/users/" + userId + "/follow", callback);
    }

    public void getComments(String postId, ApiCallback<ArrayList<Comment>> callback) {
        CommonApi.send("GET", "/posts/" + postId + "/comments", null, new TypeToken<ArrayList<Comment>>() {
        }.getType(), callback);
    }

    /**
     * A comment on the post when commentId is null, else a reply under that comment, answering replyId when it is set.
     */
    public void addComment(String postId, String commentId, String replyId, String content, ApiCallback<ResponseBody> callback) {
        // Example: commentId "c1" with replyId null sends content and commentId only; null ids are
        // left out of the form.
        FormBody.Builder body = new FormBody.Builder().add("content", content);
        if (commentId != null) {
            body.add("commentId", commentId);
        }
        if (replyId != null) {
            body.add("replyId", replyId);
        }
        // The reply is delivered undecoded, as the ResponseBody itself.
        CommonApi.send("POST", "/posts/" + postId + "/comments", body.build(), ResponseBody.class, callback);
    }

    /**
     * The comment actions take CommonApi.Callback, which CommonApi.adapt wraps into the callback
     * that send expects.
     */
    public void likeComment(String commentId, CommonApi.Callback<ResponseBody> callback) {
        CommonApi.send("POST", "/comments/" + commentId + "/like", CommonApi.adapt(callback));
    }

    public void unlikeComment(String commentId, CommonApi.Callback<ResponseBody> callback) {
        CommonApi.send("DELETE", "/comments/" + commentId + "/like", CommonApi.adapt(callback));
    }

    public void deleteComment(String commentId, CommonApi.Callback<ResponseBody> callback) {
        CommonApi.send("DELETE", "/comments/" + commentId, CommonApi.adapt(callback));
    }
}
