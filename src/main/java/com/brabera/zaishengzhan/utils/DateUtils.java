/*
 * Formats times as text with a new SimpleDateFormat on each call, so calls from any thread never
 * share a formatter. Times use the default time zone and US locale digits.
 */
package com.brabera.zaishengzhan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** "MM-dd", e.g. "03-07". */
    public static String formatMonthDay(long timeMillis) {
        return new SimpleDateFormat("MM-dd", Locale.US).format(new Date(timeMillis));
    }

    /** Now as "yyyy-MM-dd HH:mm". */
    public static String getCurrentDateTimeText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }
}
