/*
 * Callbacks for changes to keyed security records: invalidation, deletion, addition.
 */
package com.raldaro.nitro.service.security.core;

public interface ISecDataListener 
{
    void invalidate(String pKey);
    void recordDeleted(String p);
    void recordAdded(String p);
}
