/*
 * Converts dates to and from text in a year-month-day hour:minute:second layout with optional
 * three-digit milliseconds, using two static US-locale formatters.
 */
package com.cydetec.common.vr.annotation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class DateUtils {
    private static final DateFormat dateTimeMillisFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private static final DateFormat dateTimeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private DateUtils() {
    }

    /**
     * Returns null, after printing the stack trace, when the text doesn't parse; a null string
     * throws from matches.
     */
    static Date parseDate(String dateStr) {
        try {
            // strings with a three-digit milliseconds part use the longer format
            if (dateStr.matches(".*\\.\\d{3}$")) {
                return dateTimeMillisFormat.parse(dateStr);
            } else {
                return dateTimeFormat.parse(dateStr);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Output always carries milliseconds, so parseDate reads it back through the millisecond
     * format.
     */
    static String formatDate(Date date) {
        return dateTimeMillisFormat.format(date);
    }


}
