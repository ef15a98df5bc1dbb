/*
 * Pairs an accessor of any type with its engine name. Both values are fixed at construction, and
 * only this package can create instances.
 */
package com.raldaro.nitro.service.baseline;

/**
 * Wraps the accessor and engine name for an engine.
 */
public final class BaselineAccessorWrapper<T> 
{
    private final T mAccessor;
    private final String mEngineName;

    BaselineAccessorWrapper(T accessor, String engineName)
    {
        mAccessor = accessor;
        mEngineName = engineName;
    }

    public T getAccessor()
    {
        return mAccessor;
    }

    public String getEngineName()
    {
        return mEngineName;
    }
}
