package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;

import java.sql.Timestamp;

/**
 * Wraps one ObservedValue for scripts and tolerates a missing observation by returning null for
 * objects and times, Long.MIN_VALUE for period bounds and 0 for the sampled period.
 * getDefaultValue reduces a MetricSummary to its average, so scripts get a plain number.
 */
public class ObservedData
{
    private ObservedValue mObservedValue;
    
    
    public ObservedData(ObservedValue observation)
    {
        this.mObservedValue = observation;
    }
    
    
    // Copy constructor
    public ObservedData(ObservedData source)
    {
        // Shares the same ObservedValue instance with the source.
        this.mObservedValue = source.mObservedValue;
    }
    
    
    public Object getValue()
    {
        if (mObservedValue == null)
        {
            return null;
        }
        
        return mObservedValue.getValue();
    }
    
    
    public Object getDefaultValue()
    {
        Object value = getValue();
        if (value == null)
        {
            return null;
        }

        // Example: a summary whose average is 4.5 yields Double 4.5; any other non-null value is
        // returned unchanged.
        if ((value instanceof MetricSummary))
        {
            MetricSummary summary = (MetricSummary)value;
            return Double.valueOf(summary.getAvg());
        }
        
        return value;
    }
    

    public long getPeriodStart()
    {
        if (mObservedValue == null)
        {
            return Long.MIN_VALUE;
        }
        
        return mObservedValue.getPeriodStart();
    }

    
    public long getPeriodEnd()
    {
        if (mObservedValue == null)
        {
            return Long.MIN_VALUE;
        }
        
        return mObservedValue.getPeriodEnd();
    }
    
    
    public Timestamp getStartTime()
    {
        if (mObservedValue == null)
        {
            return null;
        }
        
        return mObservedValue.getStartTime();
    }
    
    
    public Timestamp getEndTime()
    {
        if (mObservedValue == null)
        {
            return null;
        }
        
        return mObservedValue.getEndTime();
    }
    
    
    public long getSampledPeriod()
    {
        if (mObservedValue == null)
        {
            return 0;
        }
        
        return mObservedValue.getSampledPeriod();
    }
    
}
