/*
 * Checks a number against a lower and an upper bound, each of which may be inclusive or exclusive,
 * and reports whether it is above, below or inside the range. The fields are set once in the
 * constructor and never changed. Each comparison is done in the primitive type that matches the
 * runtime class of the bound, unboxing the tested value the same way.
 */
package com.raldaro.nitro.admin.ui.data.common;

import com.raldaro.nitro.wcf.interfaces.util.FieldRange;

/**
 * Immutable Server parameter range implementation with internal comparable value.
 *
 */
public class ParameterFieldRange<T extends Number> implements FieldRange<T> {

    /**
     * Constructs a range. Uses natural value ordering of range bounds types. Range bound types are assumed to
     * support operator '<' and operator '=='.
     *
     * @param fieldName                 name of parameter field (non empty string)
     * @param lowerBound                range lower bound value (not null)
     * @param upperBound                range upper bound value (not null)
     * @param isLowerBoundIncluded      is lower bound value regarded as valid
     * @param isUpperBoundIncluded      is upper bound value regarded as valid
     */
    public ParameterFieldRange(String fieldName,
                               T lowerBound,
                               T upperBound,
                               boolean isLowerBoundIncluded,
                               boolean isUpperBoundIncluded) {
        mFieldName = fieldName;
        mLowerBound = lowerBound;
        mUpperBound = upperBound;
        mLowerBoundIncluded = isLowerBoundIncluded;
        mUpperBoundIncluded = isUpperBoundIncluded;
    }

    public FieldRange.ValidationResult validate(T val) {
        // The upper bound is tested first, so HIGHER is returned before any lower check. Example:
        // with bounds 1 and 10 both included, 10 is VALID and 11 is HIGHER; with the upper bound
        // excluded, 10 is HIGHER.
        if(isHigher(val, mUpperBoundIncluded)) {
            return FieldRange.ValidationResult.HIGHER;
        }
        if(isLower(val, mLowerBoundIncluded)) {
            return FieldRange.ValidationResult.LOWER;
        }
        return FieldRange.ValidationResult.VALID;
    }

    /**
     * True when val is above the upper bound, or equal to it while the bound is excluded. The
     * branch is picked by the class of mUpperBound, not of val; a bound of any other Number class
     * leaves this false.
     */
    private boolean isHigher(T val, boolean isInclusive) {
        // val must not be null, since each branch unboxes it.
        if(mUpperBound instanceof Byte) {
            if(mUpperBound.byteValue() < val.byteValue()) {
                return true;
            } else if (!isInclusive && mUpperBound.byteValue() == val.byteValue()) {
                return true;
            }
        } else if(mUpperBound instanceof Double) {
            // Double and float use ==, so an excluded bound of 0.1 rejects only a value exactly
            // equal to 0.1.
            if(mUpperBound.doubleValue() < val.doubleValue()) {
                return true;
            } else if (!isInclusive && mUpperBound.doubleValue() == val.doubleValue()) {
                return true;
            }
        } else if(mUpperBound instanceof Float) {
            if(mUpperBound.floatValue() < val.floatValue()) {
                return true;
            } else if (!isInclusive && mUpperBound.floatValue() == val.floatValue()) {
                return true;
            }
        } else if(mUpperBound instanceof Integer) {
            if(mUpperBound.intValue() < val.intValue()) {
                return true;
            } else if (!isInclusive && mUpperBound.intValue() == val.intValue()) {
                return true;
            }
        } else if(mUpperBound instanceof Long) {
            if(mUpperBound.longValue() < val.longValue()) {
                return true;
            } else if (!isInclusive && mUpperBound.longValue() == val.longValue()) {
                return true;
            }
        } else if(mUpperBound instanceof Short) {
            if(mUpperBound.shortValue() < val.shortValue()) {
                return true;
            } else if (!isInclusive && mUpperBound.shortValue() == val.shortValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of isHigher against the lower bound: true when val is below it, or equal to it while
     * the bound is excluded. Example: with an excluded Integer lower bound of 0, 0 is LOWER and 1
     * is VALID.
     */
    private boolean isLower(T val, boolean isInclusive) {
        if(mLowerBound instanceof Byte) {
            if(mLowerBound.byteValue() > val.byteValue()) {
                return true;
            } else if (!isInclusive && mLowerBound.byteValue() == val.byteValue()) {
                return true;
            }
        } else if(mLowerBound instanceof Double) {
            if(mLowerBound.doubleValue() > val.doubleValue()) {
                return true;
            } else if (!isInclusive && mLowerBound.doubleValue() == val.doubleValue()) {
                return true;
            }
        } else if(mLowerBound instanceof Float) {
            if(mLowerBound.floatValue() > val.floatValue()) {
                return true;
            } else if (!isInclusive && mLowerBound.floatValue() == val.floatValue()) {
                return true;
            }
        } else if(mLowerBound instanceof Integer) {
            if(mLowerBound.intValue() > val.intValue()) {
                return true;
            } else if (!isInclusive && mLowerBound.intValue() == val.intValue()) {
                return true;
            }
        } else if(mLowerBound instanceof Long) {
            // Long bounds compare in long, so values beyond the int range, such as 3000000000L,
            // are tested without overflow.
            if(mLowerBound.longValue() > val.longValue()) {
                return true;
            } else if (!isInclusive && mLowerBound.longValue() == val.longValue()) {
                return true;
            }
        } else if(mLowerBound instanceof Short) {
            if(mLowerBound.shortValue() > val.shortValue()) {
                return true;
            } else if (!isInclusive && mLowerBound.shortValue() == val.shortValue()) {
                return true;
            }
        }
        return false;
    }


    public String getFieldName() {

        return mFieldName;
    }


    public T getUpperBound() {
        return mUpperBound;
    }


    public T getLowerBound() {
        return mLowerBound;
    }


    public boolean isLowerBoundIncluded() {
        return mLowerBoundIncluded;
    }


    public boolean isUpperBoundIncluded() {
        return mUpperBoundIncluded;
    }

    private final String mFieldName;
    private final T mLowerBound;
    private final T mUpperBound;
    private final boolean mLowerBoundIncluded;
    private final boolean mUpperBoundIncluded;
}
