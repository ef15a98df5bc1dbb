package com.raldaro.wcf.data.wcfdo;

import java.util.Collection;
import java.util.Locale;

/**
 * The type of data objects: it knows its name and namespace, its super type, its properties
 * (including the inherited ones) and the Java class of its instance values.
 */
public interface Type extends SimpleType
{
    /**
     * @return namespace:name, or the name alone when there is no namespace.
     */
    String getQualifiedName();

    String getName(Locale locale);

    String getDescription(Locale locale);

    Collection<Property> getProperties();

    /**
     * @return the properties that are not private.
     */
    Collection<Property> getPublicProperties();

    /**
     * @return the property of the given name (as the kind of property the caller works with), or
     *         null if the type has no such property.
     */
    <P extends Property> P findProperty(String name);

    Collection<Type> getInterfaces();

    /**
     * @return whether a value of the given type may stand where this type is wanted: the given
     *         type is this type or one of its sub types.
     */
    boolean isAssignableFrom(SimpleType type);

    boolean isComparable();

    boolean isEnum();

    boolean isHiddenInContextTypeList();

    boolean isHiddenInQueryTypeList();

    boolean isReloadable();

    int getWeight();
}
