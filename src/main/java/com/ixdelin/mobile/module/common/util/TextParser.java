/*
 * Forwards to TextStyler; init should run first, since it sets the link colour that setText
 * applies.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;
import android.text.SpannableString;
import android.widget.TextView;

public class TextParser {

    public static void init(Context context) {
        TextStyler.setup(context);
    }

    public static void setText(TextView view, String text) {
        TextStyler.apply(view, new SpannableString(text), 1f);
    }
}
