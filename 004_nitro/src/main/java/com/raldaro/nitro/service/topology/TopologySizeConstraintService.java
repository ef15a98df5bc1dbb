package com.raldaro.nitro.service.topology;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.registry.RegistryException;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.registry.RegistryVariable;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyChangeVetoException;
import com.raldaro.nitro.service.topology.changes.PropertyValueChange;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Service that controls the number of instances allowed for a topology type.  The maximum number of instances allowed
 * for a type is looked up through a registry variable.  For example (types and syntax are notional):
 *
 * Create the topology type:
 *
 * <pre>
 * {@code
 *     create namespace myOrg
 *     create topologytype local myServer version(1)
 * }
 * </pre>
 *
 * Now add a registry variable that contains the maximum number of instances allowed in the topology:
 *
 * <pre>
 *     registry variable define maxInstances type namespace="myOrg" type="myServer" version="1"
 * </pre>
 *
 * Then tell the registry the maximum number of instances allowed:
 *
 * <pre>
 *     set config value for local:maxInstances to 1
 * </pre>
 *
 * Some business logic will add an instance of the topology type as required...
 *
 * <pre>
 *     local = create local()
 * </pre>
 *
 * ...and again as more instances are added:
 *
 * <pre>
 *     for i (1..10) local = create local()
 * </pre>
 *
 * When the maximum number is reached, adding one more instance will result in a {@code TopologyChangeVetoException} and the
 * add will fail.
 *
 */
