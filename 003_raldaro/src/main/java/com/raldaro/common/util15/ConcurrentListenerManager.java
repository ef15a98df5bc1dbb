/*
 * Fans out each call made on a generated proxy of a listener interface to every registered
 * listener. Callers register listeners with addListener, hand getProxy() to the broadcaster, and
 * each interface call on the proxy runs Handler, which walks the shared concurrent queue and
 * invokes the same method on each listener in registration order. A listener whose callback throws
 * is logged and kept, while one that cannot be invoked reflectively is logged and removed.
 */
package com.raldaro.common.util15;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.ParamChecker;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Simplifies managing many listeners for a given broadcaster. Listeners are
 * triggered based on a Java proxy instance.
 * 
 */
public class ConcurrentListenerManager {

    private static final LogCategory CAT = LogCategory.getInstance(ConcurrentListenerManager.class);

    /**
     * A concurrent queue lets listeners be added or removed while a broadcast is iterating; its
     * weakly consistent iterator never throws ConcurrentModificationException, so a listener
     * removed during a broadcast does not end the loop.
     */
    private final Queue mListeners = new ConcurrentLinkedQueue();

    private final Class mListenerInterface;

    private final Object mProxy;

    public ConcurrentListenerManager(Class listenerInterface) {
        mListenerInterface = listenerInterface;
        // The proxy is built once and implements only the given interface; Proxy.newProxyInstance
        // throws IllegalArgumentException if listenerInterface is not an interface.
        mProxy = Proxy.newProxyInstance(listenerInterface.getClassLoader(), new Class[] { listenerInterface },
                                        new Handler());
    }

    public void addListener(Object listener) {
        ParamChecker.instanceOf(listener, mListenerInterface);
        // Duplicates are not checked, so a listener added twice is called twice per broadcast.
        mListeners.add(listener);
    }

    public void removeListener(Object listener) {
        ParamChecker.instanceOf(listener, mListenerInterface);
        // The queue removes only the first element equal to the argument, so a listener added
        // twice needs two removals.
        mListeners.remove(listener);
    }

    public Object getProxy() {
        return mProxy;
    }

    private Iterator getListenerIterator() {
        return mListeners.iterator();
    }

    public void clear() {
        mListeners.clear();
    }

    public boolean isEmpty() {
        return mListeners.isEmpty();
    }

    /**
     * Protected hook so subclasses can change how a throwing listener is reported; by default the
     * listener stays registered.
     */
    protected void handleCallbackException(Object listener, Throwable t) {
        CAT.errorUnexpected("Listener callback for \"" + listener.getClass().getName() + "\" threw exception; "
                + "ignoring", t);
    }

    protected void handleReflectionException(Object listener, Throwable t) {
        CAT.errorUnexpected("Unable to invoke listener callback for \"" + listener.getClass().getName() + "\"; "
                + "removing", t);
        // Removing here is safe while Handler is iterating the queue, and the loop carries on with
        // the remaining listeners.
        removeListener(listener);
    }

    private class Handler implements InvocationHandler {

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only void methods are allowed, because one return value cannot stand for many
            // listeners. Listener methods on the proxy therefore always return null.
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered by the proxy itself, not fanned out, so equals and
                // hashCode are identity-based.
                String name = method.getName();
                if ("equals".equals(name)) {
                    return Boolean.valueOf(proxy == args[0]);
                }
                if ("hashCode".equals(name)) {
                    return Integer.valueOf(System.identityHashCode(proxy));
                }
                // Only toString reaches this point, giving a result such as
                // "com.x.MyListener@1b6d3586".
                return mListenerInterface.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
            // A method with a return value fails here, before any listener is called.
            ParamChecker.isTrue(method.getReturnType() == void.class, "Listener method must return void");
            Iterator it = getListenerIterator();
            while (it.hasNext()) {
                Object listener = it.next();
                try {
                    // The same args array goes to every listener; it is null for methods without
                    // parameters.
                    method.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    ParamChecker.notNull(e
                                             .getTargetException());
                    // The wrapped exception is unwrapped so the listener's own exception is
                    // logged, and the broadcast continues with the next listener.
                    handleCallbackException(listener, e.getTargetException());
                } catch (Exception e) {
                    // Failures such as IllegalAccessException or IllegalArgumentException mean the
                    // listener cannot be invoked at all, so it is dropped.
                    handleReflectionException(listener, e);
                } catch (ExceptionInInitializerError e) {
                    handleReflectionException(listener, e);
                }
            }
            return null;
        }
    }
}
