/*
 * Looks up the utility thread pool service in the JBoss MBean server and caches it for later
 * calls.
 */
package com.raldaro.nitro.webconsole;

import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import org.jboss.mx.util.MBeanServerLocator;
import org.jboss.mx.util.ObjectNameFactory;

public class ProgressQueryHelper {
	 private static final String THREAD_POOL_OBJECT_NAME = "com.raldaro.nitro:service=ThreadPool,type=Utility";
	 
	 /**
	  * Cached lookup result; stays null until getThreadPool first runs.
	  */
	 private static UtilityThreadPoolServiceMBean sThreadPool = null;
	     
	 public static UtilityThreadPoolServiceMBean getThreadPool() {
		 // If the lookup returns null, the field stays null and the next call looks it up again.
		 if (sThreadPool == null) {
			 sThreadPool = (UtilityThreadPoolServiceMBean)SecUtils.getMBeanImpl(MBeanServerLocator.locateJBoss(),
					 ObjectNameFactory.create(THREAD_POOL_OBJECT_NAME));
		 }
		 
		 return sThreadPool;
	 }	
}
