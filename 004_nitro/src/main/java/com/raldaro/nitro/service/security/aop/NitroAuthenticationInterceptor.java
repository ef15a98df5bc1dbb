package com.raldaro.nitro.service.security.aop;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.service.security.util.SecUtils;

import java.security.Principal;

import javax.security.auth.Subject;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.security.SecurityAssociation;

/**
 * Insert a handler into the management code, this will validate the User's Principal 
 * is authentic.
 */
public class NitroAuthenticationInterceptor implements Interceptor {
	   /**
	    * Debug output for successful authentications goes through this category, and only when
	    * Debug.DEBUG is set.
	    */
	   private static final LogCategory CAT = LogCategory.getInstance(NitroAuthenticationInterceptor.class);

	   /**
	    * Authentication runs before the try block, so a failed check throws without reaching the
	    * finally pop. The pop only runs when a push has already happened.
	    */
	   public Object invoke(Invocation mi) throws Throwable {
	      // Get the current authenticated identity.
	      validateUserIdentity(mi);
	      try {
	    	  return mi.invokeNext();
	      } finally {
	         // If we pushed a Subject context, pop it.
	         SecUtils.getSecurityIntegrationAdapter().popSubjectContext();
	      }
	   }

	   /**
	    * This either pushes a subject context for the caller or throws SecurityException. It never
	    * returns without pushing, so invoke can always pop.
	    */
	   private static void validateUserIdentity(Invocation mi) throws Exception {
	      // Extract the security context information
	      Principal principal = (Principal)mi.getMetaData("security", "principal");
	      // The principal and credential are looked up separately, so either one can be missing
	      // from the invocation metadata on its own.
	      Object credential = mi.getMetaData("security", "credential");
	         // Caller never declared security credentials, this is internal access from
	         // the same JVM. User and credential info is in Security Association.
	         if (principal == null)
	            principal = SecurityAssociation.getPrincipal();
	         // The credential can come from SecurityAssociation even when the principal came from
	         // the metadata, so the pair validated below may have mixed sources.
	         if (credential == null)
	            credential = SecurityAssociation.getCredential();
	      // An empty Subject is passed to isValidPrincipal, and that same Subject is the one
	      // pushed afterwards.
	      Subject subject = new Subject();
	      // A null principal is still passed on. Whether it is accepted depends on SecUtils, and a
	      // failure message would show "principal = null".
	      if (!SecUtils.isValidPrincipal(principal, credential, subject)) {
	    	  String msg = "Authentication failed, principal = " + principal;
	    	  throw new SecurityException(msg);
	      }
	      // The push must come after validation. invoke's finally block pops exactly once for this
	      // push.
	      SecUtils.getSecurityIntegrationAdapter().pushSubjectContext(subject, principal, credential);
	      if (Debug.DEBUG)
	         CAT.debug2("Authenticated principal = " + principal); 
	   }

	@Override
	public String getName() {
		return  "NitroAuthenticationInterceptor";
	}
}
