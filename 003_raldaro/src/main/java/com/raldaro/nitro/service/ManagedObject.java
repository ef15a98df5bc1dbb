/*
 * Lets an object report whether it is managed and be flagged as managed.
 */
package com.raldaro.nitro.service;

public interface ManagedObject
{
    public boolean isManaged();
    public void setManaged();
}
