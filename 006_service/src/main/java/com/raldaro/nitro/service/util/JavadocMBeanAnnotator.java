package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.NitrogenService;
import com.raldaro.nitro.util.MBeanInfoUtil;

import java.lang.reflect.Field;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.jboss.mx.interceptor.AbstractInterceptor;
import org.jboss.mx.server.AbstractMBeanInvoker;
import org.jboss.mx.server.Invocation;
import org.jboss.mx.server.InvocationContext;
import org.jboss.mx.server.MBeanInvoker;
import org.jboss.mx.server.registry.MBeanEntry;
import org.jboss.mx.util.ObjectNameFactory;

/**
 * Listens for MBean registrations and adds an interceptor to the getMBeanInfo() invocation
 * chain of matching MBeans, so that the returned MBeanInfo is annotated with Javadoc information.
 * <p>
 * This relies on JBoss JMX internals (the private 'getMBeanInfoCtx' field of AbstractMBeanInvoker)
 * and may need updating when JBoss is upgraded.
 * <p>
 * The general flow is:
 * - get JBoss MBeanEntry object from MBeanRegistry instance.
 *	- get the MBeanInvoker from the MBeanEntry and from that get the InvocationContext for the getMBeanInfo internal method 'getMBeanInfoCtx'.
 *	- get the interceptor list of that InvocationContext.
 *	- for classes whose name starts with one of the configured prefixes, add this interceptor at the front of the list.
 */
public class JavadocMBeanAnnotator extends NitrogenService implements JavadocMBeanAnnotatorMBean, NotificationListener {

    private static final LogCategory CAT = LogCategory.getInstance(JavadocMBeanAnnotator.class);
    private static final ObjectName MBEAN_SERVER_DELEGATE = ObjectNameFactory.create("JMImplementation:type=MBeanServerDelegate");
    
    private String[] mPackagePrefixes;

    /**
     * Sets the class name prefixes to match. If no prefixes are set, every class matches.
     * 
     * @param prefixes the prefixes to the Class Names whose getMBeanInfo() needs
     *     to be decorated
     */
    public void setClassNamePrefixes(final String[] prefixes) {
    	// Copies the array so later changes to the caller's array don't alter matching; a null
    	// argument throws NullPointerException here, so the match-all state is only the initial
    	// one.
    	mPackagePrefixes = prefixes.clone();
    }

    /**
     * Check to see if the classname passed in starts with one of the configured
     * package prefixes.
     * 
     * @param className
     * @return true if we want to override the getMBeanIfo call for this class
     */
    private boolean shouldOverrideMBeanInfo(final String className) {
        if (className == null) {
            return false;
        }
        
        // No prefixes configured means every resource class is decorated.
        if (mPackagePrefixes == null) {
        	return true;
        } else {
        	for (String prefix : mPackagePrefixes) {
        		// Prefix match is case sensitive, and an empty-string prefix matches every class.
        		if (className.startsWith(prefix)) {
        			return true;
        		}
        	}
        	return false;
        }

    }
    
