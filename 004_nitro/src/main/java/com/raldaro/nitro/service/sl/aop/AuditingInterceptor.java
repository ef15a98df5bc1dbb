/*
 * Wraps service calls so that, after the target method returns normally, auditing records
 * describing the call are passed to an auditing MBean. invoke clears the per-thread version info,
 * runs the call, then builds a record from the declaring type's simple name, the method name, the
 * current time and the current user. It fills entity id, name and data from the arguments:
 * cartridge and migration service calls have their own handlers, and other services are described
 * by their first argument only. The MBean is found lazily through JMX under the name given to
 * setAuditingServiceName, which must be set before the first invocation.
 */
package com.raldaro.nitro.service.sl.aop;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.auditing.AuditVersionInfoThreadLocal;
import com.raldaro.nitro.service.auditing.AuditingRecord;
import com.raldaro.nitro.service.auditing.AuditingServiceMBean;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.ObjectLocator;
import com.raldaro.nitro.service.sl.ObjectNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;
import com.raldaro.nitro.service.sl.interfaces.migration.Foglight4MigrationServiceSL;
import com.raldaro.nitro.service.util.JmxHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Collection;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.jboss.mx.util.MBeanServerLocator;

public class AuditingInterceptor implements MethodInterceptor {
	

	
	 /**
     * CAT configuration for this class.
     *
     */
    private static final LogCategory CAT = LogCategory
        .getInstance(AuditingInterceptor.class);

	
	/**
	 * Cached auditing MBean, shared by all calls; it stays null until init finds it.
	 */
	private AuditingServiceMBean mAuditingService = null;  
	
	/**
	 * JMX object name of the auditing MBean; a malformed value makes init, and so every invoke,
	 * throw MalformedObjectNameException.
	 */
	private String mAuditingServiceName;
	

	
	
	/**
	 * lazily looks up the auditing service mbean
	 */	
	public synchronized void init() throws MalformedObjectNameException {
		// The synchronized method plus this null check keep the lookup to a single run even when
		// the first calls arrive on several threads.
		if (mAuditingService == null) {
			mAuditingService = (AuditingServiceMBean) JmxHelper.getMBeanImpl(
					MBeanServerLocator.locateJBoss(),  new ObjectName(
							mAuditingServiceName));
		
		}
	}
	

	
	/**
	 * {@inheritDoc}
	 * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
	 */
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {

		assert mAuditingServiceName != null;

		init();		
		 
		// Clears version info left on this thread by an earlier call, so prepareRecord sees only
		// what the proceeding call sets.
		AuditVersionInfoThreadLocal.reset();

		// The target runs before anything is audited; if it throws, the exception propagates and
		// no record is written.
		Object returnObj = methodInvocation.proceed();
		
		  
		// Taken from the method's declaring type, so for interface proxies this is the interface's
		// simple name, which the branches below compare against.
		String serviceName = methodInvocation.getMethod().getDeclaringClass().getSimpleName();
		String methodName = methodInvocation.getMethod().getName();
	
		AuditingRecord record = new AuditingRecord();
		
		record.setServiceName(serviceName);
		record.setMethodName(methodName);
		record.setTimeStamp(new Timestamp(System.currentTimeMillis()));
		
		Object[] arguments = methodInvocation.getArguments();
		
		// Keeps this value if looking up the current user throws; the exception is only logged as
		// ignored.
		String userName = "Unknown";
		
        try {
        	userName = SecUtils.getCurrentUsername();
        } catch (Exception e) {
            CAT.ignoreException(String.valueOf(e), e);
        }
       
        // system users are not audited
        if (userName != null && userName.startsWith("__")&& userName.endsWith("__"))
    		return returnObj;
		
        record.setUserName(userName);
        
		//handle cartridge item 
		if (CartridgeServiceSL.class.getSimpleName().equals(serviceName)) {
			handleCartridgeItem(methodName,  record,  arguments);
		}
		//handle migration service 
		else if (Foglight4MigrationServiceSL.class.getSimpleName().equals(serviceName)) {
			handleMigrationItem(methodInvocation.getMethod(),  record,  arguments);
		}
		// other services
		else if (arguments != null && arguments.length > 0) {
			// Only the first argument describes the audited entity; a null first argument or an
			// empty collection writes no record.
			Object argument = arguments[0];
			

			
			if (argument != null) {
				if (argument instanceof Collection) {
					Collection objects = (Collection) argument;

					// A one-element collection goes through prepareRecord and so picks up the
					// thread's version info. Larger collections produce one audit per non-null
					// element through updateAuditRecord alone, all using the same record object,
					// whose fields each element overwrites.
					if (objects.size() == 1) {
						
						prepareRecord(record, objects.iterator().next());
						mAuditingService.audit(record);
					} else {
						for (Object object : objects) {							
							if (object == null) {
								continue;
							}
							updateAuditRecord(object, record);
							mAuditingService.audit(record);							
						}						
					}
					
				} else {
					prepareRecord(record, argument);
					mAuditingService.audit(record);
				}
			}
		} 
        return returnObj;
	}
	
