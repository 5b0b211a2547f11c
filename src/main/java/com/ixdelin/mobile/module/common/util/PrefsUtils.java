/*
 * Reads and writes string values in a named private SharedPreferences file; putString uses apply,
 * which updates memory at once and saves to disk in the background.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;

public class PrefsUtils {

    public static String getString(Context context, String prefsName, String key, String defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
