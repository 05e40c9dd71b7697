/*
 * Time helpers in seconds since the epoch, with formatters that take milliseconds or seconds and
 * print in the default locale and time zone.
 */
package com.renlano.global.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * @return the current time in seconds, the unit of the server's and the account table's times
     */
    public static long getCurrentTime() {
        // Integer division truncates, so 1999 ms reads as 1 second.
        return System.currentTimeMillis() / 1000;
    }

    public static long now() {
        return getCurrentTime();
    }

    /**
     * @param millis time in milliseconds
     */
    public static String format(long millis, String pattern) {
        // A new SimpleDateFormat per call, because the class isn't thread-safe and so can't be
        // shared.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * @param seconds time in seconds, as getCurrentTime gives it
     */
    public static String formatDate(long seconds, String pattern) {
        // Seconds to milliseconds: 90 becomes 90000.
        return format(seconds * 1000, pattern);
    }
}