public class TopologySizeConstraintService extends AbstractNitrogenService implements
        TopologySizeConstraintServiceMBean, NotificationListener
{
    private static final LogCategory CAT = LogCategory.getInstance(TopologySizeConstraintService.class);

    private TopologyServiceMBean mTopologyService;
    private RegistryServiceMBean mRegistryService;
    private String mMaxInstancesRegVar;
    private volatile boolean mIsRegVarAvailable;
    /**
     * Keyed by topology type name, so types that share a name across namespaces or versions share
     * one count.
     */
    private ConcurrentMap<String,Integer> mVetosByType = new ConcurrentHashMap<>(4);
    /**
     * Counts every veto since the last prepareServiceabilityMetrics call; that call moves it into
     * the snapshot and resets it to zero.
     */
    private AtomicInteger mNumVetoExceptions = new AtomicInteger();
    private int mNumVetoExceptionsSnapshot;

    //=== monitored bean interface ========================================================================================

    /**
     * Injector.
     */
    public void setTopologyService(final TopologyServiceMBean topologyService)
    {
        mTopologyService = topologyService;
    }

    /**
     * Injector.
     */
    public void setRegistryService(final RegistryServiceMBean registryService)
    {
        mRegistryService = registryService;
    }

    /**
     * Returns the registry variable that defines the maximum number of instances supported by the topology type being
     * watched.
     *
     * @return Current setting.
     */
    public String getMaxInstancesRegVar()
    {
        return mMaxInstancesRegVar;
    }

    public void setMaxInstancesRegVar(final String maxInstancesRegVar)
    {
        mMaxInstancesRegVar = maxInstancesRegVar;
    }

    @Override
    public void prepareServiceabilityMetrics()
    {
        // getAndSet keeps vetoes raised during the swap from being lost: each one lands either in
        // this snapshot or in the next interval.
        mNumVetoExceptionsSnapshot = mNumVetoExceptions.getAndSet(0);
    }

    @Override
    public int getNumVetoExceptions()
    {
        // Returns the count captured by the last prepareServiceabilityMetrics call, not the live
        // counter. It stays 0 until that method first runs.
        return mNumVetoExceptionsSnapshot;
    }

    //=== life cycle support ==========================================================================================

    /**
     * Checks whether the registry variable is available, subscribing for registry notifications if it isn't, and
     * registers this service as a vetoing topology listener.
     */
    @Override
    protected void startService() throws Exception
    {
        // a null value means the variable isn't available yet
        mIsRegVarAvailable = mRegistryService.get(mMaxInstancesRegVar) != null;
        // Only while the variable is missing does the service listen to the registry; the listener
        // removes itself once the variable appears.
        if (!mIsRegVarAvailable)
        {
            CAT.debug(mMaxInstancesRegVar + " registry variable not available.  " + "Subscribing for registry notifications...");
            mRegistryService.addNotificationListener(this, null, null);
        }
        // Registered even when the variable is missing; vetoableChange then returns early until a
        // notification sets the flag.
        mTopologyService.registerVetoingListener(this);
    }

    @Override
    protected void stopService() throws Exception
    {
        mTopologyService.unregisterVetoingListener(this);
        // The flag is true both when the variable existed at start and when the listener already
        // removed itself, so only a still-registered listener is removed here.
        if (!mIsRegVarAvailable)
            mRegistryService.removeNotificationListener(this);
    }

    //=== NotificationListener interface ===============================================================================

    /**
     * Listens for registry notifications.  We're interested in any details about the state of the registry variable
     * we're watching that contains the maximum number of instances allowed.
     *
     * @param notification  Notification payload.
     * @param handback      Not used other than to make the compiler happy.
     */
    @Override
    public void handleNotification(Notification notification, Object handback)
    {
        // unwrap notifications wrapped in a local notification...
        if (notification instanceof LocalWrapperNotification)
            notification = ((LocalWrapperNotification)notification).getWrapNotification();

        // our interest is in modified objects that happen to be registry variables...
        if ("config.object.modified".equals(notification.getType()) &&
                (notification.getUserData() instanceof RegistryVariable))
        {
            RegistryVariable regVar = (RegistryVariable)notification.getUserData();
            // Only the name is compared; the value is read again on each add, so later changes to
            // the limit apply without another notification.
            if (regVar.getName().equals(mMaxInstancesRegVar))
            {
                CAT.debug(mMaxInstancesRegVar + " registry variable has been defined.");
                mIsRegVarAvailable = true;
                try
                {
                    mRegistryService.removeNotificationListener(this);
                }
                catch (Exception e)
                {
                    // If removal fails, later registry notifications still arrive and pass through
                    // the same name check, so the flag simply stays true.
                    CAT.ignoreException("Failed to unregister for notifications from the registry service.", e);
                }
            }
        }
    }

    //=== public interface ============================================================================================

    public int numVetoExceptions()
    {
        return mNumVetoExceptionsSnapshot;
    }

    //=== VetoingTopologyChangeListener interface =====================================================================

    /**
     * Verifies the proposed change to the topology: if a new object is being added and the number of instances
     * already defined for the type is at least the configured maximum number of instances allowed, the
     * {@code TopologyChangeVetoException} exception is thrown.
     *
     * @param notificationType  Type of change: {@code topology.add}, {@code topology.change} or {@code topology.delete}.
     * @param topologyObject    An object that is either being added, changed or removed from the topology, depending
     *                          on the value passed in {@code notificationType}.
     * @param changes           Lists the properties on the object being changed and both the old and the new values
     *                          of those properties.
     *
     * @throws TopologyChangeVetoException  Thrown if the change would result in the maximum number of instances allowed
     *                                      being exceeded.
     */
    @Override
    public void vetoableChange(String notificationType, TopologyObject topologyObject,
                               Map<TopologyProperty, PropertyValueChange> changes)
            throws TopologyChangeVetoException
    {
        // Until the variable exists, every change is allowed.
        if (!mIsRegVarAvailable)
            return;

        // Only additions are checked. Changes and deletions pass, and deletions do not touch the
        // veto counts.
        if ("topology.add".equals(notificationType))
        {
            TopologyType topologyType = topologyObject.getTopologyType();
            // The count taken before the new object is added is compared with >=. With a limit of
            // 1 and one instance present, 1 >= 1 vetoes the second instance.
            int numInstances = mTopologyService.getNumberOfInstances(topologyType);
            Number maxInstances;
            try
            {
                // The lookup is made against the object itself, so the limit can differ per object
                // or context. A value that is not a Number raises ClassCastException, which is not
                // caught here.
                maxInstances = (Number)mRegistryService.lookup(topologyObject, mMaxInstancesRegVar);
            }
            catch (RegistryException e)
            {
                CAT.logOnce("registryLookupFailed", new Object[]{mMaxInstancesRegVar}, e);
                // Failed lookups are logged once under a fixed key and the add is allowed rather
                // than blocked.
                return;
            }
            // A null limit means no limit. Number.intValue truncates, so a limit of 2.9 acts as 2.
            if ((maxInstances != null) && (numInstances >= maxInstances.intValue()))
            {
                mNumVetoExceptions.incrementAndGet();
                boolean incremented;
                // A compare-and-set loop. The increment is retried until putIfAbsent or replace
                // succeeds with no other thread changing the entry in between, so concurrent
                // vetoes are all counted.
                do
                {
                    Integer currentCount = mVetosByType.get(topologyType.getName());
                    if (currentCount == null)
                        incremented = mVetosByType.putIfAbsent(topologyType.getName(), 1) == null;
                    else
                        incremented = mVetosByType.replace(topologyType.getName(),
                                currentCount, currentCount + 1);
                }
                while (incremented == false);

                // Both counters are updated before the throw, so every rejected add is counted.
                throw new TopologyChangeVetoException("The configured limit of " + maxInstances +
                        " instances of type " + topologyType.getName() + " has been reached.");
            }
        }
    }

    public Map<String,Integer> resetVetoCounts()
    {
        // Doesn't prevent a few from sneaking through, but not enough to worry about
        Map<String,Integer> snapshot = new HashMap<>(mVetosByType);
        // Vetoes recorded between the copy and the clear are dropped from both this interval and
        // the next.
        mVetosByType.clear();
        return snapshot;
    }

    @Override
    public void diagnosticSnapshot(PrintStream os)
    {
        super.diagnosticSnapshot(os);
        os.format("Using registry variable '%s'.  isAvailable=%b", mMaxInstancesRegVar, mIsRegVarAvailable);
        os.println();
        os.println("Number of veto exceptions by type:");

        // Iterates the concurrent map weakly, so entries may change while printing without
        // throwing.
        for (java.util.Map.Entry<String, Integer> entry : mVetosByType.entrySet())
        {
            os.format("    %-20s %d", entry.getKey(), entry.getValue());
            os.println();
        }
        os.println();
    }
}
