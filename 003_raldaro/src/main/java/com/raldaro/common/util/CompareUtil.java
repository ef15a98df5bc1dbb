package com.raldaro.common.util;

/**
 * Comparison helpers for comparators; null sorts before any value.
 */
public final class CompareUtil {

    private CompareUtil() {
    }

    public static int compare(double a, double b) {
        return Double.compare(a, b);
    }

    public static int compare(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public static int compare(Comparable a, Comparable b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }
}