    /**
     * Adds an interceptor to one MBean's getMBeanInfo chain. Calling it twice for the same name
     * adds a second interceptor in front of the first.
     */
    public void overrideGetMBeanInfo(ObjectName on) throws MBeanException {
        try {
            MBeanEntry entry = JmxHelper.getMBeanEntry(getServer(), on); 
            // Classes outside the configured prefixes keep their original getMBeanInfo behaviour.
            if (!shouldOverrideMBeanInfo(entry.getResourceClassName())) {
                return;
            }

            MBeanInvoker inv = entry.getInvoker();
            ClassLoader ldr = entry.getClassLoader();
            
            // didn't get a classLoader, try from the resourceObject from the Bean Entry.
            if (ldr == null) {                
               Object resource = entry.getResourceInstance();
               if (resource != null) {
                   ldr = resource.getClass().getClassLoader();
               }
            }
            
            // final rejection if there's a null classLoader
            if (ldr == null) {
                return;
            }
             
            MBeanInfoInterceptor interceptor = new MBeanInfoInterceptor(ldr);

            // grab the getMBeanInfo invocation context to add our MBeanInfo interceptor.
            Field fldInvCtx = AbstractMBeanInvoker.class.getDeclaredField("getMBeanInfoCtx");
            // The field is private in the JBoss invoker, so reflection has to lift the access
            // check before reading it.
            fldInvCtx.setAccessible(true);
            InvocationContext invCtx = (InvocationContext) fldInvCtx.get(inv);
            // Some invokers may not have built this context yet; a missing context or list quietly
            // skips decoration.
            if (invCtx == null) {
            	return;
            }

            List iList = invCtx.getInterceptors();
            if (iList == null) {
            	return;
            }
            
            // Insert at the front of the interceptor list.
            iList.add(0, interceptor); 
        }
        catch (Exception ex) {
            // Any failure here is logged and swallowed, so a registration notification never fails
            // because of decoration.
            CAT.errorUnexpected("Unable to add MBeanInfo insterceptor: " + ex, ex);
        }    	
    }

    @Override
    public void postRegister(final Boolean registrationDone) {
        // The listener is added only once this service itself is registered and getServer() is
        // usable; MBeans registered earlier are not decorated by it.
        super.postRegister(registrationDone);

        try {
        	getServer().addNotificationListener(MBEAN_SERVER_DELEGATE, this, null, null );
        } catch ( InstanceNotFoundException ex ) {
            // The server delegate always exists in a working MBeanServer, so its absence is
            // treated as a broken server state.
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void preDeregister() throws Exception {
        // The listener is removed before this service leaves the server, so no further MBeans are
        // decorated by this instance.
        try {
            getServer().removeNotificationListener(MBEAN_SERVER_DELEGATE, this);
        } catch (Exception ex) {
            CAT.errorUnexpected("Unable to remove MBean server listener: " + ex, ex);
        }
        super.preDeregister();
    }

    public void handleNotification(final Notification notification, final Object handback) {
        // Only registration events matter; unregistrations and other delegate notifications are
        // ignored.
        if ("JMX.mbean.registered".equals(notification.getType()) && notification instanceof MBeanServerNotification) {
        	MBeanServerNotification ntf = (MBeanServerNotification)notification;
        	ObjectName mbean = ntf.getMBeanName();
        	
        	try {
        		overrideGetMBeanInfo(mbean);
        	 } catch (MBeanException ex) {
        		 CAT.errorUnexpected("Error while processing JMX notification: " + ex, ex);
        	 }
        }
    }
 
    /**
     * Interceptor that annotates the MBeanInfo returned by getMBeanInfo() and caches
     * the annotated result. */
    private static final class MBeanInfoInterceptor extends AbstractInterceptor {
    	
    	private final ClassLoader mLoader;
    	/**
    	 * Filled by the first getMBeanInfo call and reused afterwards, so later changes in the
    	 * underlying MBeanInfo are not seen. It is unsynchronized, and concurrent first calls may
    	 * each annotate.
    	 */
    	private MBeanInfo mMBeanInfo;
    	
    	public MBeanInfoInterceptor(final ClassLoader loader) {
    		mLoader = loader;
    	}
    	
    	public Object invoke(final Invocation invocation) throws Throwable {
    		// All other invocation types pass straight through the chain.
    		if ("getMBeanInfo".equals(invocation.getType())) {
    			if (mMBeanInfo != null) {
    				return mMBeanInfo;
    			}
    			
    			MBeanInfo info = (MBeanInfo)super.invoke(invocation);
    			mMBeanInfo = MBeanInfoUtil.annotate(info, mLoader);
    			return mMBeanInfo;
    		}
    		return super.invoke(invocation);
    	}
    }
}
