/*
 * Formats prices to two decimals and shrinks the non-digit prefix of a price shown in a TextView.
 */
package com.ixdelin.mobile.module.common.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import java.util.Locale;

public class PriceUtil {

    public static String format(double price) {
        // Locale.US keeps the point as the decimal separator; 3.456 becomes 3.46.
        return String.format(Locale.US, "%.2f", price);
    }

    /**
     * Draws the currency sign before the figures smaller.
     */
    public static void style(TextView view) {
        String text = view.getText().toString();
        int figures = 0;
        // For "¥12.50" the scan stops at index 1, so only the sign shrinks; text with no digit
        // shrinks whole.
        while (figures < text.length() && !Character.isDigit(text.charAt(figures))) {
            figures++;
        }
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new RelativeSizeSpan(0.7f), 0, figures, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(styled);
    }
}
