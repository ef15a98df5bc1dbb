/*
 * Callback through which an implementing object receives a ServiceLocator.
 */
package com.raldaro.nitro.service.sl.interfaces;

public interface ServiceLocatorAware
{
    public void setServiceLocator(ServiceLocator serviceLocator);
}
