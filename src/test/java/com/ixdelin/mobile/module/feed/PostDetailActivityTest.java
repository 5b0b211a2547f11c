package com.ixdelin.mobile.module.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.AppTestCase;
import com.ixdelin.mobile.module.feed.activities.PostDetailActivity;
import com.ixdelin.mobile.module.feed.view.VerticalViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class PostDetailActivityTest extends AppTestCase {

    private PostDetailActivity activity;

    private View startOnFirstPost() throws Exception {
        activity = Robolectric.buildActivity(PostDetailActivity.class).setup().get();
        final VerticalViewPager pager = activity.findViewById(R.id.mfeed_post_pager);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && activity.getSupportFragmentManager().getFragments().size() > 0;
            }
        });
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
        final RecyclerView list = (RecyclerView) fragment.getView();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return list.getChildAt(0);
    }

    @Test
    public void showsThePostsFromTheServer() throws Exception {
        View post = startOnFirstPost();
        assertEquals("陈一鸣", ((TextView) post.findViewById(R.id.feed_user_name)).getText().toString());
        assertEquals("1/2", ((TextView) post.findViewById(R.id.feed_pics_no)).getText().toString());
        assertEquals("1", ((TextView) post.findViewById(R.id.mfeed_like)).getText().toString());
        assertEquals("查看全部5条评论", ((TextView) post.findViewById(R.id.comment_count)).getText().toString());
        assertTrue(post.findViewById(R.id.feed_user_attention).getVisibility() == View.VISIBLE);
    }
}
