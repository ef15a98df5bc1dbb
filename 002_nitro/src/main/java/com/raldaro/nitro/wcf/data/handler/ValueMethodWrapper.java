package com.raldaro.nitro.wcf.data.handler;

import com.raldaro.nitro.wcf.data.AdminDataProperty;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.Set;

/**
 * Says how the value of an admin property is got when it is first read:
 * <ul>
 * <li>composite: a data object of the composite type, built for the composite property;</li>
 * <li>service method: the value returned by a method of a named service;</li>
 * <li>lazy: the instance(s) of the given id(s) (or, for a list with no ids, all instances) from the
 * named lazy handler ({@link AdminServiceHandler}).</li>
 * </ul>
 */
public class ValueMethodWrapper
{
    private final Type mCompositeType;
    private final AdminDataProperty mCompositeProperty;
    private final String mMethodName;
    private final String mActualHandlerName;
    private final String mLazyHandlerName;
    private final Set<?> mIds;
    private final String mId;
    private boolean mListHandler;
    private Type mContainingType;

    public ValueMethodWrapper(Type compositeType, AdminDataProperty compositeProperty)
    {
        this(null, null, compositeType, compositeProperty, null, null, null);
    }

    public ValueMethodWrapper(String methodName, String serviceName, Type compositeType,
                              AdminDataProperty compositeProperty)
    {
        this(methodName, serviceName, compositeType, compositeProperty, null, null, null);
    }

    /**
     * A lazy list: the instances of the ids (all instances when ids is null).
     */
    public ValueMethodWrapper(Type type, Set<?> ids, String lazyHandlerName)
    {
        this(null, null, type, null, lazyHandlerName, ids, null);
    }

    /**
     * A lazy single value: the instance of the id.
     */
    public ValueMethodWrapper(Type type, String id, String lazyHandlerName)
    {
        this(null, null, type, null, lazyHandlerName, null, id);
    }

    private ValueMethodWrapper(String methodName, String serviceName, Type type, AdminDataProperty property,
                               String lazyHandlerName, Set<?> ids, String id)
    {
        mMethodName = methodName;
        mActualHandlerName = serviceName;
        mCompositeType = type;
        mCompositeProperty = property;
        mLazyHandlerName = lazyHandlerName;
        mIds = ids;
        mId = id;
    }

    /**
     * @return whether the value is a data object of the composite type built in place (no method
     *         and no lazy handler).
     */
    public boolean isComposite()
    {
        return mMethodName == null && mLazyHandlerName == null && mCompositeType != null;
    }

    public Type getCompositeType()
    {
        return mCompositeType;
    }

    public AdminDataProperty getCompositeProperty()
    {
        return mCompositeProperty;
    }

    public String getMethodName()
    {
        return mMethodName;
    }

    /**
     * @return the name of the service whose method gives the value.
     */
    public String getActualHandlerName()
    {
        return mActualHandlerName;
    }

    public String getLazyHandlerName()
    {
        return mLazyHandlerName;
    }

    public Set<?> getIds()
    {
        return mIds;
    }

    public String getId()
    {
        return mId;
    }

    public boolean isListHandler()
    {
        return mListHandler;
    }

    public void setListHandler(boolean listHandler)
    {
        mListHandler = listHandler;
    }

    public Type getContainingType()
    {
        return mContainingType;
    }

    public void setContainingType(Type containingType)
    {
        mContainingType = containingType;
    }
}
