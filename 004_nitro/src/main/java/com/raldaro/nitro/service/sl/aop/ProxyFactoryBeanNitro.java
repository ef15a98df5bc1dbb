package com.raldaro.nitro.service.sl.aop;

import com.raldaro.nitro.service.sl.impl.FinderSupport;

import org.springframework.aop.framework.ProxyFactoryBean;

/**
 * Override the {@link ProxyFactoryBean#setProxyInterfaces(Class[])} so that all interfaces 
 * can support {@link FinderSupport}
 */
public class ProxyFactoryBeanNitro  extends ProxyFactoryBean {
	
	private  boolean exposeToScript = true;
	private  boolean addFinderSupport = true;
	private  String serviceName;

	/**
	 * With finder support on, FinderSupport is appended after the given interfaces, e.g. two
	 * interfaces become three.
	 */
	@Override
	public void setProxyInterfaces(Class[] interfaceNames)
			throws ClassNotFoundException 
	{
		Class[] newInterfaceNames = interfaceNames;
		
		// The flag must be set before this setter runs, since it is read only here.
		if (addFinderSupport)
		{
			Class finderClass = FinderSupport.class;
			newInterfaceNames = new Class[interfaceNames.length+1];
			System.arraycopy(interfaceNames, 0, newInterfaceNames, 0, interfaceNames.length);
			newInterfaceNames[interfaceNames.length] = finderClass;
		}
		super.setProxyInterfaces(newInterfaceNames);
	}


	/**
	 * @return the exposeToScript
	 */
	public boolean isExposeToScript() {
		return exposeToScript;
	}


	/**
	 * @param exposeToScript the exposeToScript to set
	 */
	public void setExposeToScript(boolean exposeToScript) {
		this.exposeToScript = exposeToScript;
	}

	/**
	 * @return the addFinderSupport
	 */
	public boolean isAddFinderSupport() {
		return addFinderSupport;
	}

	/**
	 * @param addFinderSupport the addFinderSupport to set
	 */
	public void setAddFinderSupport(boolean addFinderSupport) {
		this.addFinderSupport = addFinderSupport;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}


	/**
	 * @param serviceName the serviceName to set
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

}
