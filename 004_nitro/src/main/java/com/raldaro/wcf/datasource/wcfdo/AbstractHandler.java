package com.raldaro.wcf.datasource.wcfdo;

import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A handler that keeps a property's value under the property's name and evaluates each property
 * once per time range: the first evaluation of a property for a range calls
 * {@link #performEvaluation}, later ones for the same range keep the value it set (waiting for it
 * while another thread is still evaluating).
 */
public abstract class AbstractHandler<D extends DataObject, P extends Property> implements Handler<D, P>
{
    private final Map<String, AtomicBoolean> evaluated = new HashMap<String, AtomicBoolean>();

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
        AtomicBoolean done;
        synchronized (evaluated)
        {
            done = evaluated.get(key);
            if (done == null)
            {
                evaluated.put(key, done = new AtomicBoolean());
            }
        }
        synchronized (done)
        {
            if (done.getAndSet(true))
            {
                return;
            }
            performEvaluation(dataObject, property, specificTimeRange);
        }
    }

    private static long time(java.util.Date date)
    {
        return date == null ? Long.MIN_VALUE : date.getTime();
    }

    protected abstract void performEvaluation(D dataObject, P property, SpecificTimeRange specificTimeRange);
}
