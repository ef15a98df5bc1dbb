package com.raldaro.nitro.service;

import com.raldaro.common.log.LogCategory;

import javax.management.ObjectName;

import org.jboss.system.ServiceContext;
import org.jboss.system.ServiceControllerMBean;
import org.jboss.system.ServiceMBean;
import org.springframework.jmx.export.MBeanExporterListener;

/**
 * Because JBoss service beans do not know anything about the Spring
 * framework, they need a kick to register.
 * 
 * Under JBoss, use this Spring extension to export service beans to the
 * MBean server.
 * 
 * Set a reference to this bean from your Spring context as a listener to
 * the MBean exporter and as a dependency to the Spring context bean itself:
 * <bean id="jmxExporter" class="org.springframework.jmx.export.MBeanExporter">
 *     	<property name="serviceAnnotationAssembler" ref="jmxAssembler" />
 *      <property name="listeners">
 *          <list>
 *              <ref bean="jbossServiceExporter"/>
 *          </list>
 *      </property>
 * </bean>
 *
 * <bean id='jbossServiceExporter' class='com.raldaro.nitro.service.JBossMBeanServiceExporter'
 *       depends-on='jboss:service=Naming'> 
 *     <property name='serviceController' ref='serviceController'/>
 * </bean>
 */

public class JBossMBeanServiceExporter implements MBeanExporterListener
{
	private static final LogCategory CAT = LogCategory.getInstance(JBossMBeanServiceExporter.class);

    private ServiceControllerMBean mServiceController;
	
	/**
	 * Registering alone does not set the state, so it is forced to STARTED directly on the service
	 * context. Any failure is logged and not rethrown, so the Spring export still goes ahead.
	 */
	public void mbeanRegistered (ObjectName objectName)
	{
	    try
	    {
    		//tell the controller to register your MBean
    		mServiceController.register(objectName);
    		
    		//set the state of the MBean to 'STARTED'
    		ServiceContext ctx = mServiceController.getServiceContext(objectName);
    		// The service context is used here without a null check; a null result ends up in the
    		// catch block and is logged as an error.
    		ctx.state = ServiceMBean.STARTED;
	    }
	    catch (Exception e)
	    {
	        CAT.errorUnexpected("Could not register service with JBoss service controller", e);
	    }
	}
	
	public void mbeanUnregistered(ObjectName objectName)
	{
	    try
	    {
	       // Errors are only logged, so an unregister that fails does not block the Spring
	       // unexport.
	       mServiceController.remove(objectName);
	    }
	    catch (Exception e)
	    {
	        CAT.errorUnexpected("Could not register service with JBoss service controller", e);
	    }
	}
	
	public void setServiceController(ServiceControllerMBean serviceController)
	{
	    mServiceController = serviceController;
	}
}
