package com.raldaro.nitro.service.scripting;

/**
 * Base for callbacks that forward method calls to an optional FrameworkResource; without one, call
 * returns null, and hasResource tells callers which case applies.
 */
public abstract class FrameworkCallback
{
    private FrameworkResource mResource;
    
    public FrameworkCallback(FrameworkResource re)
    {
        this.mResource = re;
    }
    
    
    public Object call(Object obj, String methodName, Object[] args)
    {
        return (this.mResource == null ? null : this.mResource.access(obj, methodName, args));
    }
    
    public boolean hasResource()
    {
        return (this.mResource != null);
    }
}
