package com.raldaro.nitro.service.util;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.jboss.mx.util.MBeanProxyExt;
import org.jboss.mx.util.MBeanServerLocator;

/**************************************************************************************************
 * A reference to a MBean instance.
 *<p>
 * This class helps resolving MBeans by an ObjectName. Either
 * a proxy class is being created or a MBean instance is being
 * returned, depending on how this type of reference has been
 * initialized.
 *
 */
public class MBeanRef<T>
{
    // --- members -------------------------------------------------------------------------------

    private final MBeanServer mMBeanServer;

    private final Class<T> mInterfaceClass;

    private ObjectName mObjectName;

    private Object mTargetMBean;

    // -------------------------------------------------------------------------------------------

    /**
     * Create a new instance.
     *
     * @param srv               MBean server.
     * @param interfaceClass    Interface class, or null to return the MBean itself (internal
     *                          use on the same MBeanServer only!).
     */
    public MBeanRef(MBeanServer srv, Class<T> interfaceClass)
    {
        mMBeanServer = srv;
        mInterfaceClass = interfaceClass;

        // A proxy can only be built for an interface, so a concrete class is rejected here and
        // never reaches resolve(). A null class is allowed and means the raw MBean is returned.
        if (mInterfaceClass != null && !mInterfaceClass.isInterface())
        {
            throw new IllegalArgumentException("Specified class is not an interface: " +
                mInterfaceClass.getName());
        }
    }

    public MBeanRef(Class<T> interfaceClass)
    {
        // Binds to the server that MBeanServerLocator.locateJBoss() finds.
        this(MBeanServerLocator.locateJBoss(), interfaceClass);
    }

    public MBeanRef()
    {
        // The cast picks the Class constructor instead of the ObjectName one, which would make
        // this call ambiguous.
        this((Class)null);
    }

    public MBeanRef(ObjectName objectName)
    {
        this((Class)null);

        mObjectName = objectName;
    }

    // -------------------------------------------------------------------------------------------

    @SuppressWarnings ("unchecked")
    private synchronized T resolve()
    {
        // The target is resolved lazily and cached, so later calls reuse the same proxy or
        // instance until setObjectName clears it.
        if (mTargetMBean == null)
        {
            if (mInterfaceClass == null)
            {
                // Without an interface the implementation object is returned directly, which only
                // works inside the same MBeanServer.
                mTargetMBean = JmxHelper.getMBeanImpl(mMBeanServer, mObjectName);
            }
            else
            {
                mTargetMBean = MBeanProxyExt.create(mInterfaceClass, mObjectName, mMBeanServer);
            }
        }

        return (T)mTargetMBean;
    }

    public T ref()
    {
        return resolve();
    }

    // -------------------------------------------------------------------------------------------

    synchronized public ObjectName getObjectName()
    {
        return mObjectName;
    }

    synchronized public void setObjectName(ObjectName objectName)
    {
        mObjectName = objectName;
        // Clearing the cache makes the next ref() resolve against the new name rather than the old
        // target.
        mTargetMBean = null;
    }

    // -------------------------------------------------------------------------------------------

    @Override
    public String toString()
    {
        // Reads its fields without locking, so the output may show a moment between setObjectName
        // and resolve.
        return "MBeanRef: " + mObjectName + "; resolved: " + (mTargetMBean != null) +
            ", i/f: " + mInterfaceClass;
    }
}
