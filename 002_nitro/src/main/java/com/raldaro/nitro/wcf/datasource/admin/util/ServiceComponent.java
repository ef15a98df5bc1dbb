package com.raldaro.nitro.wcf.datasource.admin.util;

/**
 * One service the admin data source works with: the name it is configured under and the bound
 * service object. The service is available once it has been bound.
 *
 * @param <S> the service interface
 */
public class ServiceComponent<S>
{
    private String mServiceName;

    private S mService;

    public String getServiceName()
    {
        return mServiceName;
    }

    public void setServiceName(String serviceName)
    {
        mServiceName = serviceName;
    }

    public S getService()
    {
        return mService;
    }

    public void setService(S service)
    {
        mService = service;
    }

    public boolean isAvailable()
    {
        return mService != null;
    }
}
