package com.raldaro.common.util;

/**
 * Checks of arguments and internal state. A failed check throws
 * {@link IllegalArgumentException} naming what was expected.
 */
public final class ParamChecker {

    private ParamChecker() {
    }

    public static void notNull(Object o) {
        if (o == null) {
            fail("Value must not be null");
        }
    }

    public static void notNull(Object o, String message) {
        if (o == null) {
            fail(message);
        }
    }

    public static void isNull(Object o) {
        if (o != null) {
            fail("Value must be null, but is " + o);
        }
    }

    public static void notEmptyOrNull(String s) {
        if (s == null || s.length() == 0) {
            fail("Value must not be null or empty");
        }
    }

    public static void isTrue(boolean condition) {
        if (!condition) {
            fail("Condition must be true");
        }
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            fail(message);
        }
    }

    public static void isFalse(boolean condition) {
        if (condition) {
            fail("Condition must be false");
        }
    }

    public static void isFalse(boolean condition, String message) {
        if (condition) {
            fail(message);
        }
    }

    /**
     * Checks that two values are equal (both null counts as equal).
     */
    public static void equals(Object actual, Object expected) {
        if (actual == null ? expected != null : !actual.equals(expected)) {
            fail("Value must be " + expected + ", but is " + actual);
        }
    }

    public static void instanceOf(Object o, Class cls) {
        if (!cls.isInstance(o)) {
            fail("Value must be an instance of " + cls.getName() + ", but is "
                 + (o == null ? "null" : o.getClass().getName()));
        }
    }

    public static void greaterThan(long value, long limit) {
        if (value <= limit) {
            fail("Value must be greater than " + limit + ", but is " + value);
        }
    }

    public static void greaterThan(double value, double limit) {
        if (!(value > limit)) {
            fail("Value must be greater than " + limit + ", but is " + value);
        }
    }

    private static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
