/*
 * Routes invocations to a JBoss service MBean by reflection, running each call under the class
 * loader that the MBean registry holds for that service. The constructor looks up that loader once
 * and builds an unmodifiable map from each exported interface method's marshalled-invocation hash
 * to its Method. invoke hands that map to marshalled invocations so they can resolve their method,
 * swaps the thread's context loader, calls the method on the MBean and restores the loader
 * afterwards, unwrapping reflection failures so callers see the target's own exception.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.jboss.invocation.Invocation;
import org.jboss.invocation.MarshalledInvocation;
import org.jboss.system.ServiceMBeanSupport;

/**
 * Dispatches detached invocations to an MBean using the MBean's own class loader.
 */
public class DetachedInvokerHelper
{
    private static final LogCategory CAT = LogCategory.getInstance(DetachedInvokerHelper.class);

	protected ServiceMBeanSupport mMBean;
    protected Class mExportedInterface;
	protected ClassLoader mClassLoader;
	protected Map marshalledInvocationMapping;

    public DetachedInvokerHelper(ServiceMBeanSupport mBean, Class exportedInterface)
    {
        mMBean = mBean;
		try
		{
			// Asks the server's MBean registry for the "org.jboss.mx.classloader" value stored
			// under this service's name; the result is cast to ClassLoader and used for every
			// later invoke.
			ObjectName registryName = new ObjectName("JMImplementation:type=MBeanRegistry");
			mClassLoader = (ClassLoader)mMBean.getServer().invoke(registryName, "getValue",
					new Object[] { mMBean.getServiceName(), "org.jboss.mx.classloader" },
					new String[] { ObjectName.class.getName(), "java.lang.String" });
		}
		catch (MalformedObjectNameException e)
		{
			// Each lookup failure is logged and wrapped in a RuntimeException, so no helper is
			// built without its class loader.
			CAT.errorUnexpected(e.getMessage(), e);
			throw new RuntimeException(e);
		}
		catch (InstanceNotFoundException e)
		{
			CAT.errorUnexpected(e.getMessage(), e);
			throw new RuntimeException(e);
		}
		catch (MBeanException e)
		{
			CAT.errorUnexpected(e.getMessage(), e);
			throw new RuntimeException(e);
		}
		catch (ReflectionException e)
		{
			CAT.errorUnexpected(e.getMessage(), e);
			throw new RuntimeException(e);
		}

		// getMethods also returns inherited public interface methods; if two methods produce the
		// same hash, the later one replaces the earlier in the map.
		Method[] methods = exportedInterface.getMethods();
		HashMap tmpMap = new HashMap(methods.length);
		for (int m = 0; m < methods.length; m++)
		{
			Method method = methods[m];
			Long hash = new Long(MarshalledInvocation.calculateHash(method));
			tmpMap.put(hash, method);
		}
		marshalledInvocationMapping = Collections.unmodifiableMap(tmpMap);
	}

	public Object invoke(Invocation invocation) throws Exception
	{
		Thread thread = Thread.currentThread();
		ClassLoader oldCL = thread.getContextClassLoader();
		// The loader is swapped only when it differs, and the same check in finally restores it,
		// so a thread already using the MBean's loader is left untouched.
		if (mClassLoader != oldCL)
			thread.setContextClassLoader(mClassLoader);
		try
		{
			if (invocation instanceof MarshalledInvocation)
			{
				MarshalledInvocation mi = (MarshalledInvocation)invocation;
				// The method map must be set before getMethod so that a marshalled invocation can
				// resolve its Method from the hash it carries.
				mi.setMethodMap(marshalledInvocationMapping);
			}
			Method method = invocation.getMethod();
			Object args[] = invocation.getArguments();

			Object value = null;
			try
			{
				value = method.invoke( mMBean, args);
			}
			catch (InvocationTargetException e)
			{
				// An Exception thrown by the MBean method is rethrown as is; an Error or other
				// Throwable is wrapped in UndeclaredThrowableException labelled with the method.
				Throwable t = e.getTargetException();
				if (t instanceof Exception)
					throw (Exception)t;
				else
					throw new UndeclaredThrowableException(t, method.toString());
			}
			return value;
		}
		finally
		{
			if (mClassLoader != oldCL)
				thread.setContextClassLoader(oldCL);
		}
	}
}
