package com.raldaro.wcf.data.wcfdo;

/**
 * The plain view of a property: its name, the type of its values, whether it holds many values,
 * and the type that declares it.
 */
public interface SimpleProperty
{
    String getName();

    SimpleType getType();

    SimpleType getValueType();

    boolean isMany();

    SimpleType getContainingType();
}
