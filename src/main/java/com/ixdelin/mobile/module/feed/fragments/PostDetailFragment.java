/*
 * Shows one post, taken from its arguments, in a single-item RecyclerView through
 * PostDetailAdapter, and opens the comment screen for any action the adapter reports.
 */
package com.ixdelin.mobile.module.feed.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.feed.activities.CommentActivity;
import com.ixdelin.mobile.module.feed.adapter.PostDetailAdapter;
import com.ixdelin.mobile.module.feed.models.PostDetail;

import java.util.ArrayList;

/**
 * One post of the detail pager.
 */
public class PostDetailFragment extends Fragment implements PostDetailAdapter.OnPostActionListener {

    private static final String ARG_POST = "post";

    public static PostDetailFragment newInstance(PostDetail post) {
        PostDetailFragment fragment = new PostDetailFragment();
        Bundle args = new Bundle();
        // Stored in the arguments Bundle, which the fragment manager restores, so the post
        // survives recreation.
        args.putSerializable(ARG_POST, post);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter takes a list, so the one post is wrapped in a new list each time the view is
        // built.
        ArrayList<PostDetail> posts = new ArrayList<>();
        posts.add((PostDetail) getArguments().getSerializable(ARG_POST));
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new PostDetailAdapter(getActivity(), posts, this));
        return recyclerView;
    }

    @Override
    public void onAction(String postId, String postUserId, String action) {
        // postUserId and action are not looked at; every action opens CommentActivity for this
        // post.
        startActivity(new Intent(getActivity(), CommentActivity.class).putExtra("intent_key_post_id", postId));
    }
}
