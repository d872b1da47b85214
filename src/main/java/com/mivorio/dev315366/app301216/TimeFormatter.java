/*
 * Turns a millisecond count into clock text by integer division, dropping any part below a second;
 * Locale.US keeps the digits ASCII whatever the device locale is.
 */
package com.mivorio.dev315366.app301216;

import java.util.Locale;

public final class TimeFormatter {
    /**
     * Formats elapsed milliseconds as m:ss, or h:mm:ss from an hour on: 0 gives "0:00" and
     * 3725000 gives "1:02:05".
     */
    public static String format(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