	private void handleMigrationItem(Method method, AuditingRecord record, Object[] arguments) {
		
		StringBuffer buffer = new StringBuffer();
		
		for (Object argument : arguments) {
			// Example: arguments 1 and "x" give data "1,x," with the trailing comma kept; a null
			// argument appears as "null".
			buffer.append(argument).append(",");
		}

		record.setName("param");
		record.setData(buffer.toString());
		mAuditingService.audit(record);
	}

	/**
	 * Fills entity fields from the argument, then copies the old and new version ids and service
	 * if the called method left version info on this thread; a non-null record id then replaces
	 * the entity id.
	 */
	private void prepareRecord(AuditingRecord record, Object argument)
			throws IllegalAccessException, InvocationTargetException {


			updateAuditRecord(argument,  record);
			
			if (AuditVersionInfoThreadLocal.isAvailable())
			{
				record.setOldVersion(AuditVersionInfoThreadLocal.getOldVersionID());
				record.setNewVersion(AuditVersionInfoThreadLocal.getNewVersionID());
				record.setService(AuditVersionInfoThreadLocal.getService());
				
				//ensure new version id is handled 
				if (record.getId() != null)
				{
					record.setEntityId(record.getId());
				}
			}


	}

	/**
	 * @param methodName
	 * @param record
	 * @param arguments
	 */
	private void handleCartridgeItem(String methodName, AuditingRecord record,
			Object[] arguments) {
		Object arg0 = null;
		Object arg1 = null;
		String data = null;
		
		// Only one- or two-argument calls are audited, with name and data set to the same string.
		// Example: ("a", "b") gives "a-b"; if only the second argument is non-null, its text is
		// used; both null gives null. For installCar with a single path argument "/tmp/x.car",
		// only "x.car" is kept.
		switch (arguments.length) {
			case 2:
					arg1 = arguments[1];
					// fall through 
			case 1:
					arg0 = arguments[0];
					if (arg0 != null && arg1 != null)
						data = arg0.toString() + "-" + arg1.toString();
					else if (arg0 != null)
						{
							data = arg0.toString();
							if (methodName.equals("installCar"))
							{
								File file = new File(data);
								data = file.getName();
							}							
						}
					else if (arg1 != null)
						data = arg1.toString();
					
					record.setName(data);
					record.setData(data);
					mAuditingService.audit(record);
					break;
			default:
					// no logging for other argument counts
					return;
		}
		

	}

	/**
	 * @param argument
	 * @param record
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private void updateAuditRecord(Object argument,
			AuditingRecord record) throws IllegalAccessException,
			InvocationTargetException {
		String id;
		String name;
		// Data always starts as the argument's toString; the branches below set only entity id and
		// name.
		record.setData(argument.toString());
		
		if (argument instanceof EntityInfo) {
			
			// we know that this is a entity. taken id and name.
			EntityInfo entity = (EntityInfo) argument;
			
			record.setEntityId(entity.getId());
			record.setName(entity.getName());
		} else if  (argument instanceof String){
			// look up the object by id to find its name
			String id1 = (String) argument;
			// A string argument is treated as an object id and resolved through ObjectLocator to
			// obtain a name; if it is not found, the name is null while entity id and data stay
			// set.
			record.setEntityId(id1);
			
			try {
				Object entity = ObjectLocator.getInstance().getObject(
						id1);
					if (entity instanceof EntityInfo)
					{
						EntityInfo entityInfo = (EntityInfo) entity;
						record.setName(entityInfo.getName());
					}
					else 
					{
						name = getNameOfObject(entity);
						record.setName(name);
					}
				
			} catch (ObjectNotFoundException e) {
				
				CAT.debug("Cannot find the object by id: " + id1, e);
				record.setName(null);
				return;
			} 

		} else {
			// run get id and get names 
			id = null;
			name = null;
			//Do reflection if methods exist
			
			try {
				// Tries getID first, then getId when getID is missing or returns null. A
				// non-String result throws ClassCastException, and an exception thrown by the
				// getter propagates wrapped in InvocationTargetException.
				Method getIdMethod = argument.getClass().getMethod("getID");
				id = (String) getIdMethod.invoke(argument, new Object[0]);
			} catch (NoSuchMethodException nsme) {
				CAT.ignoreException("No getID() method", nsme);
			}
			
			if (id == null)
			try{
          Method getIdMethod = argument.getClass().getMethod("getId");
          id = (String) getIdMethod.invoke(argument, new Object[0]);
			} catch (NoSuchMethodException nsme) {
				CAT.ignoreException("No getId() method", nsme);
			}
			name = getNameOfObject(argument);
	
			record.setEntityId(id);
			record.setName(name);

		}
	}

	/**
	 * @param argument
	 * @return the result of the object's getName() method, or null if unavailable
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private String getNameOfObject(Object argument)
			throws IllegalAccessException, InvocationTargetException {
		
		try {
	      Method getNameMethod = argument.getClass().getMethod("getName");
	      // Any failure here, whether a missing method, an exception in the getter or a non-String
	      // result, is caught and yields null.
	      return (String) getNameMethod.invoke(argument, new Object[0]);
		}catch (Exception nsme) {
			CAT.ignoreException("No getName() method", nsme);
			return null;
		}
	}

	public String getAuditingServiceName() {
		return mAuditingServiceName;
	}

	public void setAuditingServiceName(String auditingServiceName) {
		mAuditingServiceName = auditingServiceName;
	}


}
