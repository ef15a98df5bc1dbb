/*
 * Names one aggregate function and the property it applies to; instances come from the
 * NitroProjections factories because the constructor is protected.
 */
package com.raldaro.nitro.service.criterion;

public class NitroAggregateProjection
    implements NitroProjection
{
    public enum Aggregate { count, max, min, sum, avg };
    
    /**
     * Protected so that subclasses can read it directly.
     */
    protected final String    mPropertyName;
    private final Aggregate   mAggregate;
    
    protected NitroAggregateProjection(Aggregate aggregate, String propertyName)
    {
        mAggregate       = aggregate;
        mPropertyName    = propertyName;
    }

    public String getPropertyName()
    {
        return mPropertyName;
    }
    
    public Aggregate getAggregate()
    {
        return mAggregate;
    }

}
