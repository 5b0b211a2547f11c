/*
 * Wraps debug logging under one tag and short toasts of a string resource or an exception's
 * message; showMessage and showError only forward to the two toast forms.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Logger {

    private static final String TAG = "ixdelin";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, Throwable e) {
        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, int resId) {
        toast(context, resId);
    }

    public static void showError(Context context, Throwable e) {
        toast(context, e);
    }
}
