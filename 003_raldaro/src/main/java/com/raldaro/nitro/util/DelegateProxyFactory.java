package com.raldaro.nitro.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Builds proxies of an interface that send each call to a delegate object when the delegate has
 * a public method of the same name and parameter types, and to the target object otherwise. This
 * lets a class override a few methods of a large interface without implementing all of it.
 */
public final class DelegateProxyFactory
{
    private DelegateProxyFactory()
    {
    }

    /**
     * Returns a proxy implementing <code>iface</code>.
     *
     * @param iface the interface the proxy implements
     * @param target receives the calls that the delegate does not implement
     * @param delegate receives the calls of the methods it declares publicly
     */
    public static <T> T getDelegateProxy(Class<T> iface, final T target, final Object delegate)
    {
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Object receiver = target;
                Method toCall = method;
                // equals, hashCode and toString stay with the target
                if (method.getDeclaringClass() != Object.class) {
                    try {
                        toCall = delegate.getClass().getMethod(method.getName(), method.getParameterTypes());
                        receiver = delegate;
                    } catch (NoSuchMethodException e) {
                        // not overridden by the delegate: the target handles it
                    }
                }
                try {
                    if (!toCall.isAccessible()) {
                        toCall.setAccessible(true);
                    }
                    return toCall.invoke(receiver, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
        ClassLoader loader = iface.getClassLoader();
        if (loader == null) {
            loader = DelegateProxyFactory.class.getClassLoader();
        }
        return iface.cast(Proxy.newProxyInstance(loader, new Class<?>[] { iface }, handler));
    }
}
