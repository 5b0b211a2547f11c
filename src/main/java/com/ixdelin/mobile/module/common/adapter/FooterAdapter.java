/*
 * Wraps another RecyclerView adapter and appends footer views after its items. Positions below the
 * wrapped count go to the wrapped adapter, and later ones map to footers by their offset. An
 * observer on the wrapped adapter repeats its change notices on this one, and the positions match
 * because items come first.
 */
package com.ixdelin.mobile.module.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The wrapped adapter's items, then the footer views.
 */
public class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer view types run upward from this value, one per footer index; the wrapped adapter's
     * own types must stay out of that range.
     */
    private static final int FOOTER_TYPE = Integer.MIN_VALUE;

    private final RecyclerView.Adapter adapter;
    private final List<View> footers = new ArrayList<>();

    public FooterAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void addFooterView(View view) {
        footers.add(view);
        // After the add, the new footer sits at the last position, so the insert notice uses
        // getItemCount() - 1.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int items = adapter.getItemCount();
        return position < items ? adapter.getItemViewType(position) : FOOTER_TYPE + position - items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types below FOOTER_TYPE + footers.size() are footers, and subtracting FOOTER_TYPE gives
        // the index. Example: with 3 items and 2 footers, position 4 gets type FOOTER_TYPE + 1 and
        // wraps footers.get(1).
        if (viewType < FOOTER_TYPE + footers.size()) {
            return new RecyclerView.ViewHolder(footers.get(viewType - FOOTER_TYPE)) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders hold their views as given, so only item positions are bound.
        if (position < adapter.getItemCount()) {
            adapter.onBindViewHolder(holder, position);
        }
    }
}
