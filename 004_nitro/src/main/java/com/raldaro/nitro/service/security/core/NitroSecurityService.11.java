package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.security.aop.ResourcePermissions;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecJaasLdapConfig;
import com.raldaro.nitro.service.security.auth.SecJaasSource;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import java.lang.ref.WeakReference;
import javax.management.NotificationListener;
import org.jboss.aop.Advised;
import org.jboss.aop.ClassAdvisor;
import org.jboss.aop.ClassInstanceAdvisor;
import org.jboss.aop.JoinPointInfo;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;

public class NitroSecurityService extends AbstractNitrogenService
                                  implements NitroSecurityServiceMBean, DeploymentSupport, NotificationListener, Advised {
	/**
	 * This is the class advisor given to every invocation before the chain runs. It is static, so
	 * all instances share it.
	 */
	private static ClassAdvisor aop$classAdvisor$aop;
	// Method join point infos used by the woven wrappers below
	private static WeakReference aop$MethodInfo_storeUser_N_6879655514124520865;
	private static WeakReference aop$MethodInfo_storeUserFast6508008605078731614;
	private static WeakReference aop$MethodInfo_createUser5723043485958157541;
	private static WeakReference aop$MethodInfo_createGroup5946023712923846195;
	private static WeakReference aop$MethodInfo_createRole7187947474444675012;
	private static WeakReference aop$MethodInfo_deleteUser6749034362100667992;
	private static WeakReference aop$MethodInfo_disableUser4428880323967307457;
	private static WeakReference aop$MethodInfo_askUserToChangePwdAtNextLogon_N_4823522945347404526;
	private static WeakReference aop$MethodInfo_unlockUser_N_6656414612705889783;
	private static WeakReference aop$MethodInfo_unlockUserByName_N_2756062388700132160;
	private static WeakReference aop$MethodInfo_deleteGroup_N_8240351495649487342;
	private static WeakReference aop$MethodInfo_deleteRole423329992119219506;
	private static WeakReference aop$MethodInfo_storeLdapSource_N_5423046153735095703;
	private static WeakReference aop$MethodInfo_storeLdapConfig2300318384748483208;
	private static WeakReference aop$MethodInfo_importLdapConfig_N_1041549880928986975;

	/**
	 * The permission annotation names one resource id, with action mask 1, on every operation in
	 * this class. Only the error message key varies with the kind of object managed.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
    public void storeUser(SecUser user) {
	   try {
	      // The join point info comes from a WeakReference. If it has been cleared, get() returns
	      // null and the next line throws. That exception lands in the catch block and is rethrown
	      // like any other.
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_storeUser_N_6879655514124520865.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      // Interceptors run on this branch if the class-level chain exists or this instance
	      // carries its own aspects. Otherwise the call goes straight to the body and skips every
	      // interceptor. The same test is repeated in every public method below, so a change to
	      // this rule has to be made in all of them.
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         // The instance advisor merges the class-level chain with its own aspects. This has to
	         // happen before the invocation object is built, because the invocation keeps the
	         // array it was given.
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         // The invocation object carries the arguments, the target and the advisor through the
	         // chain. Every one of these has to be set before invokeNext(), or the interceptors
	         // and the final call will see nulls.
	         storeUser_N6879655514124520865 _invocation = new storeUser_N6879655514124520865(_info, _interceptors);
	         _invocation.arg0 = user;
	         _invocation.setTargetObject(this);
	         // Both the untyped and the typed target are set. The first serves generic
	         // interceptors, and the second lets the invocation reach this instance's body method
	         // directly.
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	         // Direct path with no interceptors. The body method does the actual work, and any
	         // logic kept only in interceptors does not run here.
	         com$quest$nitro$service$security$core$NitroSecurityService$storeUser$aop(user);
	      }
      } catch (Throwable _t) {
         // Throwable is caught so that checked exceptions from interceptors or the body can leave
         // a method that declares none. The "throw" keyword only tells the compiler that this path
         // does not return normally.
         throw rethrow$(_t);
   	  }
    }
        
	/**
	 * Same dispatch as storeUser, with its own join point info and invocation class. The two must
	 * not share these, or the interceptors would see the wrong method.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
    public void storeUserFast(SecUser user) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_storeUserFast6508008605078731614.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         storeUserFast_6508008605078731614 _invocation = new storeUserFast_6508008605078731614(_info, _interceptors);
	         _invocation.arg0 = user;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	         com$quest$nitro$service$security$core$NitroSecurityService$storeUserFast$aop(user);
	      }
      } catch (Throwable _t) {
         throw rethrow$(_t);
   	  }
	}

	/**
	 * Returns the user created by the body. On the intercepted path the result comes back as
	 * Object from invokeNext() and is cast to SecUser.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
	public com.raldaro.nitro.service.security.auth.SecUser createUser(java.lang.String firstName, java.lang.String lastName, java.lang.String description, java.lang.String pwd, boolean enabled, boolean changePwdAtNextLogon, boolean cannotChangePwd) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_createUser5723043485958157541.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         createUser_5723043485958157541 _invocation = new createUser_5723043485958157541(_info, _interceptors);
	         // Argument slots follow the parameter order, arg0 to arg6. The booleans are kept as
	         // primitives, so they are never null on either path.
	         _invocation.arg0 = firstName;
	         _invocation.arg1 = lastName;
	         _invocation.arg2 = description;
	         _invocation.arg3 = pwd;
	         _invocation.arg4 = enabled;
	         _invocation.arg5 = changePwdAtNextLogon;
	         _invocation.arg6 = cannotChangePwd;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         // An interceptor that returns something other than a SecUser causes a
	         // ClassCastException here. That exception is caught below and rethrown.
	         return (SecUser) _invocation.invokeNext();
	      } else {
	         return com$quest$nitro$service$security$core$NitroSecurityService$createUser$aop(firstName,lastName,description,pwd,enabled,changePwdAtNextLogon,cannotChangePwd);
	      }
      } catch (Throwable _t) {
         throw rethrow$(_t);
   	  }
	}
	
	/**
	 * Group creation is checked against the same resource id as user management, but it reports
	 * the NoPermToManageGroups message key.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageGroups")
	public com.raldaro.nitro.service.security.auth.SecGroup createGroup(java.lang.String groupId, java.lang.String description, java.lang.String name, boolean enabled) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_createGroup5946023712923846195.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         createGroup_5946023712923846195 _invocation = new createGroup_5946023712923846195(_info, _interceptors);
	         _invocation.arg0 = groupId;
	         _invocation.arg1 = description;
	         _invocation.arg2 = name;
	         _invocation.arg3 = enabled;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         // The result of the chain is cast to SecGroup. A null result passes the cast and is
	         // returned as is.
	         return (SecGroup) _invocation.invokeNext();
	      } else {
	         return com$quest$nitro$service$security$core$NitroSecurityService$createGroup$aop(groupId,description,name,enabled);
	      }
      } catch (Throwable _t) {
         throw rethrow$(_t);
   	 }
	}

	/**
	 * Role creation reports the NoPermToManageRoles message key. Otherwise its dispatch is the
	 * same as createGroup.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageRoles")
	public com.raldaro.nitro.service.security.auth.SecRole createRole(java.lang.String roleId, java.lang.String description, java.lang.String name, boolean enabled) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_createRole7187947474444675012.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         createRole_7187947474444675012 _invocation = new createRole_7187947474444675012(_info, _interceptors);
	         _invocation.arg0 = roleId;
	         _invocation.arg1 = description;
	         _invocation.arg2 = name;
	         _invocation.arg3 = enabled;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         // The result of the chain is cast to SecRole. A null result passes the cast
	         // unchanged.
	         return (SecRole) _invocation.invokeNext();
	      } else {
	         return com$quest$nitro$service$security$core$NitroSecurityService$createRole$aop(roleId,description,name,enabled);
	      }
      } catch (Throwable _t) {
         throw rethrow$(_t);
   	 }
	}

	/**
	 * Deletes the given user through the same dispatch. Whatever deleteUser's body does with a
	 * null user applies on both paths.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
    public void deleteUser(SecUser user) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_deleteUser6749034362100667992.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         deleteUser_6749034362100667992 _invocation = new deleteUser_6749034362100667992(_info, _interceptors);
	         _invocation.arg0 = user;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	         com$quest$nitro$service$security$core$NitroSecurityService$deleteUser$aop(user);
	      }
      } catch (Throwable _t) {
          throw rethrow$(_t);
      }
    }

	/**
	 * Disables the given user. The dispatch and the permission annotation match deleteUser.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
	public void disableUser(SecUser user) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_disableUser4428880323967307457.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         disableUser_4428880323967307457 _invocation = new disableUser_4428880323967307457(_info, _interceptors);
	         _invocation.arg0 = user;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	    	 com$quest$nitro$service$security$core$NitroSecurityService$disableUser$aop(user);
	      }
	  } catch (Throwable _t) {
	      throw rethrow$(_t);
	  }
	}

	/**
	 * Marks the user to change the password at next logon. It uses the user-management permission
	 * message.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
	public void askUserToChangePwdAtNextLogon(SecUser user) {
      try {
         MethodInfo _info = (MethodInfo)aop$MethodInfo_askUserToChangePwdAtNextLogon_N_4823522945347404526.get();
         ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();

         if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
            if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
            askUserToChangePwdAtNextLogon_N4823522945347404526 _invocation = new askUserToChangePwdAtNextLogon_N4823522945347404526(_info, _interceptors);
            _invocation.arg0 = user;
            _invocation.setTargetObject(this);
            _invocation.typedTargetObject = this;
            _invocation.setAdvisor(aop$classAdvisor$aop);
            _invocation.invokeNext();
         } else {
            com$quest$nitro$service$security$core$NitroSecurityService$askUserToChangePwdAtNextLogon$aop(user);
         }
      } catch (Throwable _t) {
    	  throw rethrow$(_t);
      }
	}

	/**
	 * Unlocks the user passed as an object. unlockUserByName does the same job keyed by a string
	 * and keeps its own join point.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
    public void unlockUser(SecUser user) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_unlockUser_N_6656414612705889783.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         unlockUser_N6656414612705889783 _invocation = new unlockUser_N6656414612705889783(_info, _interceptors);
	         _invocation.arg0 = user;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	         com$quest$nitro$service$security$core$NitroSecurityService$unlockUser$aop(user);
	      }
      } catch (Throwable _t) {
         throw rethrow$(_t);
   	  }
    }

	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
	public void unlockUserByName(java.lang.String mndtId) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_unlockUserByName_N_2756062388700132160.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         unlockUserByName_N2756062388700132160 _invocation = new unlockUserByName_N2756062388700132160(_info, _interceptors);
	         _invocation.arg0 = mndtId;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	         com$quest$nitro$service$security$core$NitroSecurityService$unlockUserByName$aop(mndtId);
	      }
      } catch (Throwable _t) {
         throw rethrow$(_t);
   	  }
	}

	/**
	 * Group deletion uses the NoPermToManageGroups message key.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageGroups")
    public void deleteGroup(SecGroup group) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_deleteGroup_N_8240351495649487342.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         deleteGroup_N8240351495649487342 _invocation = new deleteGroup_N8240351495649487342(_info, _interceptors);
	         _invocation.arg0 = group;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	         com$quest$nitro$service$security$core$NitroSecurityService$deleteGroup$aop(group);
	      }
      } catch (Throwable _t) {
		 throw rethrow$(_t);
   	  }
    }

	/**
	 * Role deletion uses the NoPermToManageRoles message key.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageRoles")
    public void deleteRole(SecRole role) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_deleteRole423329992119219506.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         deleteRole_423329992119219506 _invocation = new deleteRole_423329992119219506(_info, _interceptors);
	         _invocation.arg0 = role;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	    	 com$quest$nitro$service$security$core$NitroSecurityService$deleteRole$aop(role);
	      }
      } catch (Throwable _t) {
	      throw rethrow$(_t);
	  }
    }
	
	/**
	 * Changes to security configuration use the NoPermToManageSecConfig message key. That holds
	 * here and in the two methods after it.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageSecConfig")
	public void storeLdapSource(SecJaasSource source) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_storeLdapSource_N_5423046153735095703.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         storeLdapSource_N5423046153735095703 _invocation = new storeLdapSource_N5423046153735095703(_info, _interceptors);
	         _invocation.arg0 = source;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	         com$quest$nitro$service$security$core$NitroSecurityService$storeLdapSource$aop(source);
	      }
      } catch (Throwable _t) {
	      throw rethrow$(_t);
	  }
	}

	/**
	 * Stores an LDAP configuration object. The dispatch is the same as storeLdapSource.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageSecConfig")
	public void storeLdapConfig(SecJaasLdapConfig config) {
		try {
			MethodInfo _info = (MethodInfo) aop$MethodInfo_storeLdapConfig2300318384748483208.get();
			ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
			Interceptor[] _interceptors = ((JoinPointInfo) _info).getInterceptors();

			if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
				if (_instanceadvisor != null)
					_interceptors = _instanceadvisor.getInterceptors(_interceptors);
				storeLdapConfig_2300318384748483208 _invocation = new storeLdapConfig_2300318384748483208(_info, _interceptors);
				_invocation.arg0 = config;
				_invocation.setTargetObject(this);
				_invocation.typedTargetObject = this;
				_invocation.setAdvisor(aop$classAdvisor$aop);
				_invocation.invokeNext();
			} else {
				com$quest$nitro$service$security$core$NitroSecurityService$storeLdapConfig$aop(config);
			}
		} catch (Throwable _t) {
			throw rethrow$(_t);
		}
	}

	@ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageSecConfig")
	public void importLdapConfig(java.lang.String ldapConfig) {
		try {
			MethodInfo _info = (MethodInfo) aop$MethodInfo_importLdapConfig_N_1041549880928986975.get();
			ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
			Interceptor[] _interceptors = ((JoinPointInfo) _info).getInterceptors();

			if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
				if (_instanceadvisor != null)
					_interceptors = _instanceadvisor.getInterceptors(_interceptors);
				importLdapConfig_N1041549880928986975 _invocation = new importLdapConfig_N1041549880928986975(_info, _interceptors);
				_invocation.arg0 = ldapConfig;
				_invocation.setTargetObject(this);
				_invocation.typedTargetObject = this;
				_invocation.setAdvisor(aop$classAdvisor$aop);
				_invocation.invokeNext();
			} else {
				com$quest$nitro$service$security$core$NitroSecurityService$importLdapConfig$aop(ldapConfig);
			}
		} catch (Throwable _t) {
		    throw rethrow$(_t);
		}
	}
}
