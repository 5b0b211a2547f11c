package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixdelin.mobile.module.common.R;

public class NavigationUtil {

    /**
     * Opens the account module's login screen through the app's module link.
     */
    public static void toLogin(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(context.getString(R.string.app_id) + "://module.login"));
        context.startActivity(intent);
    }
}
