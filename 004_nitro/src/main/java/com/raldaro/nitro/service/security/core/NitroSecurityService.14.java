package com.raldaro.nitro.service.security.core;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.security.auth.SecJaasLdapConfig;
import com.raldaro.nitro.service.security.auth.SecJaasSource;
import java.lang.reflect.Method;
import javax.management.NotificationListener;
import org.jboss.aop.Advised;
import org.jboss.aop.Advisor;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.instrument.Untransformable;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;

/**
 * Every public method of this service is routed through per-method invocation classes below, so a
 * call passes through the advisor's interceptor chain before the real body (the $aop-suffixed
 * method) runs.
 */
public class NitroSecurityService extends AbstractNitrogenService
                                  implements NitroSecurityServiceMBean, DeploymentSupport,  NotificationListener, Advised {

	/*
	 * Advised invocation of storeLdapSource.
	 */
	public static class storeLdapSource_N5423046153735095703 extends MethodInvocation implements Untransformable {
		public SecJaasSource arg0;
		public NitroSecurityService typedTargetObject;

		public storeLdapSource_N5423046153735095703(MethodInfo info, Interceptor[] interceptors) {
			super(info, interceptors);
		}

		public storeLdapSource_N5423046153735095703(Interceptor[] interceptors, long methodHash, Method advisedMethod,
				Method unadvisedMethod, Advisor advisor) {
			super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
		}

		public storeLdapSource_N5423046153735095703(Interceptor[] interceptors) {
			super(interceptors);
		}

		public storeLdapSource_N5423046153735095703() {}

		/*
		 * runs the next interceptor, or the target method once all interceptors have run
		 */
		public Object invokeNext() throws Throwable {
			// The counter is incremented before the interceptor runs and restored in finally, so
			// an interceptor that calls invokeNext again, or one that throws, leaves the
			// invocation positioned where the caller expects; removing the decrement would make a
			// copy or a retry skip interceptors.
			if (currentInterceptor < interceptors.length) {
				try {
					return interceptors[currentInterceptor++].invoke(this);
				} finally {
					currentInterceptor--;
				}
			}
			// Reached only after the last interceptor calls invokeNext; typedTargetObject must be
			// set by then or this throws NullPointerException. The target returns void, so the
			// chain always yields null.
			typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$storeLdapSource$aop(arg0);
			return null;
		}

		public void setArguments(Object[] arguments) {
			super.arguments = arguments;
			// Assumes at least one element and that it is a SecJaasSource; a shorter array throws
			// ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException.
			arg0 = (SecJaasSource) arguments[0];
		}

		public Object[] getArguments() {
			// Marshalled arguments take priority: they are unpacked by the superclass and pushed
			// back through setArguments so arg0 matches what the target will receive.
			if (marshalledArguments != null) {
				Object[] arguments = super.getArguments();
				setArguments(arguments);
				return arguments;
			}
			// An array set earlier is returned as-is, so edits made to it by an interceptor are
			// seen by the caller, but arg0 is only refreshed when setArguments is called.
			if (arguments != null) {
				return arguments;
			}
			// Built lazily from arg0 on first request and cached in the arguments field, so later
			// calls return the same array.
			arguments = new Object[1];
			arguments[0] = arg0;
			return arguments;
		}

		/**
		 * A copy shares the arguments array, metadata and target with the original and keeps the
		 * current interceptor position, so it resumes the chain at the same point; changes to the
		 * shared array show up in both.
		 */
		public Invocation copy() {
			storeLdapSource_N5423046153735095703 invocation = new storeLdapSource_N5423046153735095703(interceptors,
					methodHash, advisedMethod, unadvisedMethod, advisor);
			invocation.arguments = arguments;
			invocation.metadata = metadata;
			invocation.currentInterceptor = currentInterceptor;
			invocation.instanceResolver = instanceResolver;
			invocation.typedTargetObject = typedTargetObject;
			invocation.targetObject = targetObject;
			invocation.arg0 = arg0;
			return invocation;
		}
	}

	/*
	 * Advised invocation of storeLdapConfig.
	 */
	public static class storeLdapConfig_2300318384748483208 extends MethodInvocation implements Untransformable {
		public SecJaasLdapConfig arg0;
		public NitroSecurityService typedTargetObject;

		public storeLdapConfig_2300318384748483208(MethodInfo info, Interceptor[] interceptors) {
			super(info, interceptors);
		}

		public storeLdapConfig_2300318384748483208(Interceptor[] interceptors, long methodHash, Method advisedMethod,
				Method unadvisedMethod, Advisor advisor) {
			super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
		}

		public storeLdapConfig_2300318384748483208(Interceptor[] interceptors) {
			super(interceptors);
		}

		public storeLdapConfig_2300318384748483208() {}

		/*
		 * runs the next interceptor, or the target method once all interceptors have run
		 */
		public Object invokeNext() throws Throwable {
			if (currentInterceptor < interceptors.length) {
				try {
					return interceptors[currentInterceptor++].invoke(this);
				} finally {
					currentInterceptor--;
				}
			}
			// The target's return is void, so null is returned once the chain completes;
			// exceptions from the target propagate back through each interceptor's finally block.
			typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$storeLdapConfig$aop(arg0);
			return null;
		}

		public void setArguments(Object[] arguments) {
			super.arguments = arguments;
			// Assumes at least one element of type SecJaasLdapConfig; otherwise an index or cast
			// exception is thrown before any interceptor runs.
			arg0 = (SecJaasLdapConfig) arguments[0];
		}

		public Object[] getArguments() {
			if (marshalledArguments != null) {
				Object[] arguments = super.getArguments();
				setArguments(arguments);
				return arguments;
			}
			if (arguments != null) {
				return arguments;
			}
			arguments = new Object[1];
			arguments[0] = arg0;
			return arguments;
		}

		public Invocation copy() {
			storeLdapConfig_2300318384748483208 invocation = new storeLdapConfig_2300318384748483208(interceptors,
					methodHash, advisedMethod, unadvisedMethod, advisor);
			invocation.arguments = arguments;
			invocation.metadata = metadata;
			invocation.currentInterceptor = currentInterceptor;
			invocation.instanceResolver = instanceResolver;
			invocation.typedTargetObject = typedTargetObject;
			invocation.targetObject = targetObject;
			invocation.arg0 = arg0;
			return invocation;
		}
	}

	/*
	 * Advised invocation of importLdapConfig.
	 */
	public static class importLdapConfig_N1041549880928986975 extends MethodInvocation implements Untransformable {
		public String arg0;
		public NitroSecurityService typedTargetObject;

		public importLdapConfig_N1041549880928986975(MethodInfo info, Interceptor[] interceptors) {
			super(info, interceptors);
		}

		public importLdapConfig_N1041549880928986975(Interceptor[] interceptors, long methodHash, Method advisedMethod,
				Method unadvisedMethod, Advisor advisor) {
			super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
		}

		public importLdapConfig_N1041549880928986975(Interceptor[] interceptors) {
			super(interceptors);
		}

		public importLdapConfig_N1041549880928986975() {}

		/*
		 * runs the next interceptor, or the target method once all interceptors have run
		 */
		public Object invokeNext() throws Throwable {
			if (currentInterceptor < interceptors.length) {
				try {
					return interceptors[currentInterceptor++].invoke(this);
				} finally {
					currentInterceptor--;
				}
			}
			typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$importLdapConfig$aop(arg0);
			return null;
		}

		public void setArguments(Object[] arguments) {
			super.arguments = arguments;
			// The first element must be a String or null; null is accepted and passed on to the
			// target unchanged.
			arg0 = (String) arguments[0];
		}

		public Object[] getArguments() {
			if (marshalledArguments != null) {
				Object[] arguments = super.getArguments();
				setArguments(arguments);
				return arguments;
			}
			if (arguments != null) {
				return arguments;
			}
			arguments = new Object[1];
			arguments[0] = arg0;
			return arguments;
		}

		public Invocation copy() {
			importLdapConfig_N1041549880928986975 invocation = new importLdapConfig_N1041549880928986975(interceptors,
					methodHash, advisedMethod, unadvisedMethod, advisor);
			invocation.arguments = arguments;
			invocation.metadata = metadata;
			invocation.currentInterceptor = currentInterceptor;
			invocation.instanceResolver = instanceResolver;
			invocation.typedTargetObject = typedTargetObject;
			invocation.targetObject = targetObject;
			invocation.arg0 = arg0;
			return invocation;
		}
	}

	/*
	 * Advised invocation of exportLdapConfig.
	 */
	public static class exportLdapConfig_N4485529250385353783 extends MethodInvocation implements Untransformable {
		public String arg0;
		public NitroSecurityService typedTargetObject;

		public exportLdapConfig_N4485529250385353783(MethodInfo info, Interceptor[] interceptors) {
			super(info, interceptors);
		}

		public exportLdapConfig_N4485529250385353783(Interceptor[] interceptors, long methodHash, Method advisedMethod,
				Method unadvisedMethod, Advisor advisor) {
			super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
		}

		public exportLdapConfig_N4485529250385353783(Interceptor[] interceptors) {
			super(interceptors);
		}

		public exportLdapConfig_N4485529250385353783() {}

		/*
		 * runs the next interceptor, or the target method once all interceptors have run
		 */
		public Object invokeNext() throws Throwable {
			if (currentInterceptor < interceptors.length) {
				try {
					return interceptors[currentInterceptor++].invoke(this);
				} finally {
					currentInterceptor--;
				}
			}
			typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$exportLdapConfig$aop(arg0);
			return null;
		}

		public void setArguments(Object[] arguments) {
			super.arguments = arguments;
			// The first element must be a String or null; a non-String value throws
			// ClassCastException here.
			arg0 = (String) arguments[0];
		}

		public Object[] getArguments() {
			if (marshalledArguments != null) {
				Object[] arguments = super.getArguments();
				setArguments(arguments);
				return arguments;
			}
			if (arguments != null) {
				return arguments;
			}
			arguments = new Object[1];
			arguments[0] = arg0;
			return arguments;
		}

		public Invocation copy() {
			exportLdapConfig_N4485529250385353783 invocation = new exportLdapConfig_N4485529250385353783(interceptors,
					methodHash, advisedMethod, unadvisedMethod, advisor);
			invocation.arguments = arguments;
			invocation.metadata = metadata;
			invocation.currentInterceptor = currentInterceptor;
			invocation.instanceResolver = instanceResolver;
			invocation.typedTargetObject = typedTargetObject;
			invocation.targetObject = targetObject;
			invocation.arg0 = arg0;
			return invocation;
		}
	}

	/*
	 * Advised invocation of setSecPolicyValue.
	 */
	public static class setSecPolicyValue_2985977195326387939 extends MethodInvocation implements Untransformable {
		public String arg0;
		public String arg1;
		public NitroSecurityService typedTargetObject;

		public setSecPolicyValue_2985977195326387939(MethodInfo info, Interceptor[] interceptors) {
			super(info, interceptors);
		}

		public setSecPolicyValue_2985977195326387939(Interceptor[] interceptors, long methodHash, Method advisedMethod,
				Method unadvisedMethod, Advisor advisor) {
			super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
		}

		public setSecPolicyValue_2985977195326387939(Interceptor[] interceptors) {
			super(interceptors);
		}

		public setSecPolicyValue_2985977195326387939() {}

		/*
		 * runs the next interceptor, or the target method once all interceptors have run
		 */
		public Object invokeNext() throws Throwable {
			if (currentInterceptor < interceptors.length) {
				try {
					return interceptors[currentInterceptor++].invoke(this);
				} finally {
					currentInterceptor--;
				}
			}
			typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$setSecPolicyValue$aop(arg0,
					arg1);
			return null;
		}

		public void setArguments(Object[] arguments) {
			super.arguments = arguments;
			// Needs an array of at least two elements, each a String or null, in the same order as
			// the target's parameters.
			arg0 = (String) arguments[0];
			arg1 = (String) arguments[1];
		}

		public Object[] getArguments() {
			if (marshalledArguments != null) {
				Object[] arguments = super.getArguments();
				setArguments(arguments);
				return arguments;
			}
			if (arguments != null) {
				return arguments;
			}
			// Rebuilt in parameter order, arg0 then arg1, which setArguments relies on when
			// reading the array back.
			arguments = new Object[2];
			arguments[0] = arg0;
			arguments[1] = arg1;
			return arguments;
		}

		public Invocation copy() {
			setSecPolicyValue_2985977195326387939 invocation = new setSecPolicyValue_2985977195326387939(interceptors,
					methodHash, advisedMethod, unadvisedMethod, advisor);
			invocation.arguments = arguments;
			invocation.metadata = metadata;
			invocation.currentInterceptor = currentInterceptor;
			invocation.instanceResolver = instanceResolver;
			invocation.typedTargetObject = typedTargetObject;
			invocation.targetObject = targetObject;
			invocation.arg0 = arg0;
			invocation.arg1 = arg1;
			return invocation;
		}
	}

	/*
	 * Advised invocation of internalSetSecPolicyValue.
	 */
	public static class internalSetSecPolicyValue_8639824628606927885 extends MethodInvocation
			implements Untransformable {
		public String arg0;
		public String arg1;
		public boolean arg2;
		public NitroSecurityService typedTargetObject;

		public internalSetSecPolicyValue_8639824628606927885(MethodInfo info, Interceptor[] interceptors) {
			super(info, interceptors);
		}

		public internalSetSecPolicyValue_8639824628606927885(Interceptor[] interceptors, long methodHash, Method advisedMethod,
				Method unadvisedMethod, Advisor advisor) {
			super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
		}

		public internalSetSecPolicyValue_8639824628606927885(Interceptor[] interceptors) {
			super(interceptors);
		}

		public internalSetSecPolicyValue_8639824628606927885() {}

		/*
		 * runs the next interceptor, or the target method once all interceptors have run
		 */
		public Object invokeNext() throws Throwable {
			if (currentInterceptor < interceptors.length) {
				try {
					return interceptors[currentInterceptor++].invoke(this);
				} finally {
					currentInterceptor--;
				}
			}
			// Runs with the three values held in the fields, not the arguments array, so any
			// interceptor that changes arguments must do so through setArguments for the change to
			// reach the target.
			typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$internalSetSecPolicyValue$aop(arg0,
					arg1, arg2);
			return null;
		}

		public void setArguments(Object[] arguments) {
			super.arguments = arguments;
			arg0 = (String) arguments[0];
			arg1 = (String) arguments[1];
			// The third element is unboxed into a primitive, so a null there throws
			// NullPointerException and a non-Boolean throws ClassCastException.
			arg2 = (Boolean) arguments[2];
		}

		public Object[] getArguments() {
			if (marshalledArguments != null) {
				Object[] arguments = super.getArguments();
				setArguments(arguments);
				return arguments;
			}
			if (arguments != null) {
				return arguments;
			}
			arguments = new Object[3];
			arguments[0] = arg0;
			arguments[1] = arg1;
			// The primitive is boxed so the array holds only objects; setArguments reverses this
			// when the array is read back.
			arguments[2] = new Boolean(arg2);
			return arguments;
		}

		public Invocation copy() {
			internalSetSecPolicyValue_8639824628606927885 invocation = new internalSetSecPolicyValue_8639824628606927885(interceptors,
					methodHash, advisedMethod, unadvisedMethod, advisor);
			// The flag is copied as a value while both strings and the arguments array are shared
			// with the original invocation.
			invocation.arguments = arguments;
			invocation.metadata = metadata;
			invocation.currentInterceptor = currentInterceptor;
			invocation.instanceResolver = instanceResolver;
			invocation.typedTargetObject = typedTargetObject;
			invocation.targetObject = targetObject;
			invocation.arg0 = arg0;
			invocation.arg1 = arg1;
			invocation.arg2 = arg2;
			return invocation;
		}
	}
}
