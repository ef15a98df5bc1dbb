/*
 * Reports whether the implementing object was created by a user.
 */
package com.raldaro.nitro.service.sl.interfaces;

public interface TrackingInfo
{
    public boolean isUserCreated();
}
