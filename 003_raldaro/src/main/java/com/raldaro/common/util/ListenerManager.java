package com.raldaro.common.util;

import com.raldaro.common.log.LogCategory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Facilitate calling back to multiple listeners with a dynamic proxy.
 * The following is an example describing how to use it.
 *
 * <pre>
 * public interface Listener
 * {
 *     public void foo(String s);
 * }
 *
 * public class Broadcaster
 * {
 *     public Broadcaster()
 *     {
 *         mListenerManager = new ListenerManager(Listener.class);
 *     }
 *
 *     public Listener getListenerBroadcaster()
 *     {
 *         return (Listener) mListenerManager.getProxy();
 *     }
 *
 *     public void addListener(Listener listener)
 *     {
 *         mListenerManager.addListener(listener);
 *     }
 *
 *     public void removeListener(Listener listener)
 *     {
 *         mListenerManager.removeListener(listener);
 *     }
 *
 *     public void fireEvent()
 *     {
 *         getListenerBroadcaster().foo("test");
 *     }
 *
 *     private ListenerManager mListenerManager;
 * }
 *
 * public class ExampleListener implements Listener
 * {
 *     public void foo(String s)
 *     {
 *         System.out.println(s);
 *     }
 * }
 * </pre>
 * 
 * <p>
 * Adding and removing listeners is synchronized.  Events are delivered to a
 * copy of the listener set taken when the event is fired, so listeners may be
 * added or removed while an event is being delivered.
 *
 * <p>
 * Warning: this class uses dynamic proxies in order to catch all of the
 * calls to the methods of interest.
 * 
 *
 * *>For internal use only<*
 */
public class ListenerManager
{
	/**
	 * The singleton of the instance of the LogCategory
	 */
	private static final LogCategory CAT = LogCategory.getInstance(ListenerManager.listenerManagerClass == null ? (ListenerManager.listenerManagerClass = classForName("com.raldaro.common.util.ListenerManager")) : ListenerManager.listenerManagerClass);
	
	/**
	 * The constructor that applies a class to ensure that the object
	 * is an instance of.
	 * @param listenerInterface  The interface that the added listener must be an instance of.
	 */
	public ListenerManager(final Class listenerInterface)
	{
		mListenerInterface = listenerInterface;
		// The proxy uses the interface's own class loader so that callers loading the interface
		// can cast the proxy to it.
		mProxy = Proxy.newProxyInstance(listenerInterface.getClassLoader(), new Class[]{listenerInterface}, new Handler());
	}
	
	/**
	 * Add the listener to array of listeners.
	 *
	 * @param listener the listener to be added; it must be an instance of
	 * {@link #mListenerInterface}
	 */
	public synchronized void addListener(Object listener)
	{
		ParamChecker.instanceOf(listener, mListenerInterface);
		// The map is used as an ordered set; adding the same listener twice keeps a single entry,
		// and delivery follows insertion order.
		mListeners.put(listener, null);
	}
	
	/**
	 * Remove listener from the collection of listeners that events are delivered
	 *
	 * @param listener the listener to be removed; it must be an instance of
	 * {@link #mListenerInterface}
	 */
	public synchronized void removeListener(Object listener)
	{
		ParamChecker.instanceOf(listener, mListenerInterface);

		mListeners.remove(listener);
	}
	
	/**
	 * Return the proxy that forwards each call to all listeners.
	 *
	 * @return the proxy for this listener
	 */
	public Object getProxy()
	{
		return mProxy;
	}

	/**
	 * Return the iterator of the listeners for this listener.
	 * 
	 * This method is thread safe and copies the set of listeners
	 * under synchronization before returning an iterator to ensure
	 * that concurrent modifications of the set of listeners and
	 * concurrent message dispatch do not cause a
	 * ConcurrentModificationException.
	 */
	private synchronized Iterator getListenerIterator()
	{
		// The snapshot is taken under the lock, but delivery happens outside it, so a listener
		// removed during an event may still receive that event.
		ArrayList listeners = new ArrayList(mListeners.keySet());
		return listeners.iterator();
	}

	/**
	 * Clear all of the listeners from the listener manager.
	 */
	public synchronized void clear()
	{
		mListeners.clear();
	}

	/**
	 * Determine whether the listener manager has any listeners contained within it.
	 * @return  Boolean indicating if the listener manager has no listeners.
	 */
	public synchronized boolean isEmpty()
	{
		return mListeners.isEmpty();
	}

	/**
	 * Deal with callbacks that throw exceptions.
	 * The default behavior of this method is to log an error and continue.
	 * Subclasses may override this method to do something else.
	 * @param listener  The instance of the listener that has thrown the exception.
	 * @param t  The throwable that was caught.
	 */
	protected void handleCallbackException(final Object listener, final Throwable t)
	{
		// This runs inside the delivery loop; throwing from an override stops delivery to the
		// remaining listeners and propagates to the proxy caller.
		CAT.errorUnexpected(new StringBuffer().append("Listener callback for \"").append(listener.getClass().getName()).append("\" threw exception; ").append("ignoring").toString(), t);
	}

	/**
	 * Handle a reflection exception.
	 * The default behaviour here is to print out an error in the log and to remove
	 * the listener from the manager.  Subclasses may override this method.
	 * @param listener  The listener with the reflection exception.
	 * @param t  The throwable that was caught.
	 */
	protected void handleReflectionException(final Object listener, final Throwable t)
	{
		CAT.errorUnexpected(new StringBuffer().append("Unable to invoke listener callback for \"").append(listener.getClass().getName()).append("\"; removing").toString(), t);
	
		// Removal is safe during delivery because the loop iterates over a snapshot, not the live
		// map.
		removeListener(listener);
	}

	
	private final SequencedHashMap mListeners = new SequencedHashMap();
	private final Class mListenerInterface;
	private final Object mProxy;

	private class Handler
	implements InvocationHandler
	{
		@Override
		public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable
		{
			// Object methods such as toString called on the proxy are answered by the proxy itself.
			if (method.getDeclaringClass() == Object.class)
			{
				final String name = method.getName();
				if ("equals".equals(name))
				{
					return Boolean.valueOf(proxy == args[0]);
				}
				if ("hashCode".equals(name))
				{
					return Integer.valueOf(System.identityHashCode(proxy));
				}
				return mListenerInterface.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
			}
			// Every listener's result is discarded and the proxy returns null, so only void
			// methods can be broadcast.
			ParamChecker.isTrue(method.getReturnType() == Void.TYPE, "Listener method must return void");
			
			final Iterator it = getListenerIterator();
			while(it.hasNext())
			{
				final Object listener = it.next();
				try
				{
					method.invoke(listener, args);
				}
				catch(InvocationTargetException e)
				{
					// Checks that the wrapped exception is present before it is passed to the
					// handler.
					ParamChecker.notNull(e.getTargetException());
					
					handleCallbackException(listener, e.getTargetException());
				}
				catch(Exception e)
				{
					// Reflection failures such as IllegalAccessException, and initializer errors,
					// make the listener unusable, so it is handed to the removal path rather than
					// the callback path.
					handleReflectionException(listener, e);
				}
				catch(ExceptionInInitializerError e)
				{
					handleReflectionException(listener, e);
				}
			}
			return null;
		}
	}

	static Class listenerManagerClass;

	static Class classForName(String name){
		try{
			return Class.forName(name);
		}catch(ClassNotFoundException ex){
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	
}
