/*
 * Proxies MBean calls through Spring's MBeanProxyFactoryBean and rethrows failures after stripping
 * JMX wrapper exceptions, so callers see the underlying exception instead of the JMX wrapping.
 */
package com.raldaro.nitro.service.sl.jmx;

import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.ReflectionException;
import javax.management.RuntimeErrorException;
import javax.management.RuntimeMBeanException;
import javax.management.RuntimeOperationsException;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.jmx.access.MBeanProxyFactoryBean;

public class MBeanProxyFactoryBeanNitro extends MBeanProxyFactoryBean {

	@Override
	public Object invoke(final MethodInvocation invocation) throws Throwable {
		try {
			return super.invoke(invocation);
		} catch (final Throwable t) {
			// Every throwable from the call passes through decode; one that is not a JMX wrapper
			// is rethrown unchanged.
			throw decode(t);
		}
	}

	public static Throwable decode(final Throwable t) {
		Throwable result = t;
		// When the direct cause is a JMException, its own cause is returned, or the JMException if
		// it has none, and the loop is skipped.
		if (t.getCause() instanceof JMException) {
			final Throwable cause = t.getCause().getCause();
			return cause != null ? cause : t.getCause();
		}

		// Each pass peels one wrapper; an MBeanException around a RuntimeMBeanException around an
		// IllegalStateException yields the IllegalStateException.
		while (true) {    // unwrap nested JMX wrapper exceptions

			if (result instanceof MBeanException) {
				result = ((MBeanException) result).getTargetException();
			} else if (result instanceof ReflectionException) {
				result = ((ReflectionException) result).getTargetException();
			} else if (result instanceof RuntimeOperationsException) {
				result = ((RuntimeOperationsException) result).getTargetException();
			} else if (result instanceof RuntimeMBeanException) {
				result = ((RuntimeMBeanException) result).getTargetException();
			} else if (result instanceof RuntimeErrorException) {
				result = ((RuntimeErrorException) result).getTargetError();
			} else {
				break;
			}
		}

		return result;
	}
}
