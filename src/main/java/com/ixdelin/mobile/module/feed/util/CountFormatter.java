package com.ixdelin.mobile.module.feed.util;

import java.util.Locale;

public class CountFormatter {

    /**
     * The count as it is below 10000, above it in 万 with one decimal ("1.2w").
     */
    public static String format(int count) {
        return count < 10000 ? String.valueOf(count) : String.format(Locale.US, "%.1fw", count / 10000f);
    }
}
