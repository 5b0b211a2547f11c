/*
 * Exercises the post detail screen, a vertical pager whose pages are fragments each showing a
 * RecyclerView, against the posts the server returns. startOnPost waits for the pager's adapter,
 * jumps to a page without animation and finds the fragment whose user-visible hint is set. It then
 * waits until that list has a first child, which is the post view the tests inspect, and keeps the
 * screen and pager in fields the tests read afterwards. The tests cover what each post shows,
 * where taps lead, signed-out taps going to login, like, favourite and follow surviving a restart,
 * a failed like rolling back and deleting one's own post.
 */
package com.ixdelin.mobile.module.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.AppTestCase;
import com.ixdelin.mobile.module.common.activities.MapNaviActivity;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.feed.activities.CommentActivity;
import com.ixdelin.mobile.module.feed.activities.PostDetailActivity;
import com.ixdelin.mobile.module.feed.activities.UserHomeActivity;
import com.ixdelin.mobile.module.feed.fragments.PostFragment;
import com.ixdelin.mobile.module.feed.view.VerticalViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PostDetailActivityTest extends AppTestCase {

    private PostDetailActivity activity;
    private VerticalViewPager pager;

    /** The start of the feed: the post on page `index` once the server has answered. */
    private View startOnPost(int index) throws Exception {
        // Builds a fresh activity on each call, so calling it twice in a test reloads the feed.
        return startOnPost(Robolectric.buildActivity(PostDetailActivity.class).setup().get(), index);
    }

    private View startOnPost(PostDetailActivity screen, final int index) throws Exception {
        activity = screen;
        pager = activity.findViewById(R.id.mfeed_post_pager);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // false turns off smooth scrolling so the page changes at once; idle then lets the pager
        // attach that page's fragment.
        pager.setCurrentItem(index, false);
        idle();
        // Fragments for other pages can be alive at the same time; only the user-visible one is
        // the page now shown.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                final RecyclerView list = (RecyclerView) fragment.getView();
                await(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return list.getChildCount() > 0;
                    }
                });
                return list.getChildAt(0);
            }
        }
        // Reached when no fragment is user-visible, for instance when the pager has no page at the
        // index.
        throw new AssertionError("no page shown");
    }

    private static String text(View post, int id) {
        return ((TextView) post.findViewById(id)).getText().toString();
    }

    /**
     * Polls rather than asserting once, because counts change only after the server answers.
     */
    private static void awaitText(final View post, final int id, final String expected) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(post, id));
            }
        });
    }

    @Test
    public void showsThePostsPagedVertically() throws Exception {
        View post = startOnPost(0);
        // Three posts in the feed; the first has a location, a product, a price, counts and two
        // preview comments.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("陈一鸣", text(post, R.id.feed_user_name));
        assertEquals("2026-12-01", text(post, R.id.feed_user_time));
        assertEquals("周末的陶艺课", text(post, R.id.feed_detail_title));
        assertEquals("杭州·西湖区龙井路1号", text(post, R.id.tv_location));
        assertEquals("手作陶瓷杯", text(post, R.id.feed_detail_talk));
        assertEquals("¥68.00", text(post, R.id.feed_detail_price));
        assertEquals("1", text(post, R.id.mfeed_like));
        assertEquals("1", text(post, R.id.mfeed_favor));
        assertEquals("5", text(post, R.id.mfeed_comment));
        // Preview lines join the author and text with a full-width colon.
        assertEquals("林小夕：杯子的颜色好看！", text(post, R.id.comment_1));
        assertEquals("王安：下周的课我报名了", text(post, R.id.comment_2));
        assertEquals("查看全部5条评论", text(post, R.id.comment_count));
        // Signed out, follow is offered and delete is hidden.
        assertEquals(View.VISIBLE, post.findViewById(R.id.feed_user_attention).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.mfeed_detail_delete).getVisibility());

        ViewPager pictures = post.findViewById(R.id.feed_pics_detail);
        // The picture counter is 1-based: page 0 of two shows 1/2.
        assertEquals("1/2", text(post, R.id.feed_pics_no));
        final ImageView picture = (ImageView) pictures.getChildAt(0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture.getDrawable() instanceof BitmapDrawable;
            }
        });
        // Checks the loaded bitmap is opaque at its corner pixel.
        assertEquals(255, Color.alpha(((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0)));
        pictures.setCurrentItem(1);
        assertEquals("2/2", text(post, R.id.feed_pics_no));

        TextView desc = post.findViewById(R.id.feed_detail_desc);
        // The description is held to three lines; expanding raises the limit to 1000, the toggle
        // shows the collapse label, and a second tap restores three.
        assertEquals(3, desc.getMaxLines());
        post.findViewById(R.id.feed_content_expand).performClick();
        assertEquals(1000, desc.getMaxLines());
        assertEquals("收起", text(post, R.id.feed_content_expand));
        post.findViewById(R.id.feed_content_expand).performClick();
        assertEquals(3, desc.getMaxLines());

        // The second post has no description or location, so those rows hide, and with one comment
        // only the first preview line shows.
        View second = startOnPost(1);
        assertEquals("林小夕", text(second, R.id.feed_user_name));
        assertEquals(View.GONE, second.findViewById(R.id.feed_detail_desc).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.rl_location).getVisibility());
        assertEquals("1", text(second, R.id.mfeed_comment));
        assertEquals(View.GONE, second.findViewById(R.id.comment_2).getVisibility());

        // The third post has no title and no favourites or comments, so the counters show their
        // labels instead of 0 and the preview block hides.
        View third = startOnPost(2);
        assertEquals(View.GONE, third.findViewById(R.id.feed_detail_title).getVisibility());
        assertEquals("收藏", text(third, R.id.mfeed_favor));
        assertEquals("评论", text(third, R.id.mfeed_comment));
        assertEquals(View.GONE, third.findViewById(R.id.mfeed_comment_contain).getVisibility());
    }

    @Test
    public void tapsOpenTheAuthorMapProductCommentsAndShare() throws Exception {
        View post = startOnPost(0);
        post.findViewById(R.id.rl_location).performClick();
        // The map screen is built from the intent the detail screen started, to check what it
        // received.
        Intent map = nextStarted(activity);
        assertEquals(MapNaviActivity.class.getName(), map.getComponent().getClassName());
        MapNaviActivity mapScreen = Robolectric.buildActivity(MapNaviActivity.class, map).setup().get();
        assertEquals("西湖区龙井路1号", ((TextView) mapScreen.findViewById(R.id.mcommon_map_name)).getText().toString());
        assertEquals("杭州西湖区龙井路1号", ((TextView) mapScreen.findViewById(R.id.mcommon_map_address)).getText().toString());
        mapScreen.findViewById(R.id.mcommon_map_navi).performClick();
        // Navigation starts a geo URI carrying latitude and longitude.
        assertTrue(nextStarted(mapScreen).getData().toString().startsWith("geo:30.2455,120.136?"));
        // With activity checking on, Robolectric reports that nothing handles the geo intent, so
        // the screen falls back to a toast.
        shadowOf(app).checkActivities(true);
        mapScreen.findViewById(R.id.mcommon_map_navi).performClick();
        assertEquals("没有可用的地图应用", ShadowToast.getTextOfLatestToast());
        // Turned off again so the starts that follow are recorded without being resolved.
        shadowOf(app).checkActivities(false);

        post.findViewById(R.id.feed_detail_product_go).performClick();
        Intent product = nextStarted(activity);
        // Products open through a custom-scheme link carrying the product id rather than a named
        // component.
        assertEquals("ixdelin://module.product.detail", product.getDataString());
        assertEquals("pd1", product.getStringExtra("id"));

        // Both the comment count and the comment action open the comment screen for post p1.
        post.findViewById(R.id.comment_count).performClick();
        assertEquals("p1", nextStarted(activity).getStringExtra("intent_key_post_id"));
        post.findViewById(R.id.comment_action).performClick();
        Intent write = nextStarted(activity);
        assertEquals(CommentActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("p1", write.getStringExtra("intent_key_post_id"));

        // Sharing starts a chooser wrapping an ACTION_SEND whose text ends with the post's page
        // address, and copies that address to the clipboard.
        post.findViewById(R.id.mfeed_share_area).performClick();
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://localhost:8765/feed/detail/p1"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://localhost:8765/feed/detail/p1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The second post's product goes to a different link, tapped from the talk label.
        View mallPost = startOnPost(1);
        mallPost.findViewById(R.id.feed_detail_talk).performClick();
        Intent mallProduct = nextStarted(activity);
        assertEquals("ixdelin://module.business.detail", mallProduct.getDataString());
        assertEquals("pd2", mallProduct.getStringExtra("id"));

        // The third post, which has no product, still shares through a chooser.
        startOnPost(2).findViewById(R.id.mfeed_share_area).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(activity).getAction());
    }

    @Test
    public void aRecreatedScreenShowsEachPostOnce() throws Exception {
        // recreate rebuilds the activity and its fragment manager restores fragments; a count of
        // two afterwards shows the pages were not added a second time.
        ActivityController<PostDetailActivity> controller = Robolectric.buildActivity(PostDetailActivity.class).setup();
        startOnPost(controller.get(), 0);
        startOnPost(controller.recreate().get(), 0);
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void avatarsOpenTheUsersOwnPosts() throws Exception {
        // The avatar opens the author's home screen, which uses the same pager id, so startOnPost
        // works there and the pager field then holds its single post.
        startOnPost(0).findViewById(R.id.feed_user_icon).performClick();
        View post = startOnPost(Robolectric.buildActivity(UserHomeActivity.class, nextStarted(activity)).setup().get(), 0);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("陈一鸣", text(post, R.id.feed_user_name));

        post.findViewById(R.id.comment_count).performClick();
        // From that post's comments, a commenter's avatar leads to another home screen showing
        // only that commenter's post.
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, nextStarted(activity)).setup().get();
        final RecyclerView list = comments.findViewById(R.id.mfeed_comment_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        list.getChildAt(0).findViewById(R.id.feed_user_icon).performClick();
        post = startOnPost(Robolectric.buildActivity(UserHomeActivity.class, nextStarted(comments)).setup().get(), 0);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("林小夕", text(post, R.id.feed_user_name));
    }

    @Test
    public void tapsThatNeedAUserOpenTheLoginScreen() throws Exception {
        View post = startOnPost(0);
        // Like, favourite, follow and comment must each open login while signed out.
        for (int id : new int[]{R.id.mfeed_like_area, R.id.mfeed_favor_area, R.id.feed_user_attention, R.id.mfeed_comment_area}) {
            post.findViewById(id).performClick();
            assertTrue(opensLogin(activity));
        }
        // The like count stays at 1, so no tap was applied on screen before the login redirect.
        assertEquals("1", text(post, R.id.mfeed_like));
    }

    @Test
    public void likeFavouriteAndFollowReachTheServer() throws Exception {
        signInAsU1();
        View post = startOnPost(0);
        post.findViewById(R.id.mfeed_like_area).performClick();
        post.findViewById(R.id.mfeed_favor_area).performClick();
        post.findViewById(R.id.feed_user_attention).performClick();
        // Follow's label is asserted right away, while the two counts are awaited.
        assertEquals("已关注", text(post, R.id.feed_user_attention));
        awaitText(post, R.id.mfeed_like, "2");
        awaitText(post, R.id.mfeed_favor, "2");

        // A fresh screen shows the stored counts and follow state; tapping like again unlikes and
        // tapping follow unfollows.
        post = startOnPost(0);
        assertEquals("2", text(post, R.id.mfeed_like));
        assertEquals("2", text(post, R.id.mfeed_favor));
        assertEquals("已关注", text(post, R.id.feed_user_attention));
        post.findViewById(R.id.mfeed_like_area).performClick();
        post.findViewById(R.id.feed_user_attention).performClick();
        awaitText(post, R.id.mfeed_like, "1");

        post = startOnPost(0);
        assertEquals("1", text(post, R.id.mfeed_like));
        assertEquals("关注", text(post, R.id.feed_user_attention));
    }

    @Test
    public void aFailedLikeRestoresTheCount() throws Exception {
        signInAsU1();
        View post = startOnPost(0);
        // With the server stopped, the like shows 2 at once, then falls back to 1 when the request
        // fails, and a toast appears.
        stopServer();
        post.findViewById(R.id.mfeed_like_area).performClick();
        assertEquals("2", text(post, R.id.mfeed_like));
        awaitText(post, R.id.mfeed_like, "1");
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * Collects FEED events from the default EventBus; onEvent must be public and annotated for
     * EventBus to find it.
     */
    public static class FeedSubscriber {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(AMEvent.FEED event) {
            events.add(event);
        }
    }

    @Test
    public void deletesOwnPostAfterConfirm() throws Exception {
        // Signed in as the author of the first post, so follow is hidden and delete is offered.
        signIn("u2", "token-u2-91c4");
        FeedSubscriber subscriber = new FeedSubscriber();
        EventBus.getDefault().register(subscriber);
        View post = startOnPost(0);
        assertEquals(View.GONE, post.findViewById(R.id.feed_user_attention).getVisibility());
        post.findViewById(R.id.mfeed_detail_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes once the confirmed deletion completes.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Unregistering before asserting keeps later events in the test out of the list.
        EventBus.getDefault().unregister(subscriber);
        assertEquals(1, subscriber.events.size());
        // Exactly one FEED event is posted, and the fragment's static flag asks for a reload.
        assertTrue(PostFragment.refreshRequired);

        // A fresh screen now starts on another author's post, with two posts left.
        assertEquals("林小夕", text(startOnPost(0), R.id.feed_user_name));
        assertEquals(2, pager.getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }
}
