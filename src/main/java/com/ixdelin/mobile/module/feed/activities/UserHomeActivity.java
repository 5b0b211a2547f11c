package com.ixdelin.mobile.module.feed.activities;

/**
 * A user's page ("user_id"): that user's posts, paged as the feed pages them.
 */
public class UserHomeActivity extends PostDetailActivity {
}
