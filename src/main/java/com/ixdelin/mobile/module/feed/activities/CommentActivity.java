/*
 * Loads the post's comments into a list shared with CommentAdapter and sends new text through
 * FeedApi.addComment. The adapter reports a picked comment or reply through onReply, which stores
 * the target ids for the next send. A successful send clears the input and the target, then
 * reloads every comment from the server.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixdelin.mobile.module.common.api.CommonApi.ApiCallback;
import com.ixdelin.mobile.module.common.util.AccountStore;
import com.ixdelin.mobile.module.common.util.LoginHelper;
import com.ixdelin.mobile.module.common.util.Logger;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapter.CommentAdapter;
import com.ixdelin.mobile.module.feed.adapter.DetailAdapter;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.Comment;

import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * A post's comments ("intent_key_post_id") with their replies, and an input to comment or reply.
 */
public class CommentActivity extends AppCompatActivity implements DetailAdapter.OnReplyListener {

    private String postId;
    /**
     * Target of the next send: both ids null posts a plain comment, commentId alone replies to
     * that comment, and replyId also answers a reply under it. Both are reset after each
     * successful send.
     */
    private String commentId;
    private String replyId;
    private final ArrayList<Comment> comments = new ArrayList<>();
    private CommentAdapter adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_comment);
        postId = getIntent().getStringExtra("intent_key_post_id");
        input = (EditText) findViewById(R.id.mfeed_comment_input);
        // The adapter holds this same list object, so load() refills it in place and only needs to
        // notify.
        adapter = new CommentAdapter(this, comments, this);
        RecyclerView list = (RecyclerView) findViewById(R.id.mfeed_comment_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.mfeed_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        load();
    }

    private void load() {
        FeedApi.getInstance().getComments(postId, new ApiCallback<ArrayList<Comment>>() {
            @Override
            public void onSuccess(ArrayList<Comment> result) {
                comments.clear();
                // The whole list is replaced on each load, so a reload after a send shows the new
                // comment without duplicates.
                comments.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                Logger.toast(CommentActivity.this, e);
            }
        });
    }

    @Override
    public void onReply(String commentId, String replyId) {
        this.commentId = commentId;
        this.replyId = replyId;
        input.setHint(R.string.mfeed_activity_detail_pic_comment_reply);
        input.requestFocus();
    }

    private void send() {
        // A missing user id sends the user to login before anything else, even when the input is
        // empty.
        if (TextUtils.isEmpty(AccountStore.getInstance().getUserId(this))) {
            LoginHelper.startLogin(this);
            return;
        }
        // Text of only whitespace trims to empty, and nothing is sent.
        String content = input.getText().toString().trim();
        if (content.isEmpty()) {
            return;
        }
        FeedApi.getInstance().addComment(postId, commentId, replyId, content, new ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
                // The input, hint and reply target go back to the plain-comment state before the
                // list reloads.
                input.setText("");
                input.setHint(R.string.mfeed_item_post_comment);
                commentId = null;
                replyId = null;
                load();
            }

            @Override
            public void onError(Throwable e) {
                Logger.toast(CommentActivity.this, e);
            }
        });
    }
}
