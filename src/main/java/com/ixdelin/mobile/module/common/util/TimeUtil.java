/*
 * Forwards to DateUtil.formatTime, which turns a UTC timestamp into relative text.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;

public class TimeUtil {

    public static String format(Context context, String createdAt) {
        return DateUtil.formatTime(context, createdAt);
    }
}
