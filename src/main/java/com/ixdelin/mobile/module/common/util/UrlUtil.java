/*
 * Reads the server base url from the mcommon_base_url string resource of the given context.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;

import com.ixdelin.mobile.module.common.R;

public class UrlUtil {

    public static String getBaseUrl(Context context) {
        return context.getString(R.string.mcommon_base_url);
    }
}
