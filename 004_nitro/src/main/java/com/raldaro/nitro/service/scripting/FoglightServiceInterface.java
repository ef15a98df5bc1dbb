package com.raldaro.nitro.service.scripting;

import com.raldaro.common.log.LogCategory;

/**
 * Holds a named service's MBean and service-layer object together with their interface classes,
 * which HelpGenerator reads through the getters to build help pages. All values are set at
 * construction and never changed afterwards.
 */
public class FoglightServiceInterface
{
    private static final LogCategory CAT = LogCategory.getInstance(FoglightServiceInterface.class);
    
    private String mName;
    private Object mMBean;
    private Class mMBeanClass;
    
    private Object mService;
    /**
     * When null, HelpGenerator gives this service no link in the server listing and falls back to
     * the MBean class for method help.
     */
    private Class mSLClass;
    
    public FoglightServiceInterface(String name, Object mBean, Class mBeanClass, 
                                    Object service, Class slClass)
    {
        this.mName = name;
        this.mMBean = mBean;
        this.mMBeanClass = mBeanClass;
        this.mService = service;
        this.mSLClass = slClass;
    }
    
    
    // Copy constructor
    public FoglightServiceInterface(FoglightServiceInterface source)
    {
        // Copies references only, so both instances point at the same MBean and service objects.
        this.mName = source.mName;
        this.mMBean = source.mMBean;
        this.mMBeanClass = source.mMBeanClass;
        this.mService = source.mService;
        this.mSLClass = source.mSLClass;
    }
    
    
    public Object getMBean()
    {
        return this.mMBean;
    }
    
    
    /**
     * @return null if no class information can be found
     */
    public Class getMBeanInterfaceClass()
    {
        return this.mMBeanClass;
    }
    
    
    public Object getServiceLayerObject()
    {
        return this.mService;
    }
    
    
    /**
     * @return null if no class information can be found
     */
    public Class getServiceLayerInterfaceClass()
    {
        return this.mSLClass;
    }

	public void issueReceiverMBeanWarning(String methodName, Class[] parameterTypes) {
	}

	public void issueArgMBeanWarning(Class receiver, String methodName, Class[] parameterTypes) {
	}


    /**
     * Joins the simple names of the parameter types with ", ", e.g. {String, int} gives "String,
     * int"; an empty array gives an empty string.
     */
    private String buildSignatureString(Class[] parameterTypes)
    {
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < parameterTypes.length; ++i)
        {
            if (i > 0)
            {
                sb.append(", ");
            }
            sb.append(parameterTypes[i].getSimpleName());
        }
        
        return sb.toString();
    }
}
