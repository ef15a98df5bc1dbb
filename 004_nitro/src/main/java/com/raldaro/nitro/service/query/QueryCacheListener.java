/*
 * Defines a single no-argument callback, which the query service registers together with a scoping
 * type and a query.
 */
package com.raldaro.nitro.service.query;

public interface QueryCacheListener 
{
    
    void performNotify();
    
}
