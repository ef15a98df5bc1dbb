package com.raldaro.nitro.wcf.datasource.admin.util;

import com.raldaro.nitro.wcf.data.impl.AdminDataTypeInfo;

import java.lang.reflect.Method;

/**
 * This class is a holder for instance information for a specific type. This class is needed to distinguish
 * between a type and whether it is a singleton or a non-singleton instance.
 * Also determines whether the instance info is actually a root object (of sorts) for item persistence.
 */
public class TypeInstanceInfoHolder
{

    private Method mMethod;
    
    /**
     * The property name if it is a root property
     */
    private String mRootPropertyName;
    
    private AdminDataTypeInfo mTypeInfo;
    
    /**
     * Only the Method and root-property constructors and setRootProperty turn this on; setting
     * type info alone leaves it false.
     */
    private boolean mHasInstanceInfo = false;
    
    
    
    
    /**
     * Constructor method with no parameters
     */
    public TypeInstanceInfoHolder()
    {
        
    }
    
    
    /**
     * Constructor method with the instance method as the parameter specified
     * @param method
     */
    public TypeInstanceInfoHolder(Method method)
    {
        this.mMethod = method;
        // Marks the holder as carrying instance info even when the method passed is null.
        this.mHasInstanceInfo = true;
    }
    
    
    /**
     * Constructor method for the root property name.
     * @param rootProperty
     */
    public TypeInstanceInfoHolder(String rootProperty)
    {
        this.setRootProperty(rootProperty);
    }
    
    
    /**
     * Set the root property of this instance info.
     * This will also assign the property name (<b>mRootPropertyName</b>)
     * @param rootProperty The value to set to
     */
    public void setRootProperty(String rootProperty)
    {
        this.mRootPropertyName = rootProperty;
        // The flag is set even for a null name, so hasInstanceInfo can be true while
        // isRootProperty is false.
        this.mHasInstanceInfo = true;
    }
    
    
    /**
     * Verifies whether this holder has instance information.
     * <p>It could contain for example, the instance {@link Method} through which an instance of the 
     * type is obtained from the data source, and/or the root property name (if it is a root instance)
     * @return
     */
    public boolean hasInstanceInfo()
    {
        return this.mHasInstanceInfo;
    }
    
    
    /**
     * Determines whether this instance info is actually the root object of an object definition,
     * function, or when the property is a root object/collection 
     * @return {@link Boolean} whether the info is a root property or not.
     */
    public boolean isRootProperty()
    {
        // Root status depends solely on the name being non-null; an empty string still counts as a
        // root property.
        if (this.mRootPropertyName != null)
        {
            return true;
        }
        return false;
    }
    
    
    /**
     * Get the method responsible for instance provision
     * @return {@link Method}
     */
    public Method getMethod()
    {
        return this.mMethod;
    }
    
    
    /**
     * Get the root property name of this instance info
     * @return The root property name
     */
    public String getRootPropertyName()
    {
        return this.mRootPropertyName;
    }
    
    
    /**
     * Set the type information
     * @param info
     */
    public void setTypeInfo(AdminDataTypeInfo info)
    {
        this.mTypeInfo = info;
    }
    
    
    /**
     * Get the type information
     * @return {@link AdminDataTypeInfo}
     */
    public AdminDataTypeInfo getTypeInfo()
    {
        return this.mTypeInfo;
    }
}
