package com.raldaro.wcf.data.wcfdo;

import java.util.List;
import java.util.Locale;

/**
 * An object of a {@link Type} that holds a value for each of the type's properties that is set.
 * A path names a property of this object ("name") or of an object it refers to
 * ("relatedDevice/name").
 */
public interface DataObject extends Comparable<DataObject>
{
    Type getType();

    String getUniqueId();

    String getDataSourceType();

    String getDataSourceId();

    Object get(String path, SpecificTimeRange timeRange);

    Object get(Property property, SpecificTimeRange timeRange);

    <T> List<T> getList(String path, SpecificTimeRange timeRange);

    <T> List<T> getList(Property property, SpecificTimeRange timeRange);

    boolean isSet(String path, SpecificTimeRange timeRange);

    boolean isSet(Property property, SpecificTimeRange timeRange);

    Object getLocalizedValue(String path, Locale locale, SpecificTimeRange timeRange);

    Object getLocalizedValue(Property property, Locale locale, SpecificTimeRange timeRange);

    DataObject getContainer();

    Property getContainmentProperty();
}
