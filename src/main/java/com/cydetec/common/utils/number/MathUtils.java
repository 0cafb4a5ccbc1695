package com.cydetec.common.utils.number;

public class MathUtils {
    private MathUtils() {
        throw new IllegalStateException("No instance");
    }

    /**
     * Constrains value to the range [min, max], inclusively.
     */
    public static float constrain(float min, float value, float max) {
        // If min is greater than max, min is returned.
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Determines whether or not the given integer is even.
     */
    public static boolean isEven(int n) {
        // For odd negatives n % 2 is -1, so the comparison with 0 still holds.
        return n % 2 == 0;
    }

    /**
     * Calculates the distance from the point (pointX, pointY) to the furthest corner
     * of the rectangle (left, top, right, bottom).
     */
    public static float maxEdgeLength(int pointX, int pointY, int left, int top, int right, int bottom) {
        double dxLeft = pointX - left;
        double dyTop = pointY - top;
        // Each corner distance is taken with hypot, and the largest of the four is kept.
        float max = Math.max(0.0F, (float) Math.hypot(dxLeft, dyTop));

        double dxRight = pointX - right;
        max = Math.max(max, (float) Math.hypot(dxRight, dyTop));

        double dyBottom = pointY - bottom;
        return Math.max(Math.max(max, (float) Math.hypot(dxLeft, dyBottom)), (float) Math.hypot(dxRight, dyBottom));
    }

    /**
     * Rounds the number to the next lowest even number.
     */
    public static int roundDownToEven(int n) {
        // Clearing bit 0 rounds toward negative infinity. 7 gives 6 and -3 gives -4.
        return n & ~1;
    }
}
