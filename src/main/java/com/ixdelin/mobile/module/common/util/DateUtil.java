/*
 * Turns date strings into display text. convertFormat reparses a string from one pattern into
 * another. formatTime reads a UTC timestamp and picks a relative phrase from the elapsed whole
 * minutes, hours or days, falling back to a plain date after a week.
 */
package com.ixdelin.mobile.module.common.util;

import android.content.Context;

import com.ixdelin.mobile.module.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    /**
     * Unparseable or null input comes back unchanged. Both patterns use the device time zone, so
     * the clock time is not shifted.
     */
    public static String convertFormat(String date, String fromPattern, String toPattern) {
        try {
            Date parsed = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
            return new SimpleDateFormat(toPattern, Locale.US).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * The server's ISO time (UTC) as the time since then: 刚刚, N分钟前, N小时前, N天前, then the date.
     */
    public static String formatTime(Context context, String createdAt) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = iso.parse(createdAt);
        } catch (ParseException | NullPointerException e) {
            return createdAt;
        }
        // Integer division floors the result. Example: 90 minutes is 5,400,000 ms, which is past
        // HOUR, and 5,400,000 / HOUR reports 1 hour. A future time gives a negative value and
        // reads as just now.
        long elapsed = System.currentTimeMillis() - date.getTime();
        if (elapsed < MINUTE) {
            return context.getString(R.string.mcommon_time_just_now);
        } else if (elapsed < HOUR) {
            return context.getString(R.string.mcommon_time_minutes, elapsed / MINUTE);
        } else if (elapsed < DAY) {
            return context.getString(R.string.mcommon_time_hours, elapsed / HOUR);
        } else if (elapsed < 7 * DAY) {
            return context.getString(R.string.mcommon_time_days, elapsed / DAY);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
