package com.raldaro.nitro.service.util;

import java.util.List;

import javax.management.ObjectName;

import org.jboss.invocation.jrmp.server.JRMPProxyFactory;
import org.jboss.mx.util.ObjectNameFactory;
import org.springframework.beans.factory.BeanNameAware;

/**
 * JRMP proxy factory whose service ObjectName is taken from its bean name and whose
 * client interceptor classes can be set by setter injection.
 * <p>
 * startInternal() and stopInternal() delegate to start() and destroy().
 */
public class JbossJrmpProxyFactory extends JRMPProxyFactory implements BeanNameAware {
    private ObjectName mServiceName;
    
    public void startInternal() throws Exception {
    	start();    	
    }
    
    public void stopInternal() {
    	destroy();
    }
    
    /**
     * Replaces the client interceptor classes with the given ones.
     */
    public void setClientInterceptorClasses(List<Class> classes) {
    	// The interceptor list is cleared in place, so passing the list returned by
    	// getInterceptorClasses itself would leave it empty.
    	getInterceptorClasses().clear();
    	getInterceptorClasses().addAll(classes);
    }
    
    public ObjectName getServiceName() {
    	return mServiceName;
    }
    
    public void setBeanName(final String name) {
    	// The bean name must be a valid ObjectName string such as "domain:key=value".
    	mServiceName = ObjectNameFactory.create(name);
    }
}
