/*
 * Fills the nested reply list under one comment, drawing each reply with avatar, name (with the
 * name of the person it answers, if any), parsed text, time, a like toggle and a reply-or-delete
 * button. The rows come from the parent Comment's reply list, and the show-all flag on that
 * Comment limits how many are drawn. Like and delete handlers call FeedApi and, on success, change
 * the reply objects or the parent's list in place before redrawing. CommentAdapter creates one
 * instance per row holder and swaps the parent comment in through setComment when the row is
 * recycled.
 */
package com.ixdelin.mobile.module.feed.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.api.CommonApi;
import com.ixdelin.mobile.module.common.util.AccountStore;
import com.ixdelin.mobile.module.common.util.DateUtil;
import com.ixdelin.mobile.module.common.util.ImageLoader;
import com.ixdelin.mobile.module.common.util.ImageUrlUtil;
import com.ixdelin.mobile.module.common.util.Logger;
import com.ixdelin.mobile.module.common.util.LoginHelper;
import com.ixdelin.mobile.module.common.util.TextParser;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.activities.UserHomeActivity;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.Comment;

import okhttp3.ResponseBody;

public class ReplyAdapter extends BaseAdapter {

    private Context context;
    /**
     * The parent comment whose reply list backs every row; getCount and getView assume that list
     * is non-null, which CommentAdapter ensures before creating or updating this adapter.
     */
    private Comment comment;
    private DetailAdapter.OnReplyListener replyListener;
    /**
     * Read once when the adapter is built and reused for every row's delete-or-reply choice,
     * unlike the like handler, which reads the id at tap time.
     */
    private String currentUserId;

    public ReplyAdapter(Context context, Comment comment, DetailAdapter.OnReplyListener replyListener) {

        this.context = context;
        this.comment = comment;
        this.replyListener = replyListener;
        this.currentUserId = AccountStore.getInstance().getUserId(context);
    }

    public void setComment(Comment comment) {

        this.comment = comment;
        // Redraws at once because the row count and contents now come from a different reply list.
        this.notifyDataSetChanged();
    }

    // Shows at most two replies unless the comment is expanded
    @Override
    public int getCount() {

        // With 5 replies this returns 2 while collapsed and 5 when expanded; with 1 reply it
        // returns 1 either way.
        return comment.isShowAll() ? comment.getReplys().size() : (Math.min(comment.getReplys().size(), 2));
    }

    @Override
    public Object getItem(int position) {

        return comment.getReplys().get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position serves as the id, so ids describe row slots, not particular replies.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ReplyViewHolder holder;
        // A fresh row is inflated and its views cached in the tag; a recycled row takes its cached
        // holder back, avoiding repeated findViewById.
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.mfeed_item_detail_comment_listview_item, parent, false);
            holder = new ReplyViewHolder();
            holder.icon = view.findViewById(R.id.feed_user_icon);
            holder.userName = view.findViewById(R.id.feed_user_name);
            holder.content = view.findViewById(R.id.feed_detail_content);
            holder.time = view.findViewById(R.id.feed_detail_time);
            holder.replyButton = view.findViewById(R.id.feed_detail_reply);
            holder.likeButton = view.findViewById(R.id.feed_detail_zan);

