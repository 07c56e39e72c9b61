/*
 * Formats amounts of money for chat.
 */
package com.norvemex.free.utils;

import java.util.Locale;

/**
 * Formatting helpers for player-facing text.
 */
public final class MessageUtils {

    private MessageUtils() {
    }

    /** Formats an amount of money with two decimals, for example 1500.0 as "1500.00". */
    public static String formatMoney(double amount) {
        // Locale.ROOT keeps the decimal point a dot, whatever the server's locale.
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}
