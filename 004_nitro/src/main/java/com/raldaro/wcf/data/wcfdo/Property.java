package com.raldaro.wcf.data.wcfdo;

import java.util.Locale;

/**
 * A property of a {@link Type}.
 */
public interface Property extends SimpleProperty
{
    Type getType();

    Type getValueType();

    String getName(Locale locale);

    String getDescription(Locale locale);

    /**
     * @return the value an object has for this property while it is not set.
     */
    Object getDefault();

    /**
     * @return whether the values are contained by the object holding them (the object becomes
     *         their container).
     */
    boolean isContainment();

    boolean isReference();

    boolean isPrivate();

    DataObject getUnit();
}
