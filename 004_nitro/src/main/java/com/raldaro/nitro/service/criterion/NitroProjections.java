/*
 * Static factories for projections. The five aggregate helpers each pair a property name with one
 * Aggregate value, rowCount takes no property, and projectionList starts an empty group. Each call
 * returns a new object, so results are not shared between criteria.
 */
package com.raldaro.nitro.service.criterion;

public class NitroProjections
{
    /**
     * The property name is stored as given, null included.
     */
    public static NitroAggregateProjection count(String propertyName)
    {
        return new NitroAggregateProjection(NitroAggregateProjection.Aggregate.count, propertyName);
    }
    
    public static NitroAggregateProjection max(String propertyName)
    {
        return new NitroAggregateProjection(NitroAggregateProjection.Aggregate.max, propertyName);
    }
   
    public static NitroAggregateProjection min(String propertyName)
    {
        return new NitroAggregateProjection(NitroAggregateProjection.Aggregate.min, propertyName);
    }
    
    public static NitroAggregateProjection avg(String propertyName)
    {
        return new NitroAggregateProjection(NitroAggregateProjection.Aggregate.avg, propertyName);
    }
    
    public static NitroAggregateProjection sum(String propertyName)
    {
        return new NitroAggregateProjection(NitroAggregateProjection.Aggregate.sum, propertyName);
    }
    
    public static NitroRowCountProjection rowCount()
    {
        return new NitroRowCountProjection();
    }

    public static NitroProjectionList projectionList()
    {
        return new NitroProjectionList();
    }
}
