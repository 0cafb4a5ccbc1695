/*
 * Helpers for equality, hashing, comparison and text conversion that accept null arguments.
 */
package com.cydetec.common.utils.objects;

import java.util.Arrays;
import java.util.Comparator;

public final class ObjectUtils {
    private ObjectUtils() {}

    /**
     * 相同引用指向同对象的, 减少调用比较转移
     */
    public static <T> int compare(T thisValue, T otherValue, Comparator<? super T> cmp) {
        // The same reference, including two nulls, returns 0 without calling cmp; otherwise cmp
        // must handle a single null itself.
        return (thisValue == otherValue)
                ? 0
                : cmp.compare(thisValue, otherValue);
    }

    public static boolean deepEquals(Object thisValue, Object otherValue) {
        // Both null gives true and exactly one null gives false.
        if (thisValue == null || otherValue == null) return thisValue == otherValue;

        // Arrays are compared by content only when both have the same component kind; int[]
        // against long[] falls through to equals, which for arrays is identity, so it gives false.
        if (thisValue instanceof Object[] && otherValue instanceof Object[]) {
            return Arrays.deepEquals((Object[]) thisValue, (Object[]) otherValue);
        } else if (thisValue instanceof boolean[] && otherValue instanceof boolean[]) {
            return Arrays.equals((boolean[]) thisValue, (boolean[]) otherValue);
        } else if (thisValue instanceof byte[] && otherValue instanceof byte[]) {
            return Arrays.equals((byte[]) thisValue, (byte[]) otherValue);
        } else if (thisValue instanceof char[] && otherValue instanceof char[]) {
            return Arrays.equals((char[]) thisValue, (char[]) otherValue);
        } else if (thisValue instanceof double[] && otherValue instanceof double[]) {
            return Arrays.equals((double[]) thisValue, (double[]) otherValue);
        } else if (thisValue instanceof float[] && otherValue instanceof float[]) {
            return Arrays.equals((float[]) thisValue, (float[]) otherValue);
        } else if (thisValue instanceof int[] && otherValue instanceof int[]) {
            return Arrays.equals((int[]) thisValue, (int[]) otherValue);
        } else if (thisValue instanceof long[] && otherValue instanceof long[]) {
            return Arrays.equals((long[]) thisValue, (long[]) otherValue);
        } else if (thisValue instanceof short[] && otherValue instanceof short[]) {
            return Arrays.equals((short[]) thisValue, (short[]) otherValue);
        } else {
            return thisValue.equals(otherValue);
        }
    }

    public static boolean equals(Object thisValue, Object otherValue) {
        return thisValue == null ? otherValue == null : thisValue.equals(otherValue);
    }

    public static int hash(Object... values) {
        // Hashes the argument array, so hash(x) is 31 + x.hashCode(), not hashCode(x); hash() with
        // no arguments gives 1.
        return Arrays.hashCode(values);
    }

    public static int hashCode(Object obj) {
        return obj == null ? 0 : obj.hashCode();
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    public static String toString(Object thiz) {
        return thiz == null ? "null" : thiz.toString();
    }

    /**
     * Unlike toString(Object), the fallback here is the caller's value, which may itself be null.
     */
    public static String toString(Object thiz, String defVal) {
        return thiz != null ? thiz.toString() : defVal;
    }
}
