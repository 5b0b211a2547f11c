package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

/**
 * Puts text on a view with its web links clickable in the app's primary colour.
 */
public class TextStyler {

    private static int linkColor;

    public static void setup(Context context) {
        linkColor = ContextCompat.getColor(context, R.color.color_primary);
    }

    /**
     * Keeps the spans it is given; no emoticon set ships with this project, so scale sizes nothing.
     */
    public static void apply(TextView view, SpannableString text, float scale) {
        Linkify.addLinks(text, Linkify.WEB_URLS);
        view.setLinkTextColor(linkColor);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(text);
    }
}
