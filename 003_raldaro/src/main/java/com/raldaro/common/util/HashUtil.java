package com.raldaro.common.util;

/**
 * Hash code helpers for hashCode implementations.
 */
public final class HashUtil {

    private HashUtil() {
    }

    public static int hashLong(long value) {
        return (int)(value ^ (value >>> 32));
    }

    public static int hashDouble(double value) {
        return hashLong(Double.doubleToLongBits(value));
    }

    /**
     * Combines the hash codes of the elements (nested arrays element by element); a null array
     * hashes to 0.
     */
    public static int hashArray(Object[] values) {
        if (values == null) {
            return 0;
        }
        int result = 1;
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            int h;
            if (v == null) {
                h = 0;
            } else if (v instanceof Object[]) {
                h = hashArray((Object[])v);
            } else {
                h = v.hashCode();
            }
            result = 31 * result + h;
        }
        return result;
    }
}
