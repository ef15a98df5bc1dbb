package com.raldaro.wcf.datasource.wcfdo;

import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

/**
 * Fills the values of a data object on demand. A data object with a handler asks it to evaluate a
 * property before the property's value is read; the handler sets the value on the object (or
 * leaves it as it is). The resolved name is the key under which the object keeps the value of a
 * property for a time range.
 */
public interface Handler<D extends DataObject, P extends Property>
{
    String getResolvedName(D dataObject, P property, SpecificTimeRange specificTimeRange);

    void evaluate(D dataObject, P property, SpecificTimeRange specificTimeRange);
}
