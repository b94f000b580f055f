/*
 * Formats a count of seconds as hours, minutes and seconds, each padded to two digits, so 3725
 * gives "01:02:05".
 */
package com.pelvoFen.diallerv5.util;

import java.util.Locale;

/** A count of seconds as "HH:MM:SS". */
public class FormatTime {

    private final long seconds;

    public FormatTime(long seconds) {
        this.seconds = seconds;
    }

    public String getFormatedTime() {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
