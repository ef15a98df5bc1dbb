/*
 * Intercepts method calls and applies up to three permission checks before letting the call
 * proceed, driven by the SecureResource, SecureNewInstance and SecureInstance annotations on the
 * invoked method. The resource check runs first. Then the right to create new instances is
 * computed, and that result feeds the per-instance check on ids taken from the call arguments. All
 * decisions go to a security MBean that is looked up lazily through JMX and cached in a field
 * shared by every call. Any failed check throws AuthorizationException, so the target method never
 * runs.
 */
package com.raldaro.nitro.service.sl.aop;

import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.security.core.NitroSecurityServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.AuthorizationException;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.util.JmxHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.jboss.mx.util.MBeanServerLocator;

//spring interceptor for the security, consolidate the security related infrastructure 
//interceptors as a single one
public class SecurityInterceptor implements MethodInterceptor {    	
	
	//note that at present we have one server (singleton in the context of this class)
	//thus we can directly locate JBoss and get the server!
	private String mSecurityServiceName;
	/**
	 * Cached MBean reference that stays null until the first init. init builds the JMX ObjectName
	 * from mSecurityServiceName, so that name must be set before the first intercepted call.
	 */
	private NitroSecurityServiceMBean mSecurityService;
    /**
     * Synchronized so that concurrent first calls perform a single lookup, and later calls see the
     * cached reference and return at once. A service name that cannot be parsed surfaces as
     * MalformedObjectNameException.
     */
    public synchronized void init() throws MalformedObjectNameException {
    	
    if (mSecurityService == null) {
    	               
        mSecurityService =    
	            (NitroSecurityServiceMBean) JmxHelper.getMBeanImpl(MBeanServerLocator.locateJBoss(), new ObjectName(mSecurityServiceName));
        }
    }

    @SuppressWarnings("unchecked")
    
	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
    	
    	// Runs on every call so the MBean is resolved before any check dereferences it.
    	init();
    	
    	// The order of the checks matters. The resource check can stop the call before anything
    	// else, and creation permission is computed before the instance check because unknown or
    	// missing ids are judged by it. proceed is reached only after all three checks pass.
    	Object[] arguments = methodInvocation.getArguments();

    	//handle the resource security
    	verifyResourceAccess(methodInvocation);
    	//handle the creation of new instances
    	boolean allowedNewInstances =
    		verifyNewInstanceCreationAccess(methodInvocation);
    	
    	//handle the instance security
    	verifyInstanceAccess(methodInvocation, arguments, allowedNewInstances);
    	
    	//call the method
    	
		Object result = methodInvocation.proceed();
		