            view.setTag(holder);
        } else {

            holder = (ReplyViewHolder) view.getTag();
        }

        final Comment reply = comment.getReplys().get(position);

        // Uses a smaller 25x25 avatar than the top-level comment rows, with the same circle crop
        // and fallback image.
        ImageLoader.with(context).load(ImageUrlUtil.getResizedUrl(context, reply.getCommenterIcon(), 25, 25)).circle(true).placeholder(R.drawable.ic_timeline_head).error(R.drawable.ic_timeline_head).build().into(holder.icon);
        holder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                context.startActivity(new Intent(context, UserHomeActivity.class).putExtra("user_id", reply.getCommenterId()));
            }
        });
        // Shows "commenter > target" only when both the reply id and the target's name are
        // present; otherwise just the commenter's name.
        if (TextUtils.isEmpty(reply.getReplyId()) || TextUtils.isEmpty(reply.getCommentedName())) {

            holder.userName.setText(reply.getCommenterName());
        } else {

            holder.userName.setText(reply.getCommenterName().concat(" > ").concat(reply.getCommentedName()));
        }

        //解析text
        TextParser.init(context);
        TextParser.setText(holder.content, reply.getContent());
        holder.time.setText(DateUtil.formatTime(context, reply.getCreatedAt()));
        if (reply.isLike()) {

            holder.likeButton.setText(String.valueOf(reply.getLikeCount()));
            holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_comments_like, 0, 0, 0);
        } else {

            holder.likeButton.setText(R.string.mfeed_item_post_like);
            holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_comments_unlike, 0, 0, 0);
        }

        holder.likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks the current stored id at tap time, so a user who has just signed in can
                // like without the adapter being rebuilt.
                if (TextUtils.isEmpty(AccountStore.getInstance().getUserId(context))) {

                    LoginHelper.startLogin(context);
                    return;
                }

                CommonApi.Callback<ResponseBody> likeCallback = new CommonApi.Callback<ResponseBody>() {

                    @Override
                    public void onFail(Throwable e) {

                        Logger.showMessage(context, R.string.mfeed_user_detail_like_failed);
                        // Nothing in the model changed, so redrawing restores the icon flipped
                        // before the request.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(ResponseBody body) {

                        // Flips the reply's state only once the server confirms; e.g. unliked with
                        // count 0 becomes liked with count 1.
                        if (reply.isLike()) {

                            reply.setLike(false);
                            reply.setLikeCount(reply.getLikeCount() - 1);
                        } else {

                            reply.setLike(true);
                            reply.setLikeCount(reply.getLikeCount() + 1);
                        }
                        notifyDataSetChanged();
                    }
                };

                // Switches the icon right away, before the request finishes, using the current
                // state to choose unlike or like.
                if (reply.isLike()) {

                    holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_comments_unlike, 0, 0, 0);
                    FeedApi.getInstance().unlikeComment(reply.getObjectId(), likeCallback);
                } else {

                    holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_comments_like, 0, 0, 0);
                    FeedApi.getInstance().likeComment(reply.getObjectId(), likeCallback);
                }
            }
        });

        if (String.valueOf(reply.getCommenterId()).equals(currentUserId)) {

            holder.replyButton.setText(R.string.mfeed_activity_detail_pic_comment_delete);
            holder.replyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).setMessage(R.string.activity_circle_del_dialog_message).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            FeedApi.getInstance().deleteComment(reply.getObjectId(), new CommonApi.Callback<ResponseBody>() {

                                @Override
                                public void onFail(Throwable e) {

                                    Logger.showError(context, e);
                                }

                                @Override
                                public void onSuccess(ResponseBody body) {

                                    // Removes the reply from the parent's list itself, so getCount
                                    // shrinks; e.g. 3 replies collapsed still shows 2 rows after
                                    // one is deleted.
                                    comment.getReplys().remove(reply);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }).setNegativeButton(R.string.dialog_cancel, null).show();
                }
            });
        } else {

            holder.replyButton.setText(R.string.mfeed_activity_detail_pic_comment_reply);
            holder.replyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Passes the parent comment's id together with this reply's own id, unlike
                    // top-level replies, which pass no second id.
                    replyListener.onReply(reply.getCommentId(), reply.getObjectId());
                }
            });
        }
        return view;
    }

    /**
     * Kept in each row's view tag so recycled rows skip the lookups.
     */
    class ReplyViewHolder {

        ImageView icon;
        TextView userName;
        TextView content;
        TextView time;
        TextView replyButton;
        TextView likeButton;
    }
}
