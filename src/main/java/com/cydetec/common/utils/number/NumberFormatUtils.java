/*
 * Number formatting and rounding helpers, built mostly on BigDecimal so that decimal digits round
 * as written rather than by their binary value. Parse failures fall back to another parser or to
 * 0. One DecimalFormat is kept statically for thousands grouping.
 */
package com.cydetec.common.utils.number;

import com.cydetec.common.utils.image.NumberParser;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberFormatUtils {

    public static final DecimalFormat thousandsFormat;

    static {
        // "#,###" groups by threes and keeps no fraction digits, e.g. 1234567 gives "1,234,567"
        // and 1234.56 gives "1,235".
        thousandsFormat = new DecimalFormat("#,###");
    }

    private NumberFormatUtils() {
        throw new IllegalStateException("Do not need instantiate!");
    }

    public static String formatThousands(String value) {
        try {
            // Null or non-numeric text makes BigDecimal throw a RuntimeException, which routes the
            // value to NumberParser.parseFloat.
            return thousandsFormat.format(new BigDecimal(value.trim()));
        } catch (RuntimeException e) {
            return thousandsFormat.format(NumberParser.parseFloat(value));
        }
    }

    public static double roundDouble(double value, int s) {
        // BigDecimal.valueOf takes the double's shortest decimal text, so roundDouble(2.675, 2)
        // gives 2.68.
        BigDecimal b = BigDecimal.valueOf(value);
        return b.setScale(s, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static float roundFloat(float value, int s) {
        // Float.toString gives the float's short decimal text, so roundFloat(1.005f, 2) rounds
        // "1.005" up to 1.01.
        BigDecimal b = new BigDecimal(Float.toString(value));
        return b.setScale(s, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Round a double to a string with trimming zeros depends on the decimal point.
     */
    public static String trimmedDoubleString(double value) {
        // The cast truncates toward zero: 3.0 gives "3" and 3.25 gives "3.25"; outside int range
        // the cast clamps, the difference is nonzero and String.valueOf's form is kept, e.g. 1e10
        // gives "1.0E10".
        int intValue = (int) value;
        if ((value - intValue) == 0) {
            return String.valueOf(intValue);
        }
        return String.valueOf(value);
    }

    /**
     * Round a float to a string with trimming zeros depends on the decimal point.
     */
    public static String trimmedFloatString(float value) {
        int intValue = (int) value;
        if ((value - intValue) == 0) {
            return String.valueOf(intValue);
        }
        return String.valueOf(value);
    }

    /**
     * Null or non-numeric text prints a stack trace and gives 0.0; "1.5" gives 1.5.
     */
    public static double parseDoubleSafe(String val) {
        try {
            BigDecimal bigDecimal = new BigDecimal(val);
            return bigDecimal.doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0.0d;
    }

    public static String formatPercent(double num, int digits) {
        NumberFormat percent = NumberFormat.getPercentInstance();
        // Integer digits past three are dropped from the front, so 12.5 formats as "250%"; in the
        // default locale, 0.1234 with digits 1 gives "12.3%".
        percent.setMaximumIntegerDigits(3);    //小数点前保留几位
        percent.setMaximumFractionDigits(digits);    //小数点后保留几位
        return percent.format(num);
    }

    public static String roundToIntString(double value) {
        // Math.round sends ties upward: 2.5 gives "3" and -2.5 gives "-2".
        long now = Math.round(value);
        return String.valueOf((int) now);
    }

    /**
     * double值保留一位小数（规则：精度不变则以整数显示，否则以一位小数显示）
     */
    public static String formatOneDecimal(Double value) {
        // 2.0 gives "2" and 2.5 gives "2.5". 2.56 is cut to one decimal, "2.5".
        int roundVal = (int) Math.round(value);
        if (roundVal - value == .0) {
            return String.valueOf(roundVal);
        }

        // ROUND_DOWN truncates toward zero, so -2.56 becomes -2.5.
        double decimalVal = truncateDouble(value, 1);
        if (decimalVal - value == .0) {
            return String.valueOf(decimalVal);
        }

        return String.valueOf(decimalVal);
    }

    private static double truncateDouble(double value, int s) {
        BigDecimal b = BigDecimal.valueOf(value);
        return b.setScale(s, BigDecimal.ROUND_DOWN).doubleValue();
    }
}
