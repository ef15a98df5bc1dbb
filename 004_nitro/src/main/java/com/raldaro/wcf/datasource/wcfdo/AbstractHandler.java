package com.raldaro.wcf.datasource.wcfdo;

import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.util.HashSet;
import java.util.Set;

/**
 * A handler that keeps a property's value under the property's name and evaluates each property
 * once per time range: the first evaluation of a property for a range calls
 * {@link #performEvaluation}, later ones for the same range keep the value it set.
 */
public abstract class AbstractHandler<D extends DataObject, P extends Property> implements Handler<D, P>
{
    private final Set<String> evaluated = new HashSet<String>();

    public String getResolvedName(D dataObject, P property, SpecificTimeRange specificTimeRange)
    {
        return property.getName();
    }

    public void evaluate(D dataObject, P property, SpecificTimeRange specificTimeRange)
    {
        String key = getResolvedName(dataObject, property, specificTimeRange);
        if (specificTimeRange != null)
        {
            key += "|" + time(specificTimeRange.getStart()) + "|" + time(specificTimeRange.getEnd()) + "|"
                    + specificTimeRange.getGranularity();
        }
        synchronized (evaluated)
        {
            if (!evaluated.add(key))
            {
                return;
            }
        }
        performEvaluation(dataObject, property, specificTimeRange);
    }

    private static long time(java.util.Date date)
    {
        return date == null ? Long.MIN_VALUE : date.getTime();
    }

    protected abstract void performEvaluation(D dataObject, P property, SpecificTimeRange specificTimeRange);
}
