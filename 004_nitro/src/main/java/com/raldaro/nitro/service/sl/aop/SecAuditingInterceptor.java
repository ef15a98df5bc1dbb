/*
 * Records calls to the security service in an auditing MBean before letting them run. invoke
 * builds a record from the declaring type's simple name, the method name, the current time and the
 * current user. It then takes entity id, name and data from the arguments by matching the method
 * name against a fixed chain of exact names and prefixes, where the first match wins. The record
 * is audited and only then does the call proceed, so calls from system users skip auditing but
 * still run. As in AuditingInterceptor, the MBean is looked up lazily under the configured JMX
 * name, which must be set before the first call.
 */
package com.raldaro.nitro.service.sl.aop;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.auditing.AuditingRecord;
import com.raldaro.nitro.service.auditing.AuditingServiceMBean;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecGroupNesting;
import com.raldaro.nitro.service.security.auth.SecJaasLdapConfig;
import com.raldaro.nitro.service.security.auth.SecObjectPermission;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserObjPermission;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.ObjectLocator;
import com.raldaro.nitro.service.util.JmxHelper;

import java.sql.Timestamp;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.hibernate.Hibernate;
import org.jboss.mx.util.MBeanServerLocator;

public class SecAuditingInterceptor implements MethodInterceptor {

	 /**
    * CAT configuration for this class.
    *
    */
   private static final LogCategory CAT = LogCategory
       .getInstance(SecAuditingInterceptor.class);

	/**
	 * Cached auditing MBean; set once by init and shared across all calls.
	 */
	private AuditingServiceMBean mAuditingService = null;  
	
	/**
	 * JMX object name of the auditing MBean; a malformed value makes init, and so every invoke,
	 * throw.
	 */
	private String mAuditingServiceName;
	

	
	
