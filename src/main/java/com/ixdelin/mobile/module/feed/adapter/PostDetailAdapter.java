/*
 * Shows each PostDetail in a RecyclerView as one detail card: the author header, a picture pager
 * whose height follows the current picture, title and collapsible text, location, an attached
 * product, like, favorite and comment counters with two comment previews, share, and a comment
 * prompt. onCreateViewHolder inflates the card and onBindViewHolder passes each row to bindPost.
 * bindPost reads the post, fills the views and sets click listeners that call FeedApi and update
 * the views in place. Like, favorite and follow clicks change the views before the request
 * returns, and the PostDetail itself is only changed in onSuccess. Two adapter-wide flags stop a
 * second like or favorite request while one is pending. The current user's id and avatar are read
 * once in the constructor, while guarded clicks check login again each time.
 */
package com.ixdelin.mobile.module.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.MapNaviActivity;
import com.ixdelin.mobile.module.common.api.CommonApi.ApiCallback;
import com.ixdelin.mobile.module.common.util.AccountStore;
import com.ixdelin.mobile.module.common.util.ImageLoader;
import com.ixdelin.mobile.module.common.util.ImageUrlUtil;
import com.ixdelin.mobile.module.common.util.Logger;
import com.ixdelin.mobile.module.common.util.NavigationUtil;
import com.ixdelin.mobile.module.common.util.PriceUtil;
import com.ixdelin.mobile.module.common.util.ShareUtil;
import com.ixdelin.mobile.module.common.util.TextStyler;
import com.ixdelin.mobile.module.common.util.TimeUtil;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.feed.R;
import com.ixdelin.mobile.module.feed.activities.CommentActivity;
import com.ixdelin.mobile.module.feed.activities.UserHomeActivity;
import com.ixdelin.mobile.module.feed.api.FeedApi;
import com.ixdelin.mobile.module.feed.util.CountFormatter;
import com.ixdelin.mobile.module.feed.fragments.PostFragment;
import com.ixdelin.mobile.module.feed.models.Image;
import com.ixdelin.mobile.module.feed.models.PostDetail;
import com.ixdelin.mobile.module.feed.models.Product;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class PostDetailAdapter extends RecyclerView.Adapter {

    /**
     * Screen size captured once in the constructor. Its width scales the pictures and locates
     * pages inside the transformer, and its height bounds the pager height.
     */
    private DisplayMetrics displayMetrics;
    private Context context;
    private ArrayList<PostDetail> posts;
    private String userAvatar;
    private String userId;
    private OnPostActionListener listener;
    /**
     * Shared by every row, not stored per post. While any like or unlike request is pending, like
     * taps on all cards are ignored until a callback clears it.
     */
    private boolean likeInProgress = false;
    /**
     * Works like likeInProgress, but for favorite requests: one pending favor or unfavor blocks
     * favorite taps on every card.
     */
    private boolean favorInProgress = false;

    /**
     * Host callback. In this adapter only the comment prompt calls it, passing the post id and
     * null for both other arguments.
     */
    public interface OnPostActionListener {

        void onAction(String postId, String postUserId, String action);
    }

    /**
     * Takes an Activity rather than a Context because display metrics are read from its window
     * manager, and the delete flow later casts the context back to Activity to finish it. The list
     * is kept by reference, so changes the caller makes are seen on the next getItemCount and
     * bind. userAvatar and userId are snapshots taken here and are not refreshed later.
     */
    public PostDetailAdapter(Activity activity, ArrayList<PostDetail> posts, OnPostActionListener listener) {
        this.context = activity;
        this.posts = posts;
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        userAvatar = AccountStore.getInstance().getIcon(context);
        userId = AccountStore.getInstance().getUserId(context);
        this.listener = listener;
    }

    /**
     * Looks up every view of the card once, so binding does not search the view tree each time.
     * talkButton's parent view doubles as the container of the whole product section.
     */
    class PostDetailViewHolder extends RecyclerView.ViewHolder {

        ImageView userIcon;
        TextView userName, userTime, followButton;
        View deleteButton;

        TextView titleText, descText, expandButton;

        TextView likeCountText;
        View likeArea;
        ImageView likeIcon;
        View commentArea;
        TextView commentCountText;
        View favorArea;
        ImageView favorIcon;
        TextView favorCountText;
        View shareArea;

        ViewPager picsPager;
        TextView picsNumber;

        View locationArea;
        TextView locationText;

        ImageView productIcon;
        TextView talkButton;
        TextView priceText;
        TextView productGoText;

        TextView commentAction;
        ImageView commentIcon;

        LinearLayout commentContainer;
        TextView comment1Text;
        TextView comment2Text;
        TextView commentCountLabel;

        /**
         * Each lookup depends on the inflated mfeed_item_detail_pic_scroll layout containing that
         * id. A missing id leaves the field null, and the bind step using it throws.
         */
        public PostDetailViewHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.feed_user_icon);
            userName = itemView.findViewById(R.id.feed_user_name);
            userTime = itemView.findViewById(R.id.feed_user_time);
            followButton = itemView.findViewById(R.id.feed_user_attention);
            deleteButton = itemView.findViewById(R.id.mfeed_detail_delete);

            picsPager = itemView.findViewById(R.id.feed_pics_detail);
            picsNumber = itemView.findViewById(R.id.feed_pics_no);

            titleText = itemView.findViewById(R.id.feed_detail_title);
            descText = itemView.findViewById(R.id.feed_detail_desc);
            expandButton = itemView.findViewById(R.id.feed_content_expand);

            locationArea = itemView.findViewById(R.id.rl_location);
            locationText = itemView.findViewById(R.id.tv_location);

            productIcon = itemView.findViewById(R.id.feed_detail_product_icon);
            talkButton = itemView.findViewById(R.id.feed_detail_talk);
            priceText = itemView.findViewById(R.id.feed_detail_price);
            productGoText = itemView.findViewById(R.id.feed_detail_product_go);

            likeArea = itemView.findViewById(R.id.mfeed_like_area);
            likeIcon = itemView.findViewById(R.id.mfeed_like_icon);
            likeCountText = itemView.findViewById(R.id.mfeed_like);
            commentArea = itemView.findViewById(R.id.mfeed_comment_area);
            commentCountText = itemView.findViewById(R.id.mfeed_comment);
            favorArea = itemView.findViewById(R.id.mfeed_favor_area);
            favorIcon = itemView.findViewById(R.id.mfeed_favor_icon);
            favorCountText = itemView.findViewById(R.id.mfeed_favor);
            shareArea = itemView.findViewById(R.id.mfeed_share_area);

            commentAction = itemView.findViewById(R.id.comment_action);
            commentIcon = itemView.findViewById(R.id.comment_icon);

            commentContainer = itemView.findViewById(R.id.mfeed_comment_contain);
            comment1Text = itemView.findViewById(R.id.comment_1);
            comment2Text = itemView.findViewById(R.id.comment_2);
            commentCountLabel = itemView.findViewById(R.id.comment_count);
        }
    }

    /**
     * Draws the like counter and icon from the post's stored state only. A count of zero or less
     * shows the label string instead of a number. It runs on bind and after a like request ends,
     * and that is how a failed request undoes the early display: the post was left unchanged on
     * error.
     */
    private void updateLikeState(PostDetail post, PostDetailViewHolder holder) {
        if (post.getLikeCount() > 0) {
            holder.likeCountText.setText(CountFormatter.format(post.getLikeCount()));
        } else {
            holder.likeCountText.setText(R.string.mfeed_item_post_like);
        }

        if (post.isLike()) {
            holder.likeIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_primary));
            holder.likeIcon.setImageResource(R.mipmap.ic_information_details_like);
        } else {
            holder.likeIcon.setColorFilter(ContextCompat.getColor(context, R.color.r_color_assist_3));
            holder.likeIcon.setImageResource(R.mipmap.ic_information_details_unlike);
        }

    }

    /**
     * Same scheme as updateLikeState, for the favorite counter and icon. A count of zero or less
     * shows the favor label, and a favorited post gets the primary colour and the collection icon.
     */
    private void updateFavorState(PostDetail post, PostDetailViewHolder holder) {
        if (post.getFavoriteCount() > 0) {
            holder.favorCountText.setText(CountFormatter.format(post.getFavoriteCount()));
        } else {
            holder.favorCountText.setText(R.string.mfeed_item_post_favor);
        }

        if (post.isFavorite()) {
            holder.favorIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_primary));
            holder.favorIcon.setImageResource(R.mipmap.ic_information_details_collection);
        } else {
            holder.favorIcon.setColorFilter(ContextCompat.getColor(context, R.color.r_color_assist_3));
            holder.favorIcon.setImageResource(R.mipmap.ic_information_details_uncollection);
        }
    }

    /**
     * Reads the user id fresh instead of using the cached field, so a login made after the adapter
     * was built still counts. With no id it opens the login screen and returns false, and callers
     * then drop the action.
     */
    private boolean checkLogin() {
        String userId = AccountStore.getInstance().getUserId(context);
        if (TextUtils.isEmpty(userId)) {
            NavigationUtil.toLogin(context);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Inflates with the parent but attachToRoot false, so the card gets the RecyclerView's layout
     * params while RecyclerView attaches it itself.
     */
    public PostDetailViewHolder createPostViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mfeed_item_detail_pic_scroll, parent, false);
        return new PostDetailViewHolder(view);
    }

    /**
     * Fills one recycled holder in numbered sections. Visibility is set in both branches of each
     * section, and listeners are set again, so a holder reused from another post does not keep
     * that post's state.
     */
    public void bindPost(final PostDetailViewHolder holder, int position) {

        final PostDetail post = posts.get(position);

        // 1. Show user info.
        String avatarUrl = ImageUrlUtil.getResizedUrl(context, post.getAuthorIcon(), 35, 35);
        // The author avatar is requested resized to 35 by 35 and drawn as a circle. The head icon
        // is used both while loading and on failure.
        ImageLoader.with(context).load(avatarUrl).circle(true).placeholder(R.mipmap.ic_timeline_head).error(R.mipmap.ic_timeline_head).centerCrop().into(holder.userIcon);
        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, UserHomeActivity.class).putExtra("user_id", post.getAuthorId()));
            }
        });
        holder.userName.setText(post.getAuthorName());
        holder.userTime.setText(TimeUtil.format(context, post.getCreatedAt()));
        // The author id goes through String.valueOf before comparing with the stored user id. On a
        // match the card shows delete in place of follow.
        if (String.valueOf(post.getAuthorId()).equals(AccountStore.getInstance().getUserId(context))) {
            holder.followButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete first asks for confirmation. Only the positive button sends
                    // deletePost, and cancel just closes the dialog.
                    new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                            .setMessage(R.string.activity_circle_del_dialog_message)
                            .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FeedApi.getInstance().deletePost(post.getObjectId(), new ApiCallback<ResponseBody>() {
                                        @Override
                                        public void onSuccess(ResponseBody responseBody) {
                                            // On success it marks PostFragment for refresh, posts
                                            // a FEED event on the default EventBus for
                                            // subscribers, then finishes the host Activity,
                                            // because the deleted post can no longer be shown.
                                            Logger.toast(context, R.string.activity_post_detail_delete_forward_reply);
                                            PostFragment.refreshRequired = true;
                                            EventBus.getDefault().post(new AMEvent.FEED());
                                            ((Activity) context).finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // On failure only a toast is shown. The dialog is
                                            // already gone and the card stays as it was.
                                            Logger.toast(context, e);
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .show();
                }
            });
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            // Cleared because a recycled holder may still carry the delete listener bound for one
            // of the user's own posts.
            holder.deleteButton.setOnClickListener(null);
            // Followed authors get the unattention background and muted text. Others get the
            // attention background and highlight text.
            if (post.isFollow()) {
                holder.followButton.setBackgroundResource(R.drawable.btn_unattention);
                holder.followButton.setText(R.string.mfeed_item_user_followed);
                holder.followButton.setTextColor(context.getResources().getColor(R.color.r_color_assist_3));
            } else {
                holder.followButton.setBackgroundResource(R.drawable.btn_attention);
                holder.followButton.setText(R.string.mfeed_item_user_follow);
                holder.followButton.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
            }
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Following needs a login. Without one, checkLogin has already opened the
                    // login screen.
                    if (!checkLogin()) {
                        return;
                    }
                    // On success the stored follow flag is flipped to match the button already
                    // drawn below. On error the button is restyled from the unchanged flag, which
                    // undoes the early change.
                    ApiCallback<ResponseBody> followCb = new ApiCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) {
                            post.setFollow(!post.isFollow());
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.toast(context, R.string.mfeed_user_detail_like_failed);
                            if (post.isFollow()) {
                                holder.followButton.setBackgroundResource(R.drawable.btn_unattention);
                                holder.followButton.setText(R.string.mfeed_item_user_followed);
                                holder.followButton.setTextColor(context.getResources().getColor(R.color.r_color_assist_3));
                            } else {
                                holder.followButton.setBackgroundResource(R.drawable.btn_attention);
                                holder.followButton.setText(R.string.mfeed_item_user_follow);
                                holder.followButton.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                            }
                        }
                    };
                    // The button shows the target state before the request is sent. For example,
                    // an author already followed switches to the "follow" style and unfollowUser
                    // is called.
                    if (post.isFollow()) {
                        holder.followButton.setBackgroundResource(R.drawable.btn_attention);
                        holder.followButton.setText(R.string.mfeed_item_user_follow);
                        holder.followButton.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
                        FeedApi.getInstance().unfollowUser(String.valueOf(post.getAuthorId()), followCb);
                    } else {
                        holder.followButton.setBackgroundResource(R.drawable.btn_unattention);
                        holder.followButton.setText(R.string.mfeed_item_user_followed);
                        holder.followButton.setTextColor(context.getResources().getColor(R.color.r_color_assist_3));
                        FeedApi.getInstance().followUser(String.valueOf(post.getAuthorId()), followCb);
                    }
                }
            });
        }

        // 2. Show pictures.
        final ArrayList<Image> list = new ArrayList<>();
        // Each picture is passed through Image.calculatePictureSize with the screen width. The
        // results go into a separate list that the pager, the transformer and the counter all
        // read.
        for (Image image : post.getImages()) {
            list.add(Image.calculatePictureSize(displayMetrics.widthPixels, image));
        }
        // The transformer resizes the pager while a swipe is in progress. Between swipes the
        // height set for page 0 in instantiateItem stays.
        holder.picsPager.setPageTransformer(true, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(View page, float position) {
                // Only the page in the range (0, 1], the one sliding in from the right, drives the
                // resize. Pages are one unit apart, so at most one page matches per frame.
                if (position > 0f && position <= 1f) {
                    int left = (int) page.getX();
                    // page.getX() is the page's left edge in the pager content. Dividing by the
                    // screen width gives that page's index, and minus 1 gives the page being left.
                    // Example: width 1080, incoming page at x 2160 gives index 1, so the current
                    // image is 1 and the next is 2. This relies on each page being exactly one
                    // screen wide.
                    int index = left / displayMetrics.widthPixels - 1;
                    Image nextImage = list.get(index + 1);
                    Image currentImage = list.get(index);

                    // Fix the height of view pager.
                    float incrementHeight = (nextImage.scaleHeight - currentImage.scaleHeight) * (1 - position);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.picsPager.getLayoutParams();
                    layoutParams.width = currentImage.scaleWidth;
                    // The height is clamped between a quarter and two thirds of the screen height.
                    // With heightPixels 1920 that is 480 to 1280. The width follows the current
                    // image's scaled width.
                    layoutParams.height = Math.min(Math.max((int) (currentImage.scaleHeight + incrementHeight), displayMetrics.heightPixels / 4), displayMetrics.heightPixels * 2 / 3);
                    holder.picsPager.setLayoutParams(layoutParams);
                    holder.picsPager.requestLayout();
                }
            }
        });
        // A new PagerAdapter is built on every bind over this post's scaled list. Each page is a
        // new ImageView that destroyItem removes, and pages are not reused.
        final PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);

            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final ImageView imageView = new ImageView(context);
                imageView.setTag(position);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                String url = list.get(position).url;
                ImageLoader.with(context).load(ImageUrlUtil.getUrl(context, url, -1, 0))
                        .error(R.mipmap.def_item_details)
                        .circle(false)
                        .placeholder(R.mipmap.def_item_details)
                        .into(imageView);
                container.addView(imageView);
                // The width and height are set only after addView, because an ImageView created
                // with new has no layout params until the container gives it some.
                imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                // Only page 0 sets the first pager height, because the transformer runs only
                // during a swipe. It uses the same quarter-to-two-thirds clamp.
                if (position == 0) {
                    // Fix the height of view pager.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.picsPager.getLayoutParams();
                    layoutParams.width = list.get(position).scaleWidth;
                    layoutParams.height = Math.min(Math.max(list.get(position).scaleHeight, displayMetrics.heightPixels / 4), displayMetrics.heightPixels * 2 / 3);
                    holder.picsPager.setLayoutParams(layoutParams);
                }

                return imageView;
            }
        };
        // Replacing the adapter rebuilds all pages for this post. Old page listeners are removed
        // so a recycled holder does not update the counter from another post's list.
        holder.picsPager.setAdapter(pagerAdapter);
        holder.picsPager.clearOnPageChangeListeners();
        holder.picsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: selecting position 2 out of 5 pictures shows "3/5".
                holder.picsNumber.setText((position + 1) + "/" + list.size());
            }

        });
        // Sets the starting counter from the pager's current item, since onPageSelected only fires
        // on a later page change.
        holder.picsNumber.setText((holder.picsPager.getCurrentItem() + 1) + "/" + list.size());

        // 3. Show title and content.
        if (TextUtils.isEmpty(post.getTitle())) {
            // The title is hidden when it is null or empty, and shown with its text otherwise.
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(post.getTitle());
        }

        if (TextUtils.isEmpty(post.getContent())) {
            // The description is hidden when empty. The expand logic below only runs for posts
            // that have content.
            holder.descText.setVisibility(View.GONE);
        } else {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(post.getContent());

            // Decide after layout whether the expand button is needed.
            holder.descText.post(new Runnable() {

                @Override
                public void run() {
                    // The ellipsis count of the last line is only known after layout, so it is
                    // read in a posted Runnable. If there is still no layout the count stays 0.
                    // The button shows only when exactly 3 lines are displayed and the last one is
                    // ellipsized or the shown text differs from the content. So a text that fits
                    // in exactly 3 lines gets no button.
                    int ellipsisCount = 0;
                    if (holder.descText.getLayout() != null) {
                        ellipsisCount = holder.descText.getLayout().getEllipsisCount(holder.descText.getLineCount() - 1);
                    }
                    if (holder.descText.getLineCount() == 3 && (ellipsisCount > 0 || !holder.descText.getText().toString().equals(post.getContent()))) {
                        holder.expandButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.expandButton.setVisibility(View.GONE);
                    }
                }
            });

            holder.expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between 3 lines and a cap of 1000 lines, which acts as no limit. The
                    // current maximum is read through TextViewCompat, and the button label
                    // switches between collapse and expand.
                    if (TextViewCompat.getMaxLines(holder.descText) == 3) {
                        holder.descText.setMaxLines(1000);
                        holder.expandButton.setText(R.string.pro_collapse_text);
                    } else {
                        holder.descText.setMaxLines(3);
                        holder.expandButton.setText(R.string.pro_expand_text);
                    }
                }
            });
        }

        // 4. Show location.
        if (TextUtils.isEmpty(post.getAddress())) {
            // The location row is hidden when the address is null or empty. Otherwise it shows the
            // address and opens map navigation on tap.
            holder.locationArea.setVisibility(View.GONE);
        } else {
            holder.locationArea.setVisibility(View.VISIBLE);
            holder.locationText.setText(post.getAddress());
            holder.locationArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String locationName = post.getAddress();
                    PostDetail.Location location = post.getLocation();
                    // With no Location object the coordinates passed on stay 0 and 0.
                    double latitude = 0, longitude = 0;
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                    String locationDetail = "";
                    // For an address containing "·", the text after the first "·" becomes the
                    // detail, and the name is the whole address with every "·" removed. "A·B"
                    // gives detail "B" and name "AB". "A·" splits to one element because trailing
                    // empty strings are dropped, so the detail stays "".
                    if (locationName.contains("·")) {
                        String[] array = locationName.split("·");
                        if (array.length > 1) {
                            locationDetail = array[1];
                        }
                        locationName = locationName.replace("·", "");
                    }
                    // The detail string is passed as both of the first two text arguments.
                    MapNaviActivity.start(context, locationDetail, locationDetail, locationName, true, latitude, longitude);
                }
            });
        }

        // 5. Show product info.
        if (post.getProduct() != null || post.getMallProduct() != null) {
            // The regular product is used before the mall product when both exist. The click
            // handler checks getProduct() the same way, so the card and the screen it opens refer
            // to the same item.
            final Product product = post.getProduct() == null ? post.getMallProduct() : post.getProduct();
            ((View) holder.talkButton.getParent()).setVisibility(View.VISIBLE);
            // The product title goes on talkButton, and the cover is loaded resized to 86 by 86
            // with def_item as placeholder and error image.
            holder.talkButton.setText(product.getTitle());
            ImageLoader.with(context).load(ImageUrlUtil.getResizedUrl(context, product.getCoverIcon(), 86, 86)).placeholder(R.mipmap.def_item).error(R.mipmap.def_item).into(holder.productIcon);
            // The price is formatted by PriceUtil, put into the product_price template, then
            // styled by PriceUtil on the view.
            holder.priceText.setText(String.format(context.getString(R.string.product_price), PriceUtil.format(product.getPrice())));
            PriceUtil.style(holder.priceText);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens an implicit intent whose URI scheme is the app_id string, with the id
                    // passed as a String extra. A regular product goes to module.product.detail
                    // and a mall product to module.business.detail.
                    Intent intent = new Intent();
                    if (post.getProduct() != null) {
                        intent.putExtra("id", String.valueOf(post.getProduct().getId()));
                        intent.setData(Uri.parse(context.getString(R.string.app_id) + "://module.product.detail"));
                    } else {
                        intent.putExtra("id", String.valueOf(post.getMallProduct().getId()));
                        intent.setData(Uri.parse(context.getString(R.string.app_id) + "://module.business.detail"));
                    }
                    context.startActivity(intent);
                }
            };
            // The same listener is set on the icon, the title and the go text, so any of them
            // opens the product.
            holder.productIcon.setOnClickListener(onClickListener);
            holder.talkButton.setOnClickListener(onClickListener);
            holder.productGoText.setOnClickListener(onClickListener);
        } else {
            ((View) holder.talkButton.getParent()).setVisibility(View.GONE);
        }

        // 6. Show like number.
        updateLikeState(post, holder);
        holder.likeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored when not logged in, or while any card's like request is
                // pending.
                if (!checkLogin() || likeInProgress) {
                    return;
                }
                // On success the stored flag and count are flipped, then redrawn from the post. On
                // error the unchanged post is redrawn, which undoes the early display. Both paths
                // clear the pending flag.
                ApiCallback<ResponseBody> likeCb = new ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        if (post.isLike()) {
                            post.setLike(false);
                            post.setLikeCount(post.getLikeCount() - 1);
                        } else {
                            post.setLike(true);
                            post.setLikeCount(post.getLikeCount() + 1);
                        }
                        updateLikeState(post, holder);
                        likeInProgress = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.toast(context, e);
                        updateLikeState(post, holder);
                        likeInProgress = false;
                    }
                };
                // The request is sent first, then the target state is drawn. Unliking a post with
                // count 1 shows the label, since the new count is 0. Unliking with count 5 shows
                // 4. Liking with count 0 shows 1.
                if (post.isLike()) {
                    FeedApi.getInstance().unlikePost(post.getObjectId(), likeCb);
                    holder.likeIcon.setColorFilter(ContextCompat.getColor(context, R.color.r_color_assist_3));
                    holder.likeIcon.setImageResource(R.mipmap.ic_information_details_unlike);
                    if (post.getLikeCount() <= 1) {
                        holder.likeCountText.setText(R.string.mfeed_item_post_like);
                    } else {
                        holder.likeCountText.setText(CountFormatter.format(post.getLikeCount() - 1));
                    }
                } else {
                    FeedApi.getInstance().likePost(post.getObjectId(), likeCb);
                    holder.likeIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_primary));
                    holder.likeIcon.setImageResource(R.mipmap.ic_information_details_like);
                    holder.likeCountText.setText(CountFormatter.format(post.getLikeCount() + 1));
                }
                // Set after the request is sent. Only the two callbacks in likeCb clear it again.
                likeInProgress = true;
            }
        });

        // 7. Show favorite number.
        updateFavorState(post, holder);
        holder.favorArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same guard as likes: a login is needed, and any pending favorite request blocks
                // the tap.
                if (!checkLogin() || favorInProgress) {
                    return;
                }
                // Mirrors likeCb. Success flips the stored favorite flag and count, error redraws
                // the unchanged state, and both clear favorInProgress.
                ApiCallback<ResponseBody> favoriteCb = new ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        if (post.isFavorite()) {
                            post.setFavorite(false);
                            post.setFavoriteCount(post.getFavoriteCount() - 1);
                        } else {
                            post.setFavorite(true);
                            post.setFavoriteCount(post.getFavoriteCount() + 1);
                        }
                        updateFavorState(post, holder);
                        favorInProgress = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.toast(context, e);
                        updateFavorState(post, holder);
                        favorInProgress = false;
                    }
                };
                // Early display like the like button. Unfavoriting at count 1 or below shows the
                // label, otherwise the count minus 1. Favoriting shows the count plus 1.
                if (post.isFavorite()) {
                    FeedApi.getInstance().unfavorPost(post.getObjectId(), favoriteCb);
                    holder.favorIcon.setColorFilter(ContextCompat.getColor(context, R.color.r_color_assist_3));
                    holder.favorIcon.setImageResource(R.mipmap.ic_information_details_uncollection);
                    if (post.getFavoriteCount() <= 1) {
                        holder.favorCountText.setText(R.string.mfeed_item_post_favor);
                    } else {
                        holder.favorCountText.setText(CountFormatter.format(post.getFavoriteCount() - 1));
                    }
                } else {
                    FeedApi.getInstance().favorPost(post.getObjectId(), favoriteCb);
                    holder.favorIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_primary));
                    holder.favorIcon.setImageResource(R.mipmap.ic_information_details_collection);
                    holder.favorCountText.setText(CountFormatter.format(post.getFavoriteCount() + 1));
                }
                favorInProgress = true;
            }
        });

        // 8. Show comment number.
        if(post.getCommentCount() > 0) {
            // With a positive count, the number, the preview block and the "N comments" label are
            // shown. Otherwise the plain comment label is shown and the preview block is hidden.
            holder.commentCountText.setText(CountFormatter.format(post.getCommentCount()));
            holder.commentContainer.setVisibility(View.VISIBLE);
            holder.commentCountLabel.setText(String.format(context.getString(R.string.mfeed_activity_detail_pic_comment_no), post.getCommentCount()));

            // A null comment list hides both previews. Otherwise the first two entries, when
            // present, are shown and any missing slot is hidden, whatever the total count says.
            if (post.getComments() != null) {
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                if(post.getComments().size() > 0) {
                    holder.comment1Text.setVisibility(View.VISIBLE);
                    String name = post.getComments().get(0).getCommenterName();
                    // Each preview is the commenter name, a full-width colon and the content, with
                    // the bold span covering only the name.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(name + "：");
                    ssb.setSpan(boldSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ssb.append(post.getComments().get(0).getContent());
                    // TextStyler.setup is called with the context before every apply on the
                    // preview text.
                    TextStyler.setup(context);
                    TextStyler.apply(holder.comment1Text, new SpannableString(ssb), 0.5f);
                } else {
                    holder.comment1Text.setVisibility(View.GONE);
                }
                if(post.getComments().size() > 1) {
                    holder.comment2Text.setVisibility(View.VISIBLE);
                    String name = post.getComments().get(1).getCommenterName();
                    SpannableStringBuilder ssb = new SpannableStringBuilder(name + "：");
                    ssb.setSpan(boldSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ssb.append(post.getComments().get(1).getContent());
                    TextStyler.setup(context);
                    TextStyler.apply(holder.comment2Text, new SpannableString(ssb), 0.5f);
                } else {
                    holder.comment2Text.setVisibility(View.GONE);
                }
            } else {
                holder.comment1Text.setVisibility(View.GONE);
                holder.comment2Text.setVisibility(View.GONE);
            }
        } else {
            holder.commentCountText.setText(R.string.mfeed_item_post_comment);
            holder.commentContainer.setVisibility(View.GONE);
        }

        holder.commentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment area needs a login before it opens CommentActivity for this post id.
                // The count label below opens the same screen without that check.
                if (!checkLogin()) {
                    return;
                }
                context.startActivity(new Intent(context, CommentActivity.class).putExtra("intent_key_post_id", post.getObjectId()));
            }
        });
        holder.commentCountLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, CommentActivity.class).putExtra("intent_key_post_id", post.getObjectId()));
            }
        });

        // 9. Show share event
        holder.shareArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share link is the base URL plus /feed/detail/ plus the post id, with ?uid=
                // and the cached user id added when that id is not empty. Base "B", id "42" and
                // uid "7" give "B/feed/detail/42?uid=7".
                String baseUrl = ShareUtil.getBaseUrl(context);
                String url = baseUrl + "/feed/detail/" + post.getObjectId();
                if(!TextUtils.isEmpty(userId)) {
                    url += ("?uid=" + userId);
                }
                String title = post.getTitle();
                String desc = post.getContent();
                // The picture is the first original image URL from the post, not the scaled list.
                // It is null when there are no images or the first URL is empty.
                String picUrl = post.getImages().isEmpty() || TextUtils.isEmpty(post.getImages().get(0).url) ? null : post.getImages().get(0).url;
                // Title and description come straight from the post and may be null. The mini
                // program path is fixed to the feed detail page, circle sharing is off and
                // copy-to-share is on.
                ShareContent shareContent = new ShareContent.Builder()
                        .title(title)
                        .desc(desc)
                        .picUrl(picUrl)
                        .shareUrl(url)
                        .circleShare(false)
                        .miniProgramPath("/pages/feed/detail/index")
                        .copyToShare(true).build();
                ShareUtil.share(context, shareContent);
            }
        });

        // The prompt shows the current user's avatar cached at construction, loaded at 35 by 35 as
        // a circle, with the head icon as placeholder and error image.
        ImageLoader.with(context)
                .load(ImageUrlUtil.getResizedUrl(context, userAvatar, 35, 35))
                .circle(true)
                .placeholder(R.mipmap.ic_timeline_head)
                .error(R.mipmap.ic_timeline_head)
                .centerCrop()
                .into(holder.commentIcon);

        holder.commentAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt passes only the post id to the host listener, with null user id and
                // action.
                listener.onAction(post.getObjectId(), null, null);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same card type, so viewType does not change what is built.
        return createPostViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PostDetailViewHolder.
        bindPost((PostDetailViewHolder) holder, position);
    }
}
