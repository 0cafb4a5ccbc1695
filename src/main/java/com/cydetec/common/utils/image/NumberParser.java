package com.cydetec.common.utils.image;

/**
 * Number parsing that never throws: text that is not a number gives 0.
 */
public final class NumberParser {
    private NumberParser() {
    }

    public static float parseFloat(String value) {
        if (value == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
