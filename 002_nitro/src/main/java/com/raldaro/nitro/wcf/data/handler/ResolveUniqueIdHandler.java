package com.raldaro.nitro.wcf.data.handler;

import java.lang.reflect.Method;

/**
 * Finds the instance of an admin content type from its real id, through the get method of the
 * service (and the simple handler method, when given).
 */
public class ResolveUniqueIdHandler
{
    private final Object mService;
    private final Method mGetMethod;
    private final Method mSimpleHandlerMethod;
    private final String mTypeName;
    private String mConstantName;

    public ResolveUniqueIdHandler(Object service, Method getMethod, Method simpleHandlerMethod, String typeName)
    {
        mService = service;
        mGetMethod = getMethod;
        mSimpleHandlerMethod = simpleHandlerMethod;
        mTypeName = typeName;
    }

    /**
     * @return the name of the admin type of the instances.
     */
    public String getTypeName()
    {
        return mTypeName;
    }

    /**
     * Records the prefix of the unique ids this handler resolves.
     */
    public void setConstantName(String constantName)
    {
        mConstantName = constantName;
    }

    /**
     * @return the instance of that real id, or null when the service has none.
     */
    public Object getObjectFromRealId(String realId) throws Exception
    {
        if (mGetMethod == null)
        {
            throw new IllegalStateException("No get method to resolve " + mTypeName + " ids");
        }
        Object obj = mGetMethod.invoke(mService, realId);
        if (obj != null && mSimpleHandlerMethod != null)
        {
            obj = mSimpleHandlerMethod.invoke(null, obj);
        }
        return obj;
    }
}