	/**
	 * lazily looks up the auditing service mbean
	 */	
	public synchronized void init() throws MalformedObjectNameException {
		// The synchronized null check means concurrent first calls perform the lookup only once.
		if (mAuditingService == null) {
			mAuditingService = (AuditingServiceMBean) JmxHelper.getMBeanImpl(
					MBeanServerLocator.locateJBoss(), new ObjectName(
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
		
		String serviceName = methodInvocation.getMethod().getDeclaringClass().getSimpleName();
		
		// Records for the ISecurityService interface carry the service name SecurityService
		// instead.
		if (serviceName.equals("ISecurityService"))
			serviceName = "SecurityService";
		
		String methodName = methodInvocation.getMethod().getName();
	
		AuditingRecord record = new AuditingRecord();
		
		record.setServiceName(serviceName);
		record.setMethodName(methodName);
		record.setTimeStamp(new Timestamp(System.currentTimeMillis()));
		
		Object[] arguments = methodInvocation.getArguments();
		
		String userName = "Unknown";
		
        try {
        	userName = SecUtils.getCurrentUsername();
        } catch (Exception e) {
        	// the current user could not be determined; logged at debug level only
        	CAT.debug(String.valueOf(e));
        }

        // createGroupNesting also starts with "create", so it must stay ahead of the create prefix
        // branch, which casts the first two arguments to String. Method names matching no branch
        // are audited with only service, method, time and user set.
        if (methodName.equals("createGroupNesting"))
        {
        	String name1 = ((SecGroup)arguments[0]).getName();
        	String name2 = ((SecGroup)arguments[1]).getName();

        	record.setEntityId(null);
        	// Example: groups named "A" and "B" give the name "A_B", and data made of both
        	// objects' toString joined by "|".
        	record.setName(name1 + "_" + name2);
        	record.setData(arguments[0].toString() + "|" + arguments[1].toString());        	 
        }
        else if (methodName.equals("changeUserPassword") || methodName.equals("changeOwnPassword"))
        {
        	Object obj = arguments[0];
        	String name = null;
        	
        	name = (String)obj;
        	
        	record.setName(name);
        	record.setData(name);
        	
        	// When no user could be determined, the record's user becomes the name passed as the
        	// first argument.
        	if (userName.equals("Unknown"))
        		userName = name;
        }
        else if (methodName.equals("addGroupToUser"))
        {
        	String name1 = ((SecUser)arguments[0]).getName();
        	String name2 = ((SecGroup)arguments[1]).getName();
        	
        	record.setName(name1 + "_" + name2);
        	record.setData(arguments[0].toString() + "|" + arguments[1].toString());        	 
        }
        else if (methodName.equals("addRoleToUser"))
        {
        	String name1 = ((SecUser)arguments[0]).getName();
        	String name2 = ((SecRole)arguments[1]).getName();
        	
        	record.setName(name1 + "_" + name2);
        	record.setData(arguments[0].toString() + "|" + arguments[1].toString());        	 
        }
        else if (methodName.equals("addRoleToGroup"))
        {
        	String name1 = ((SecGroup)arguments[0]).getName();
        	String name2 = ((SecRole)arguments[1]).getName();
        	
        	record.setName(name1 + "_" + name2);
        	record.setData(arguments[0].toString() + "|" + arguments[1].toString());        	 
        }
        else if (methodName.startsWith("create"))
        {
        	// Any other create method must take an id and then a name as its first two arguments,
        	// both cast to String; the name serves as both name and data.
        	String id = (String)arguments[0];
        	String name = (String)arguments[1];
        	
        	record.setEntityId(id);
        	record.setName(name);
        	record.setData(name);        	 
        }
        else if (methodName.startsWith("setObjAce"))
        {
        	String name1 = (String)arguments[0];
        	String name2 = (String)arguments[1];
        	        	
        	record.setName(name1 + "_" + name2);
        	
        	// In the ByIds variants both arguments are ids, so the name becomes
        	// "objectName:roleName", resolved through the security service MBean and
        	// ObjectLocator; otherwise it stays "first_second".
        	if (methodName.endsWith("ByIds"))
        	{
	        	String objId = name1;
	        	String roleId = name2;
	        	
	        	String roleName = SecUtils.getSecSvcMBean().findRoleById(roleId).getName();
	        	String objName = ObjectLocator.getInstance().getObjectName(objId);
	        	
	        	record.setName(objName + ":" + roleName);
        	}
        	
        	// Argument 2 must be an Integer access mask; only the bits kept by 0x26 are turned
        	// into action names. Arguments 3 and 4 go through String.valueOf, so nulls print as
        	// "null".
        	int accessMask = ((Integer)arguments[2]).intValue();
        	String accessType = String.valueOf(arguments[3]);
    		String permDesc = String.valueOf(arguments[4]);
        	
        	
        	record.setData(arguments[0].toString() + "|" + arguments[1].toString() + "|" + 
        			SecUtils.maskToActions(accessMask & 0x26) + "|" + accessType + "|" + permDesc);        	 
        }
        else if (methodName.startsWith("setUserObjAce"))
        {
        	String name1 = (String)arguments[0];
        	String name2 = (String)arguments[1];
        	        	
        	record.setName(name1 + "_" + name2);
        	
        	if (methodName.endsWith("ByIds"))
        	{
	        	String objId = name1;
	        	String userId = name2;
	        	
	        	// Same layout as the setObjAce branch, with the second id resolved as a user
	        	// instead of a role.
	        	String uname = SecUtils.getSecSvcMBean().findUserById(userId).getName();
	        	String objName = ObjectLocator.getInstance().getObjectName(objId);
	        	
	        	record.setName(objName + ":" + uname);
        	}
        	
        	int accessMask = ((Integer)arguments[2]).intValue();
        	String accessType = String.valueOf(arguments[3]);
    		String permDesc = String.valueOf(arguments[4]);
        	
        	
        	record.setData(arguments[0].toString() + "|" + arguments[1].toString() + "|" + 
        			SecUtils.maskToActions(accessMask & 0x26) + "|" + accessType + "|" + permDesc);        	 
        }
        else if (methodName.startsWith("store") || methodName.startsWith("delete"))
        {
        	// Store and delete calls are described by the first argument's type; any other type
        	// leaves id and name null and data empty.
        	Object obj = arguments[0];
        	String id = null;
        	String name = null;
        	
        	StringBuilder sb = new StringBuilder();
        	
        	if (obj instanceof SecUser)
        	{
        		SecUser u = (SecUser)obj;
        		
        		name = u.getName();
        		sb.append(obj.toString());
        		sb.append("|Groups=[");
        		
        		// Only collections Hibernate has already initialized are listed, so auditing never
        		// triggers lazy loading; unloaded collections show as empty brackets.
        		if (u.getSecGroups() != null && Hibernate.isInitialized(u.getSecGroups()))
        		{
        			for (SecGroup g : u.getSecGroups())
        				sb.append(g.getName() + ",");
				}
        		
        		// Removes the trailing comma after the last name. Example: groups g1 and g2 give
        		// "Groups=[g1,g2]"; with none listed, the last character is "[" and nothing is
        		// removed.
        		if (sb.charAt(sb.length()-1) == ',')
        			sb.deleteCharAt(sb.length()-1);
        			
        		sb.append("]");
        		sb.append("|Roles=[");

        		if (u.getSecRoles() != null && Hibernate.isInitialized(u.getSecRoles()))
        		{
        			for (SecRole r : u.getSecRoles())
        				sb.append(r.getName() + ",");
        		}
        		
        		if (sb.charAt(sb.length()-1) == ',')
        			sb.deleteCharAt(sb.length()-1);
        			
        		sb.append("]");
        		
        		id = u.getId();
        	}
        	else if (obj instanceof SecGroup)
        	{
        		SecGroup g = (SecGroup)obj;
        		
        		name = g.getName();
        		sb.append(obj.toString());
        		sb.append("|Users=[");

        		if (g.getSecUsers() != null && Hibernate.isInitialized(g.getSecUsers()))
        		{
        			for (SecUser u : g.getSecUsers())
        				sb.append(u.getName() + ",");
        		}
        		
        		if (sb.charAt(sb.length()-1) == ',')
        			sb.deleteCharAt(sb.length()-1);
        			
        		sb.append("]");
        		sb.append("|Roles=[");

        		if (g.getSecRoles() != null && Hibernate.isInitialized(g.getSecRoles()))
        		{
        			for (SecRole r : g.getSecRoles())
        				sb.append(r.getName() + ",");
        		}
        		
        		if (sb.charAt(sb.length()-1) == ',')
        			sb.deleteCharAt(sb.length()-1);
        			
        		sb.append("]");
        		
        		id = g.getId();
        	}
        	else if (obj instanceof SecRole)
        	{
        		SecRole r = (SecRole)obj;
        		
        		name = r.getName();
        		sb.append(obj.toString());
        		sb.append("|Users=[");

        		if (r.getSecUsers() != null && Hibernate.isInitialized(r.getSecUsers()))
        		{
        			for (SecUser u : r.getSecUsers())
        				sb.append(u.getName() + ",");
        		}
        		
        		if (sb.charAt(sb.length()-1) == ',')
        			sb.deleteCharAt(sb.length()-1);
        			
        		sb.append("]");
        		sb.append("|Groups=[");

        		if (r.getSecGroups() != null && Hibernate.isInitialized(r.getSecGroups()))
        		{
        			for (SecGroup g : r.getSecGroups())
        				sb.append(g.getName() + ",");
        		}
        		
        		if (sb.charAt(sb.length()-1) == ',')
        			sb.deleteCharAt(sb.length()-1);
        			
        		sb.append("]");
        		
        		id = r.getId();
        	}
        	else if (obj instanceof SecGroupNesting)
        	{
        		SecGroupNesting n = (SecGroupNesting)obj;
        		
        		// Id and name are both the child group uuid and the group uuid joined by "_".
        		name = n.getChildGroupUuid() + "_" + n.getGroupUuid();
        		
        		id = name;
        		
        		sb.append(n.toString());
        	}
        	else if (obj instanceof SecJaasLdapConfig)
        	{
        		SecJaasLdapConfig l = (SecJaasLdapConfig)obj;
        		
        		name = l.getSecDomainName();
        		
        		id = l.getId();
        		
        		sb.append(l.toString());
        	}
        	else if (obj instanceof SecObjectPermission)
        	{
        		SecObjectPermission l = (SecObjectPermission)obj;
        		
        		// Combines the role's name with the object name looked up by the object id; the
        		// same string is used as the entity id.
        		name = l.getId().getRoleUuid().getName() + ":" + 
        		ObjectLocator.getInstance().getObjectName(l.getId().getObjUuid().getId());
        		
        		id = name;
        		
        		sb.append(l.toString());
        	}
        	else if (obj instanceof SecUserObjPermission)
        	{
        		SecUserObjPermission l = (SecUserObjPermission)obj;
        		
        		name = l.getId().getUserUuid().getName() + ":" + 
        		ObjectLocator.getInstance().getObjectName(l.getId().getObjUuid().getId());
        		
        		id = name;
        		
        		sb.append(l.toString());
        	}
        	
        	record.setEntityId(id);
        	record.setName(name);
        	record.setData(sb.toString());        	 
        }
        
       	// Set before the system-user check, so it is on the record even when that check skips the
       	// audit.
       	record.setUserName(userName);
       	// system users are not audited
        if (userName != null && userName.startsWith("__") && userName.endsWith("__"))		
       		return methodInvocation.proceed();

   		// Auditing happens before proceed, so a call whose target later throws is still recorded,
   		// and an exception from audit stops the call from running.
   		mAuditingService.audit(record);
       				
        return methodInvocation.proceed();
	}

	public String getAuditingServiceName() {
		return mAuditingServiceName;
	}

	public void setAuditingServiceName(String auditingServiceName) {
		mAuditingServiceName = auditingServiceName;
	}

}
