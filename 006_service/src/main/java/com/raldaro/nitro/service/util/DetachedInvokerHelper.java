package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;

import org.jboss.invocation.Invocation;
import org.jboss.invocation.MarshalledInvocation;
import org.jboss.system.ServiceMBeanSupport;

/**
 * The goal of this class is to provide the basic JMX invocation
 * capabilities which are performed by the DetachedInvoker service
 * in JBoss. The invocation purpose is to call the corresponding
 * MBean method as if an external client would do (it maps method
 * hashes back to the methods of the exported interface).
 */
public class DetachedInvokerHelper {
	
	private static final LogCategory CAT = 
				LogCategory.getInstance(DetachedInvokerHelper.class);
	
	protected ServiceMBeanSupport mMBean;
	protected Class mExportedInterface;
	
	protected ClassLoader mClassLoader;
	protected Map marshalledInvocationMapping;

	/**
	 * Constructor
	 * 
	 * @param mBean
	 *            The target MBean
	 * @param pExternalInterface
	 *            The related interface to be exposed remotely
	 */
	public DetachedInvokerHelper(final ServiceMBeanSupport mBean,
			final Class pExternalInterface) {
		mMBean = mBean;
		// We get the MBean service classloader.
		try {
			ObjectName registryName = new ObjectName(
					"JMImplementation:type=MBeanRegistry");
			// Asks the JBoss MBean registry for the class loader registered with this service, so
			// invocations can run with the loader that loaded the service's classes.
			mClassLoader = (ClassLoader) mMBean.getServer()
					.invoke(registryName, "getValue",
							new Object[] { mMBean.getServiceName(),
									"org.jboss.mx.classloader" },
							new String[] { ObjectName.class.getName(),
									"java.lang.String" });
		} catch (javax.management.MalformedObjectNameException e) {
			// Every JMX failure here is fatal: the helper cannot dispatch without the class
			// loader, so the constructor fails instead of leaving a half-built object.
			CAT.errorUnexpected(e.getMessage(), e);
			throw new RuntimeException(e);
		} catch (javax.management.InstanceNotFoundException e) {
			CAT.errorUnexpected(e.getMessage(), e);
			throw new RuntimeException(e);
		} catch (javax.management.MBeanException e) {
			CAT.errorUnexpected(e.getMessage(), e);
			throw new RuntimeException(e);
		} catch (javax.management.ReflectionException e) {
			CAT.errorUnexpected(e.getMessage(), e);
			throw new RuntimeException(e);
		}
		// We compute the method hashs
		final Method[] methods = pExternalInterface.getMethods();
		final HashMap tmpMap = new HashMap(methods.length);
		for (int m = 0; m < methods.length; m++) {
			Method method = methods[m];
			// The key is the same hash a MarshalledInvocation carries on the wire, so an incoming
			// hash maps back to a method of the exported interface only.
			Long hash = Long.valueOf(MarshalledInvocation
					.calculateHash(method));
			tmpMap.put(hash, method);
		}
		// Built once and read-only, so one map can be shared by concurrent invocations without
		// locking.
		marshalledInvocationMapping = Collections.unmodifiableMap(tmpMap);
	}

	/**
	 * Dispatch the Invocation to the MBean method.
	 */
	public Object invoke(Invocation invocation) throws Exception {
		// We save the thread's class loader and set it if necessary
		Thread thread = Thread.currentThread();
		ClassLoader oldCL = thread.getContextClassLoader();
		// Only switches the context class loader when it differs, and the finally block restores
		// it under the same test, so the caller's loader is always put back.
		if (mClassLoader != oldCL) {
			thread.setContextClassLoader(mClassLoader);
		}
		try {
			// We give the invocation the hash-to-method mapping
			if (invocation instanceof MarshalledInvocation) {
				MarshalledInvocation mi = (MarshalledInvocation) invocation;
				// A marshalled invocation carries only a method hash; it needs this map before
				// getMethod() can resolve the Method.
				mi.setMethodMap(marshalledInvocationMapping);
			}
			// We search for the method to call
			final Method method = invocation.getMethod();
			// We extract the parameters
			final Object[] args = invocation.getArguments();

			Object value = null;
			try {
				// We invoke the MBeanSupport implementation
				value = method.invoke(mMBean, args);
				return value;
			} catch (InvocationTargetException e) {
				// Unwraps the reflection wrapper so callers see the MBean's own exception; Errors
				// and other non-Exception throwables are wrapped because this method declares only
				// Exception.
				final Throwable t = e.getTargetException();
				if (t instanceof Exception) {
					throw (Exception) t;
				} else {
					throw new UndeclaredThrowableException(t, method.toString());
				}
			}
		} finally {
			if (mClassLoader != oldCL)
				thread.setContextClassLoader(oldCL);
		}
	}
}
