package com.raldaro.nitro.service.criterion;

import java.util.Collection;

/**
 * Matches when the property equals one of the given values.
 */
public class NitroInExpression
    implements NitroCriterion
{
    private final String propertyName;
    private final Object[] values;

    public NitroInExpression(String propertyName, Collection<Object> values)
    {
        this(propertyName, values.toArray());
    }

    public NitroInExpression(String propertyName, Object[] values)
    {
        this.propertyName = propertyName;
        this.values = values;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public Object[] getValues()
    {
        return values;
    }
}
