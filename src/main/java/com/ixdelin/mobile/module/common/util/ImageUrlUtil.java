package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class ImageUrlUtil {

    /**
     * The url asking for a picture of that size in dp, as pixels of this screen.
     */
    public static String getResizedUrl(Context context, String url, int widthDp, int heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        return getUrl(context, url, Math.round(widthDp * density), Math.round(heightDp * density));
    }

    /**
     * The url asking for a picture of that size in pixels; a side that isn't positive is left out.
     */
    public static String getUrl(Context context, String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (width > 0) {
            builder.appendQueryParameter("w", String.valueOf(width));
        }
        if (height > 0) {
            builder.appendQueryParameter("h", String.valueOf(height));
        }
        return builder.build().toString();
    }
}
