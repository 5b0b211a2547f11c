/*
 * Declares just the callback that hands over a picked comment id and reply id.
 */
package com.ixdelin.mobile.module.feed.adapter;

public class DetailAdapter {

    public interface OnReplyListener {
        void onReply(String commentId, String replyId);
    }
}
