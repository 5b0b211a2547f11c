package com.ixdelin.mobile.module.feed.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * A user's page ("user_id"); the page itself belongs to another module, not in this project.
 */
public class UserHomeActivity extends AppCompatActivity {
}
