/*
 * Drives the comment screen of one post through Robolectric, checking how top-level comments and
 * their nested replies are shown, liked, written and deleted. Each test opens the screen with
 * start, which builds the activity for post id p1. It then waits until both the adapter and the
 * laid-out list hold the expected number of comments. row finds a comment or reply by its text and
 * climbs to the view that sits directly in the outer RecyclerView or in an inner reply ListView,
 * so buttons can be looked up per row. Calling start again builds a new activity, so checks after
 * a restart see what earlier actions left behind rather than the old views.
 */
package com.ixdelin.mobile.module.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.AppTestCase;
import com.ixdelin.mobile.module.feed.activities.CommentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** A tall screen, so that every comment is laid out. */
@Config(qualifiers = "h1500dp")
public class CommentActivityTest extends AppTestCase {

    /**
     * activity and list always point at the screen built by the latest start call, so start must
     * run before row, send or awaitComments.
     */
    private CommentActivity activity;
    private RecyclerView list;

    private void start(int comments) throws Exception {
        Intent intent = new Intent(app, CommentActivity.class).putExtra("intent_key_post_id", "p1");
        // setup carries the activity through create, start and resume, so its layout exists before
        // findViewById runs.
        activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.mfeed_comment_list);
        awaitComments(comments);
    }

    /**
     * Both counts are checked because the adapter can hold the comments before the RecyclerView
     * has laid out child views for them; the tall screen qualifier on the class lets the child
     * count reach the item count.
     */
    private void awaitComments(final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
    }

    /** The row of the comment, or of the reply, by this text. */
    private View row(final String content) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(list, content) != null;
            }
        });
        // The view is looked up again after the wait, because the condition only reports whether
        // the text is present.
        View view = findText(list, content);
        // Climbs until the parent is the outer list or a reply ListView, so the result is a whole
        // comment row or a whole reply row; for a reply's text this is the reply row, not the
        // comment that holds it.
        while (!(view.getParent() instanceof RecyclerView || view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Searches only inside the given row, so the same id in other rows is never matched.
     */
    private static TextView button(View row, int id) {
        return row.findViewById(id);
    }

    /**
     * Uses the screen's single input, so whether this posts a new comment or a reply depends on
     * which reply button, if any, was tapped before.
     */
    private void send(String text) {
        ((TextView) activity.findViewById(R.id.mfeed_comment_input)).setText(text);
        activity.findViewById(R.id.mfeed_comment_send).performClick();
    }

    /**
     * Takes the most recent dialog, so it must follow the click that opened the confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsCommentsWithTwoRepliesThenMoreAndCollapse() throws Exception {
        start(2);
        assertEquals("林小夕", button(row("杯子的颜色好看！"), R.id.feed_user_name).getText().toString());
        assertEquals("2026-12-01", button(row("杯子的颜色好看！"), R.id.feed_detail_time).getText().toString());
        assertEquals("赞", button(row("杯子的颜色好看！"), R.id.feed_detail_zan).getText().toString());
        // A reply to another reply shows both names joined by an arrow.
        assertEquals("林小夕 > 陈一鸣", button(row("教教我"), R.id.feed_user_name).getText().toString());
        ListView replies = row("杯子的颜色好看！").findViewById(R.id.feed_detail_comments);
        // Subtracting the footer leaves only reply rows: the first comment has three replies,
        // shows two, and the footer carries the total, so the adapter count is 3.
        assertEquals(2, replies.getAdapter().getCount() - replies.getFooterViewsCount());
        TextView more = replies.findViewById(R.id.mfeed_more_reply);
        assertEquals("共3条回复", more.getText().toString());

        // Tapping the footer toggles between all replies and the first two, so the adapter count
        // goes from 3 to 4 and back, the extra entry being the footer.
        more.performClick();
        assertEquals(3, replies.getAdapter().getCount() - 1);
        assertEquals("收起回复", more.getText().toString());
        more.performClick();
        assertEquals(2, replies.getAdapter().getCount() - 1);
        // A comment without replies hides its reply list instead of showing an empty one.
        assertEquals(View.GONE, row("下周的课我报名了").findViewById(R.id.feed_detail_comments).getVisibility());
    }

    @Test
    public void actionsThatNeedAUserOpenTheLoginScreen() throws Exception {
        // No one is signed in, so liking a comment, liking a reply and sending are each expected
        // to open the login screen.
        start(2);
        button(row("下周的课我报名了"), R.id.feed_detail_zan).performClick();
        assertTrue(opensLogin(activity));
        button(row("教教我"), R.id.feed_detail_zan).performClick();
        assertTrue(opensLogin(activity));
        send("你好");
        assertTrue(opensLogin(activity));
    }

    @Test
    public void likesAndUnlikesCommentsAndReplies() throws Exception {
        signInAsU1();
        start(2);
        // Both views are final so the await condition can read them; each label goes from the like
        // word to a count of 1.
        final TextView commentLike = button(row("下周的课我报名了"), R.id.feed_detail_zan);
        commentLike.performClick();
        final TextView replyLike = button(row("谢谢～是自己调的釉"), R.id.feed_detail_zan);
        replyLike.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return commentLike.getText().toString().equals("1") && replyLike.getText().toString().equals("1");
            }
        });

        // The fresh screen can only show counts of 1 if the earlier likes were stored.
        start(2);
        TextView liked = button(row("下周的课我报名了"), R.id.feed_detail_zan);
        assertEquals("1", liked.getText().toString());
        assertEquals("1", button(row("谢谢～是自己调的釉"), R.id.feed_detail_zan).getText().toString());
        // Tapping an already liked comment unlikes it, and after another restart the label reads
        // the word again rather than 0.
        liked.performClick();
        start(2);
        assertEquals("赞", button(row("下周的课我报名了"), R.id.feed_detail_zan).getText().toString());
    }

    @Test
    public void writesCommentsAndReplies() throws Exception {
        signInAsU1();
        start(2);
        send("我也想去");
        // A new top-level comment raises the count from 2 to 3, and its time shows a relative
        // label instead of a date.
        awaitComments(3);
        assertEquals("刚刚", button(row("我也想去"), R.id.feed_detail_time).getText().toString());

        // The reply button of a comment makes the next send a reply to it.
        button(row("下周的课我报名了"), R.id.feed_detail_reply).performClick();
        send("一起");
        assertEquals("林小夕", button(row("一起"), R.id.feed_user_name).getText().toString());
        // Binding the first comment's holder to position 1 mimics recycling: the second comment
        // has no more-replies footer, so the footer left by the first must be removed on rebind;
        // binding back to 0 restores the row.
        RecyclerView.ViewHolder recycled = list.getChildViewHolder(row("杯子的颜色好看！"));
        list.getAdapter().onBindViewHolder(recycled, 1);
        assertEquals(0, ((ListView) recycled.itemView.findViewById(R.id.feed_detail_comments)).getFooterViewsCount());
        list.getAdapter().onBindViewHolder(recycled, 0);
        idle();

        // Replying to a reply adds a fourth reply to the first comment; it only appears after
        // expanding and names both the writer and the person answered.
        button(row("谢谢～是自己调的釉"), R.id.feed_detail_reply).performClick();
        send("多谢分享");
        // The footer text changes after the reply is saved, so it is polled until the total reads
        // four.
        final TextView more = row("杯子的颜色好看！").findViewById(R.id.mfeed_more_reply);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return more.getText().toString().equals("共4条回复");
            }
        });
        more.performClick();
        assertEquals("林小夕 > 陈一鸣", button(row("多谢分享"), R.id.feed_user_name).getText().toString());
    }

    @Test
    public void deletesOwnReplyAndCommentAfterConfirm() throws Exception {
        signInAsU1();
        start(2);
        // For the signed-in user the reply button on their own reply reads as delete, while
        // others' rows keep the reply label.
        TextView delete = button(row("教教我"), R.id.feed_detail_reply);
        assertEquals("删除", delete.getText().toString());
        assertEquals("回复", button(row("下周的课我报名了"), R.id.feed_detail_reply).getText().toString());
        delete.performClick();
        confirm();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(list, "教教我") == null;
            }
        });
        // Two new comments bring the count from 2 to 4.
        send("我也想去");
        awaitComments(3);
        send("同去");
        awaitComments(4);
        assertEquals("王安", button(row("一起学"), R.id.feed_user_name).getText().toString());

        // Deleting a comment drops the count from 4 to 3, and deleting the newly written one drops
        // it to 2.
        button(row("杯子的颜色好看！"), R.id.feed_detail_reply).performClick();
        confirm();
        awaitComments(3);
        button(row("我也想去"), R.id.feed_detail_reply).performClick();
        confirm();
        awaitComments(2);
        assertNull(findText(list, "我也想去"));
        // The restart checks that the deleted comment stays gone once the screen loads again.
        start(2);
        assertNull(findText(list, "杯子的颜色好看！"));
    }
}
