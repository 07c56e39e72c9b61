/*
 * Converts days to milliseconds in long arithmetic, so 7 gives 604800000.
 */
package com.norvemex.free.utils;

/**
 * Time conversions for rental durations.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static long daysToMillis(int days) {
        return days * 24L * 60 * 60 * 1000;
    }
}
