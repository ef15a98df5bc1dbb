package com.raldaro.nitro.wcf.data.handler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A lazy handler: the methods of a service that give the instances of one admin content type, by
 * id, all of them, or those of a time range. A simple handler method, when given, turns each raw
 * instance into the value used instead.
 */
public class AdminServiceHandler
{
    private static final Map<String, AdminServiceHandler> sHandlers = new ConcurrentHashMap<String, AdminServiceHandler>();

    private final Object mService;
    private final Method mGetMethod;
    private final Method mGetAllMethod;
    private final String mContentType;
    private final String mDatasourceId;
    private final Method mSimpleHandlerMethod;

    private AdminServiceHandler(Object service, Method getMethod, Method getAllMethod, Method getTimerangeMethod,
                                String contentType, String datasourceId, Method simpleHandlerMethod)
    {
        mService = service;
        mGetMethod = getMethod;
        mGetAllMethod = getAllMethod;
        mContentType = contentType;
        mDatasourceId = datasourceId;
        mSimpleHandlerMethod = simpleHandlerMethod;
    }

    /**
     * Registers a handler under its name, replacing one of the same name.
     */
    public static void addNewHandler(String name, Object service, Method getMethod, Method getAllMethod,
                                     Method getTimerangeMethod, String contentType, String datasourceId,
                                     Method simpleHandlerMethod)
    {
        sHandlers.put(name, new AdminServiceHandler(service, getMethod, getAllMethod, getTimerangeMethod,
                contentType, datasourceId, simpleHandlerMethod));
    }

    /**
     * @return the handler of that name, or null.
     */
    public static AdminServiceHandler getHandler(String name)
    {
        return name == null ? null : sHandlers.get(name);
    }

    /**
     * @return the name of the admin type of the instances.
     */
    public String getContentType()
    {
        return mContentType;
    }

    /**
     * @return the instance of that id (null when the service has none).
     */
    public Object get(String id) throws Exception
    {
        if (mGetMethod == null)
        {
            throw new IllegalStateException("Handler for " + mContentType + " has no get method");
        }
        return simple(mGetMethod.invoke(mService, id));
    }

    /**
     * @return all instances.
     */
    public Collection<Object> getAll() throws Exception
    {
        if (mGetAllMethod == null)
        {
            throw new IllegalStateException("Handler for " + mContentType + " has no get-all method");
        }
        return simpleAll((Collection<?>) mGetAllMethod.invoke(mService, (Object[]) null));
    }

    private Collection<Object> simpleAll(Collection<?> raw) throws Exception
    {
        List<Object> result = new ArrayList<Object>();
        if (raw != null)
        {
            for (Object o : raw)
            {
                result.add(simple(o));
            }
        }
        return result;
    }

    private Object simple(Object raw) throws Exception
    {
        if (raw == null || mSimpleHandlerMethod == null)
        {
            return raw;
        }
        return mSimpleHandlerMethod.invoke(null, raw);
    }
}
