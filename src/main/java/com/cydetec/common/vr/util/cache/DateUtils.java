/*
 * Converts between strings, Unix seconds and Date values for cache expiry checks. HTTP dates and
 * plain second counts are parsed by parseHttpDate. The local "yyyy-MM-dd HH:mm:ss" form is parsed
 * by parseDateTime and produced by currentTimestamp. Every parse failure yields null.
 */
package com.cydetec.common.vr.util.cache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
  private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

  /**
   * Requires a non-null string. Without "GMT" the text is read as seconds, e.g. "60" → 60000 ms
   * after the epoch; non-numeric text gives null. With "GMT" the English RFC 1123 form is parsed.
   */
  public static Date parseHttpDate(String str) {
    if (str.indexOf("GMT") < 0) {
      try {
        long date = Long.valueOf(str);
        return new Date(date * 1000);
      } catch (Exception e) {
        return null;
      }
    } else {
      SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
      try {
        return dateFormat.parse(str.trim());
      } catch (ParseException e) {
        e.printStackTrace();
        return null;
      }
    }
  }

  /**
   * Strictly later only; equal times, or a null on either side, give false.
   */
  public static boolean isAfter(Date dateA, Date dateB) {
    if (dateA == null || dateB == null) {
      return false;
    } else {
      return (dateA.getTime() - dateB.getTime()) > 0;
    }
  }

  public static Date parseDateTime(String str) {
    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
    try {
      return dateFormat.parse(str);
    } catch (ParseException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * A null argument fails when unboxed, and that exception is caught, so the result is null.
   */
  public static Date fromUnixSeconds(Long str) {
    try {
      return new Date(str * 1000);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Formats in the default time zone and locale, matching what parseDateTime reads back.
   */
  public static String currentTimestamp() {
    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
    return dateFormat.format(new Date());
  }
}
