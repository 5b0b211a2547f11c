package com.ixdelin.mobile.module.feed.fragments;

public class PostFragment {

    /**
     * Set after a post is deleted, so that the feed list reloads.
     */
    public static boolean refreshRequired;
}
