package com.raldaro.common.support;

import com.raldaro.common.log.LogCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The <code>BundleManager</code> is the central manager for all support bundle
 * requests. When a request is received, the bundle manager will fire a 
 * request from each of the {@link BundleRequestHandler}s that it has.
 * 
 * @see BundleRequestHandler
 */
public class BundleManager {
	/**
	 * The category is created during class initialization, before the singleton exists.
	 */
	private static final LogCategory CAT =
        LogCategory.getInstance(BundleManager.bundleManagerClass != null 
                ? BundleManager.bundleManagerClass
                : (BundleManager.bundleManagerClass = loadClass("com.raldaro.common.support.BundleManager")));
    
    /**
     * The list of <code>BundleRequestHandler</code> instances.
     */
    private final List mHandlers =
            Collections.synchronizedList(new ArrayList(2));
    
    /**
     * Returns the singleton instance of this class.
     * 
     * @return the singleton instance of this class.
     */
    public static BundleManager getInstance() {
        return SingletonInstance.sInstance;
    }
    
    /**
     * Indicates that a support bundle was requested. This request is then
     * dispatched safely to all <code>BundleRequestHandler</code> instances that
     * the manager has, in a separate thread. If the thread can't be created,
     * the bundles are generated in the calling thread instead.
     */
    public static void bundleRequested() {
    	try {
	        Thread t = new Thread(new Runnable() {
	            @Override
				public void run() {
	                BundleManager.getInstance().generateBundles();
	            }
	        });
	        t.setName("SupportBundle");
	        // Non-daemon, so a JVM shutting down waits for bundle generation to finish.
	        t.setDaemon(false);
	        t.setPriority(Thread.MIN_PRIORITY);
	        t.start();
    	} catch (Exception e) {
    		// Only thread creation or start failures land here; errors from generateBundles inside
    		// the new thread never reach this catch.
    		CAT.log("couldNotCreateThread", e);
    		
    		// Fall back to generating the bundles in the calling thread.
    		getInstance().generateBundles();
    	}
    }
    
    /**
     * Adds a new <code>BundleRequestHandler</code> to this manager. If no handler
     * is registered with the manager, bundle requests are only logged.
     * 
     * @param handler the bundle request handler to add to the manager.
     */
    public void addHandler(BundleRequestHandler handler) {
        synchronized (mHandlers) {
            mHandlers.add(handler);
        }
    }
    
    /**
     * Removes the specified handler.
     * 
     * @param  handler the handler to be removed
     * @return true if the handler was previously registered and was successfully
     *         removed, false otherwise.
     */
    public boolean removeHandler(BundleRequestHandler handler) {
        synchronized (mHandlers) {
            return mHandlers.remove(handler);
        }
    }
    
    /**
     * Generates a bundle from every <code>BundleRequestHandler</code> registered 
     * with this manager.
     * <p>Errors thrown by handlers are logged, except <code>ThreadDeath</code>,
     * which is rethrown.
     */
    private void generateBundles() {
        // Holding the lock for the whole run blocks addHandler and removeHandler until all bundles
        // are generated, and serializes overlapping requests.
        synchronized (mHandlers) {
            if (mHandlers.size() == 0) {
                CAT.log("noHandlers");
                return;
            }
            
            Iterator iterator = mHandlers.iterator();
            BundleRequestHandler handler;
            
            while (iterator.hasNext()) {
                handler = (BundleRequestHandler) iterator.next();
                
                try {
                    handler.generateBundle();
                } catch (Throwable t) {
                    if (t instanceof ThreadDeath) {
                        // ThreadDeath is rethrown so thread stop still works; any other Throwable
                        // from one handler never stops the remaining handlers.
                        throw (ThreadDeath) t;
                    } else {
                        CAT.log("bundleException", 
                                new Object[] {handler.getClass().getName()}, t);
                    }
                }
            }
        }
    }
    
    /**
     * Holds the lazily created singleton instance of this class.
     */
    private static class SingletonInstance {
        /**
         * The holder class defers creation until first getInstance call, and class initialization
         * makes it thread-safe without locking.
         */
        public static final BundleManager sInstance = new BundleManager();
    }
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class bundleManagerClass;
}
