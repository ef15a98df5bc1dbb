package com.raldaro.nitro.wcf.interfaces.util;

/**
 * The allowed range of a numeric field.
 *
 * @param <T> the number type of the field
 */
public interface FieldRange<T extends Number>
{
    /** Where a value lies against the range. */
    enum ValidationResult { VALID, LOWER, HIGHER }

    ValidationResult validate(T value);
}
