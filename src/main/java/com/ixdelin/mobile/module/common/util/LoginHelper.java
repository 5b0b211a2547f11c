/*
 * Hands the start of login to NavigationUtil.toLogin, which opens the login screen by link.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;

public class LoginHelper {

    public static void startLogin(Context context) {
        NavigationUtil.toLogin(context);
    }
}
