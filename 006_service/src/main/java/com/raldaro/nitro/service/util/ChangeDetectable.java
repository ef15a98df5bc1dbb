package com.raldaro.nitro.service.util;

/**
 * Equality of properties, as opposed to identity, for detecting config changes.
 */
public interface ChangeDetectable
{
    /**
     * Compares two objects of this class type and returns a boolean
     * indicating if both the objects are equivalent, i.e., has
     * the same properties, but are not same instance of the class.
     *
     * @param other is an instance of the same class type , which
     * this object will be compared with.
     *
     * @return true if two objects of the same class have equivalent
     * properties, false otherwise.
     */
    public boolean equivalent(ChangeDetectable other);
}
