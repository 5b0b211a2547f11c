/*
 * Lists form submissions in a RecyclerView. Each row shows the reformatted creation time, the
 * title with an optional score, and status text. Tapping a row opens WebViewActivity on a URL
 * built from the base URL, the entry's object id, the user id and the session token. The user id
 * is read once when the adapter is built.
 */
package com.ixdelin.mobile.module.formset.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.util.AccountStore;
import com.ixdelin.mobile.module.common.util.DateUtil;
import com.ixdelin.mobile.module.common.util.UrlUtil;
import com.ixdelin.mobile.module.formset.R;
import com.ixdelin.mobile.module.formset.models.FormsetInfo;

import java.util.List;

/**
 * 表单列表的适配器
 */
public class FormsetAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<FormsetInfo> formsets;
    /**
     * Captured once in the constructor, so a later login change is not seen by this adapter.
     */
    private String userId;

    public FormsetAdapter(Context context, List<FormsetInfo> formsets) {
        this.context = context;
        this.formsets = formsets;
        this.userId = AccountStore.getInstance().getUserId(context);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return formsets == null ? 0 : formsets.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FormsetViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        return new FormsetViewHolder(LayoutInflater.from(context).inflate(R.layout.mformset_view_formset_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder.
        bindHolder((FormsetViewHolder) holder, position);
    }

    public void bindHolder(FormsetViewHolder holder, int position) {
        FormsetInfo formsetInfo = formsets.get(position);
        // Drops the "T" separator and the milliseconds from the stored timestamp.
        String time = DateUtil.convertFormat(formsetInfo.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss");
        holder.timeView.setText(time);
        if(formsetInfo.isShowScore()){
            // Appends the score, formatted through the score-unit string, in full-width
            // parentheses after the title.
            holder.titleView.setText(formsetInfo.getFormTitle().concat("（").concat(String.format(context.getString(R.string.mformset_score_unit), formsetInfo.getScore())).concat("）"));
        }else{
            holder.titleView.setText(formsetInfo.getFormTitle());
        }
        // Status 1 means waiting, 2 passed and 3 not passed. Any other value leaves stateView
        // untouched, so a recycled row keeps the previous text.
        switch (formsetInfo.getStatus()) {
            case 1:
                holder.stateView.setText(context.getString(R.string.mformset_type_wait));
                break;
            case 2:
                holder.stateView.setText(context.getString(R.string.mformset_type_pass));
                break;
            case 3:
                holder.stateView.setText(context.getString(R.string.mformset_type_not_pass));
                break;
        }
    }

    public class FormsetViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView titleView;
        TextView timeView;
        TextView stateView;

        public FormsetViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            stateView = itemView.findViewById(R.id.tv_state);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position can be NO_POSITION while the list is changing.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    FormsetInfo info = formsets.get(getAdapterPosition());
                    // No navigation happens without both a user id and an object id.
                    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(info.getObjectId())) {
                        return;
                    }
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // The URL is base + "/member/formset/" + object id plus query values for the
                    // user id, session token and platform, concatenated as they are.
                    intent.putExtra("intent_key_url", UrlUtil.getBaseUrl(context).concat("/member/formset/").concat(info.getObjectId()).concat("?maxleap_userid=").concat(userId).concat("&maxleap_sessiontoken=").concat(AccountStore.getInstance().getSessionToken(context)).concat("&platform=Android"));
                    intent.putExtra("intent_key_title", info.getFormTitle());
                    context.startActivity(intent);
                }
            });
        }
    }
}