		return result;
	}

	/**
	 * Does nothing when the method lacks SecureInstance. Each extracted id that the security
	 * service cannot find counts as a new instance and needs creation permission. Each id it does
	 * find needs the annotation's access level, converted to an action string. An empty id list
	 * also counts as creation: saving an EntityInfo whose id is null yields no ids and is allowed
	 * only when allowedNewInstances is true.
	 */
	private void verifyInstanceAccess(MethodInvocation methodInvocation,
			Object[] arguments, boolean allowedNewInstances) {
		SecureInstance instanceAnnotation = 
    		methodInvocation.getMethod().getAnnotation(SecureInstance.class);    	         
    	
    	if (instanceAnnotation != null) {
    		
    		SecureInstance.ACCESS_TYPE access = instanceAnnotation.access();
        	        	
        	List<String> ids = extractIDs(arguments);
        		
        	if (!ids.isEmpty()) {
        		
        		for (String id : ids) {
        			                	
        			//an unknown id means a new instance, otherwise check the access to the existing object
                	if (mSecurityService.findObjectById(id) == null) {
                		if (!allowedNewInstances) {
                			throw new AuthorizationException("The user is not authorized " +
        							"to create new instances.");
                		}
                	} else {
		                	if (!mSecurityService.checkObjectAccess(
		        					id, 
		        					convertInstanceSecurityAccess(access))) {
		        				throw new AuthorizationException("The user is not authorized " +
		        							"to access the object.");
		        			}
            		}
        		}
        	}
        	
        	if (ids.isEmpty()) {
        		if (!allowedNewInstances) {
        			throw new AuthorizationException("The user is not authorized " +
							"to create new instances.");
        		}
        	}
    	}
	}

	/**
	 * Returns true when the method has no SecureNewInstance, so unannotated methods never block
	 * creation. Otherwise it asks the security service for the execute action on the annotation's
	 * resource ID, the same action string that an INVOKE resource check uses.
	 */
	private boolean verifyNewInstanceCreationAccess(
			MethodInvocation methodInvocation) {
		SecureNewInstance newInstanceAnnotation =
			methodInvocation.getMethod().getAnnotation(SecureNewInstance.class);
		if (newInstanceAnnotation == null) {
			// means this is not applicable
			return true;
		}
		return
			mSecurityService.checkResourceAccess(
					newInstanceAnnotation.resourceID(), "execute");
	}

	/**
	 * When SecureResource is present, its access type is converted to an action string (INVOKE
	 * becomes execute), and the call throws if the security service denies that action on the
	 * resource ID.
	 */
	private void verifyResourceAccess(MethodInvocation methodInvocation)
			throws AuthorizationException {
		SecureResource resourceAnnotation = 
    		methodInvocation.getMethod().getAnnotation(SecureResource.class);         
    	
        if (resourceAnnotation != null) {
        		
        	SecureResource.ACCESS_TYPE access = resourceAnnotation.access();
        	String resourceID = resourceAnnotation.resourceID();
        	
        	if (!mSecurityService.checkResourceAccess(resourceID,
        				convertResourceSecurityAccess(access))) {
        		throw new AuthorizationException("The user is not authorized " +
        				"to access the resource.");
        	}	
        }
	}

	/**
	 * Picks ids by precedence. The earliest EntityInfo or Versionable argument wins and ends the
	 * search, adding its id, or nothing if that id is null. Otherwise, if the first argument is a
	 * non-empty Set whose first element from toArray is a String, every element of the set is
	 * taken. Otherwise every String argument is collected, so arguments ("a", 5, "b") give [a, b].
	 */
	@SuppressWarnings("unchecked")
	private List<String> extractIDs(Object[] arguments) {
		List<String> idList = new ArrayList<String>();
		
		//if an argument is an entity, its id is the only one used
		for (Object argument : arguments) {
    		if (argument instanceof EntityInfo) {
    			EntityInfo entity = (EntityInfo) argument;
    			if (entity.getId() != null) {
    				idList.add(entity.getId());
    			}
    			return idList;
    		} else if (argument instanceof Versionable) {
				Versionable entity = (Versionable)argument;
				if (entity.getId() != null) {
					idList.add(entity.getId());
				}
				return idList;
			}
    	}
		
		//then check if the first argument is a set of string ids; all of its ids are used
    	Object arg = arguments.length > 0 ? arguments[0] : null;
    	if (arg instanceof Set) {
        	Set ids = (Set) arg;
        	// Only the type of the first array element is inspected; the loop below casts every
        	// element to String.
        	if (!ids.isEmpty() && ids.toArray()[0] instanceof String) {
        		Iterator iterator = ids.iterator();
        		while (iterator.hasNext()) {
        			Object currentID = iterator.next();
        			idList.add((String) currentID);
        		}
        		return idList;
        	}
        }
        
		//check for strings as the input arguments
    	for (Object argument : arguments) {
    		if (argument instanceof String) {
    			idList.add((String) argument);
    		}
    	}
    	return idList;
	}

	/**
	 * Maps instance access levels to the action names passed to checkObjectAccess: CONTROL to
	 * control, READ to read, WRITE to write.
	 */
	private String convertInstanceSecurityAccess(SecureInstance.ACCESS_TYPE access) {
		switch (access) {
		case CONTROL : return "control"; 		
		case READ: return "read";
		case WRITE: return "write";
		}
		return null;
	}

	/**
	 * Resource access uses a different set of actions: INVOKE maps to execute and CONTROL to
	 * control.
	 */
	private String convertResourceSecurityAccess(
			com.raldaro.nitro.service.sl.aop.SecureResource.ACCESS_TYPE access) {
		switch (access) {
		case CONTROL : return "control";		
		case INVOKE: return "execute";
		}
		return null;
	}
	
	public String getSecurityServiceName() {
		return mSecurityServiceName;
	}
	/**
	 * Receives the JMX object name of the security MBean; it is read only when init first resolves
	 * the service.
	 */
	public void setSecurityServiceName(String securityServiceName) {
		mSecurityServiceName = securityServiceName;
	}	
}
