/*
 * Binds a list of comments into RecyclerView rows, each showing avatar, name, parsed text, time, a
 * like toggle, a reply-or-delete button and a nested list of replies. bindComment does the per-row
 * work: its click handlers call FeedApi and, on success, edit the shared Comment objects or the
 * comments list before asking the adapter to redraw. Replies go to a ReplyAdapter attached to the
 * row's NoScrollListView, which recycled rows reuse by swapping in the new comment. Whether
 * replies are expanded is kept on each Comment's show-all flag, which this adapter and
 * ReplyAdapter both read.
 */
package com.ixdelin.mobile.module.feed.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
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
import com.ixdelin.mobile.module.common.widget.NoScrollListView;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.activities.UserHomeActivity;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.models.Comment;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public class CommentAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference: a successful delete removes the item from this same list, so the caller's
     * list shrinks too.
     */
    private ArrayList<Comment> comments;
    /**
     * Passed on to every ReplyAdapter so that replies to comments and to replies reach the same
     * handler.
     */
    private DetailAdapter.OnReplyListener replyListener;

    public CommentAdapter(Context context, ArrayList<Comment> comments, DetailAdapter.OnReplyListener replyListener) {
        this.comments = comments;
        this.context = context;
        this.replyListener = replyListener;
    }

    // Opens the login screen when no user is signed in
    private boolean ensureLoggedIn() {
        if (TextUtils.isEmpty(AccountStore.getInstance().getUserId(context))) {
            LoginHelper.startLogin(context);
            return false;
        }
        // A non-empty stored user id counts as signed in.
        return true;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public CommentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // onCreateViewHolder delegates here, so every row uses the same comment layout regardless
        // of viewType.
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.mfeed_item_detail_comment_item, parent, false), viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindComment((CommentViewHolder) holder, position);
    }

    public void bindComment(CommentViewHolder holder, final int position) {

        final Comment comment = comments.get(position);

        // Requests a 45x45 resized avatar cropped to a circle; the default head image covers both
        // loading and failure.
        ImageLoader.with(context).load(ImageUrlUtil.getResizedUrl(context, comment.getCommenterIcon(), 45, 45)).circle(true).placeholder(R.drawable.ic_timeline_head).error(R.drawable.ic_timeline_head).build().into(holder.icon);

        holder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                context.startActivity(new Intent(context, UserHomeActivity.class).putExtra("user_id", comment.getCommenterId()));
            }
        });

        holder.userName.setText(comment.getCommenterName());
        //解析text
        TextParser.init(context);
        TextParser.setText(holder.content, comment.getContent());
        holder.time.setText(DateUtil.formatTime(context, comment.getCreatedAt()));

        // A liked comment shows its count next to the filled icon; an unliked one shows the plain
        // like label instead of a number.
        if (comment.isLike()) {

            holder.likeButton.setText(String.valueOf(comment.getLikeCount()));
            holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_comments_like, 0, 0, 0);
        } else {

            holder.likeButton.setText(R.string.mfeed_item_post_like);
            holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_comments_unlike, 0, 0, 0);
        }
        holder.likeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Returns before any request is sent, so a signed-out tap only opens login.
                if (!ensureLoggedIn()) {

                    return;
                }

                CommonApi.Callback<ResponseBody> likeCallback = new CommonApi.Callback<ResponseBody>() {

                    @Override
                    public void onFail(Throwable e) {

                        Logger.showMessage(context, R.string.mfeed_user_detail_like_failed);
                        // The model was not changed, so redrawing puts back the icon that was
                        // flipped before the request.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess(ResponseBody body) {

                        // The model is flipped only after the server confirms; e.g. liked with
                        // count 4 becomes unliked with count 3.
                        if (comment.isLike()) {

                            comment.setLike(false);
                            comment.setLikeCount(comment.getLikeCount() - 1);
                        } else {

                            comment.setLike(true);
                            comment.setLikeCount(comment.getLikeCount() + 1);
                        }
                        notifyDataSetChanged();
                    }
                };
                // The icon is switched at once for feedback, ahead of the request; the callback
                // then settles the row by redrawing from the model.
                if (comment.isLike()) {

                    holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_comments_unlike, 0, 0, 0);
                    FeedApi.getInstance().unlikeComment(comment.getObjectId(), likeCallback);
                } else {

                    holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_information_details_comments_like, 0, 0, 0);
                    FeedApi.getInstance().likeComment(comment.getObjectId(), likeCallback);
                }
            }
        });

        // Compares the string form of the commenter id with the signed-in user's id; a match turns
        // the button into delete, any other case into reply.
        if (String.valueOf(comment.getCommenterId()).equals(AccountStore.getInstance().getUserId(context))) {

            holder.replyButton.setText(R.string.mfeed_activity_detail_pic_comment_delete);
            holder.replyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle).setMessage(R.string.activity_circle_del_dialog_message).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            FeedApi.getInstance().deleteComment(comment.getObjectId(), new CommonApi.Callback<ResponseBody>() {

                                @Override
                                public void onFail(Throwable e) {

                                    Logger.showError(context, e);
                                }

                                @Override
                                public void onSuccess(ResponseBody body) {

                                    // Looks the comment up again rather than using the bound
                                    // position, since earlier deletions may have shifted rows;
                                    // notifyItemRemoved then animates just that row.
                                    int index = comments.indexOf(comment);
                                    comments.remove(index);
                                    notifyItemRemoved(index);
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

                    // Top-level reply: only the comment id is passed, with no reply target.
                    replyListener.onReply(comment.getObjectId(), null);
                }
            });
        }

        if (comment.getReplys() != null && comment.getReplys().size() > 0) {

            holder.replyList.setVisibility(View.VISIBLE);

            final ReplyAdapter replyAdapter;
            // First bind of a holder creates the adapter; later binds of the recycled holder reuse
            // it and only swap in the new comment.
            if (holder.replyList.getAdapter() == null) {

                replyAdapter = new ReplyAdapter(context, comment, replyListener);
                holder.replyList.setAdapter(replyAdapter);
            } else {

                // Once a footer has been added, ListView may return a HeaderViewListAdapter
                // wrapper, so the ReplyAdapter is unwrapped from it in that case.
                replyAdapter = holder.replyList.getAdapter() instanceof ReplyAdapter ? (ReplyAdapter) holder.replyList.getAdapter() : (ReplyAdapter) ((HeaderViewListAdapter) holder.replyList.getAdapter()).getWrappedAdapter();
                replyAdapter.setComment(comment);
            }

            // A footer appears only for more than two replies, matching ReplyAdapter's two-row
            // collapsed limit; e.g. 5 replies add a footer whose text is formatted with 5.
            if (comment.getReplys().size() > 2 && holder.replyList.getFooterViewsCount() == 0) {

                View footerView = LayoutInflater.from(context).inflate(R.layout.mfeed_item_detail_comment_listview_foot, null);
                TextView textView = footerView.findViewById(R.id.mfeed_more_reply);
                textView.setText(String.format(context.getString(R.string.mfeed_activity_detail_pic_reply_no), comment.getReplys().size()));
                holder.replyList.addFooterView(footerView);
            } else if (comment.getReplys().size() <= 2 && holder.replyList.getFooterViewsCount() > 0) {

                // A recycled list may still carry the footer from an earlier comment with more
                // replies, so it is dropped when this one has two or fewer.
                holder.replyList.removeFooterView(holder.replyList.findViewById(R.id.mfeed_more_reply));
            }

            // Null when no footer is attached, so the toggle is wired only for comments with more
            // than two replies.
            final TextView replyMoreView = holder.replyList.findViewById(R.id.mfeed_more_reply);
            if (replyMoreView != null) {

                replyMoreView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The flag is stored on the Comment, so the choice survives rebinding;
                        // notifying the reply adapter makes its getCount switch between two rows
                        // and all of them.
                        if (!comment.isShowAll()) {

                            comment.setShowAll(true);
                            replyAdapter.notifyDataSetChanged();
                            replyMoreView.setText(R.string.mfeed_activity_detail_pic_reply_end);
                            replyMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_information_comment_up, 0);
                        } else {

                            comment.setShowAll(false);
                            replyAdapter.notifyDataSetChanged();
                            replyMoreView.setText(String.format(context.getString(R.string.mfeed_activity_detail_pic_reply_no), comment.getReplys().size()));
                            replyMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_information_comment_down, 0);
                        }
                    }
                });

                // Resets the footer text and arrow from the model on every bind, since a recycled
                // footer may still show another comment's state.
                if (comment.isShowAll()) {

                    replyMoreView.setText(R.string.mfeed_activity_detail_pic_reply_end);
                    replyMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_information_comment_up, 0);
                } else {

                    replyMoreView.setText(String.format(context.getString(R.string.mfeed_activity_detail_pic_reply_no), comment.getReplys().size()));
                    replyMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_information_comment_down, 0);
                }
            }
        } else {

            // Null or empty reply lists hide the nested list entirely.
            holder.replyList.setVisibility(View.GONE);
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView userName;
        private TextView content;
        private TextView time;
        private TextView likeButton;
        private TextView replyButton;
        /**
         * A ListView that gets its own ReplyAdapter and optional footer, both kept across
         * recycling.
         */
        private NoScrollListView replyList;

        public CommentViewHolder(View itemView, int viewType) {

            super(itemView);
            this.icon = itemView.findViewById(R.id.feed_user_icon);
            this.userName = itemView.findViewById(R.id.feed_user_name);
            this.content = itemView.findViewById(R.id.feed_detail_content);
            this.time = itemView.findViewById(R.id.feed_detail_time);
            this.likeButton = itemView.findViewById(R.id.feed_detail_zan);
            this.replyButton = itemView.findViewById(R.id.feed_detail_reply);
            this.replyList = itemView.findViewById(R.id.feed_detail_comments);
        }
    }
}
