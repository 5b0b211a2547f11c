/*
 * Fetches posts through FeedApi with the intent's user_id. Once they arrive, they go to a
 * PostDetailPagerAdapter on a VerticalViewPager, which pages vertically after setVertical(true).
 */
package com.ixdelin.mobile.module.feed.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixdelin.mobile.module.common.api.CommonApi.ApiCallback;
import com.ixdelin.mobile.module.common.util.Logger;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.adapter.PostDetailPagerAdapter;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.feed.view.VerticalViewPager;

import java.util.ArrayList;

/**
 * The posts, paged vertically: only the user's when the intent carries "user_id".
 */
public class PostDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_post_detail);
        final VerticalViewPager pager = (VerticalViewPager) findViewById(R.id.mfeed_post_pager);
        pager.setVertical(true);
        // A missing extra gives null, which FeedApi turns into the request for all posts.
        FeedApi.getInstance().getPosts(getIntent().getStringExtra("user_id"), new ApiCallback<ArrayList<PostDetail>>() {
            @Override
            public void onSuccess(ArrayList<PostDetail> posts) {
                // The pager has no adapter until the request succeeds. On failure it stays empty,
                // and a toast shows the error message.
                pager.setAdapter(new PostDetailPagerAdapter(getSupportFragmentManager(), posts));
            }

            @Override
            public void onError(Throwable e) {
                Logger.toast(PostDetailActivity.this, e);
            }
        });
    }
}
