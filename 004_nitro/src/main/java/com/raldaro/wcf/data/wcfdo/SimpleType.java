package com.raldaro.wcf.data.wcfdo;

/**
 * The plain view of a type: its name, its super type and its properties by name.
 */
public interface SimpleType
{
    String getName();

    String getNamespace();

    SimpleType getSuperType();

    /**
     * @return the Java class of the values of this type.
     */
    Class getInstanceClass();

    /**
     * @return the property of the given name, as the kind of property the caller works with.
     * @throws IllegalArgumentException if the type has no such property.
     */
    <P extends SimpleProperty> P getProperty(String name) throws IllegalArgumentException;
}
