/*
 * Exposes cartridge lifecycle operations (install, deploy, upgrade, undeploy, uninstall, reload,
 * export and queries) as a managed service. It hands the real work to a CartridgeManager that
 * startService builds from the injected collaborators, so every setter has to be called before the
 * service starts. Each lifecycle change comes back as a DeploymentResult, which
 * notifyCartridgeChanges turns into one typed notification per affected cartridge. Eleven
 * operations are entered through advised wrappers that either call their $aop implementation
 * directly or first run a JBoss AOP interceptor chain through a per-method MethodInvocation class.
 * A static registry keyed by a per-thread transaction number collects
 * DeploymentTransactionListeners during deployCartridges; the service's own notifications feed
 * those listeners, and the listeners are completed when the transaction ends.
 */
package com.raldaro.nitro.service.cartridge;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.cartridge.api.CachingPersistenceHandler;
import com.raldaro.nitro.service.cartridge.api.CarFileFilter;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeException;
import com.raldaro.nitro.service.cartridge.api.CartridgeList;
import com.raldaro.nitro.service.cartridge.api.CartridgeManager;
import com.raldaro.nitro.service.cartridge.api.CartridgeNotReadyException;
import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.cartridge.api.CartridgeUtil;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.service.cartridge.api.DeploymentResult;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.cartridge.api.InternalDeploymentResult;
import com.raldaro.nitro.service.cartridge.api.InternalDeploymentResultImpl;
import com.raldaro.nitro.service.cartridge.api.Manifest;
import com.raldaro.nitro.service.cartridge.deployment.CartridgeDeploymentHandler;
import com.raldaro.nitro.service.cartridge.deployment.DeploymentTransactionListener;
import com.raldaro.nitro.service.extension.FoglightExtensionRegistry;
import com.raldaro.nitro.service.ha.HAMembershipServiceMBean;
import com.raldaro.nitro.service.ha.HAMembershipUpdateListener;
import com.raldaro.nitro.service.ha.HAMembershipUpdateListenerAdapter;
import com.raldaro.nitro.service.licensing.LicensingService;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.util.ConfigChangeNotification;
import com.raldaro.nitro.service.util.UtilityThreadPoolService;
import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.hibernate.SessionFactory;
import org.jboss.aop.Advised;
import org.jboss.aop.Advisor;
import org.jboss.aop.AspectManager;
import org.jboss.aop.ClassAdvisor;
import org.jboss.aop.ClassInstanceAdvisor;
import org.jboss.aop.InstanceAdvisor;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.instrument.Untransformable;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.aspects.tx.Tx;
import org.jboss.aspects.tx.TxType;
import org.jboss.deployment.DeploymentException;

/**
 * Managed service object for cartridges. Implementing NotificationListener lets it receive its own
 * notifications (see startService), and implementing Advised lets the AOP framework attach
 * class-level and instance-level interceptors to the advised operations.
 */
public class CartridgeService extends AbstractNitrogenService
        implements CartridgeServiceMBean, NotificationListener, NitrogenBroadcastingService, Advised
{
    /**
     * Shared log category; CAT.log calls pass message keys such as "cannotDeployCarFile" along
     * with their arguments rather than literal text.
     */
    private static final LogCategory CAT = LogCategory.getInstance(CartridgeService.class);

    /**
     * Resolved under the server home by the constructor; installed .car files live in this
     * directory.
     */
    public static final String CARTRIDGE_DIR = "cartridge";
    /**
     * Relative path of the directory where cartridges are unpacked; stopService asks the manager
     * to clean it up.
     */
    public static final String EXPLODED_CARTRIDGE_DIR = "state//cartridge.exploded";

    /**
     * Both home directories are fixed in the constructor and passed to
     * CartridgeManager.createCartridgeManager in startService.
     */
    private File cartridgeHome = null;
    private File mExplodedCartridgeHome = null;

    /**
     * Relative path of the directory that receives upgrade .car files which failed to install;
     * getFailedUpgradeFile creates it on demand.
     */
    private String mUpgradeFailureRepository;
    /**
     * Relative path of the directory scanned for .car files by upgradeCartridges() and cleaned out
     * by startupDeploy; it is also passed to the manager at start.
     */
    private String mUpgradeRepository;

    /**
     * Null until startService runs, so every method that delegates to it requires the service to
     * have been started.
     */
    private CartridgeManager mCartridgeManager;
    /**
     * Used only in startService to build the HibernatePersistenceHandler under the caching layer.
     */
    private SessionFactory mHibernateSessionFactory;
    private HAMembershipUpdateListener mHaEventHandler = new HAMembershipEventHandler();
    /**
     * Holds a back-reference to this service, which setDeploymentHandler installs.
     */
    private CartridgeDeploymentHandler mDeploymentHandler;
    /**
     * Runs DeployCarFileTask retries; stopService waits on it for pending tasks.
     */
    private UtilityThreadPoolService mThreadPool;
    private LicensingService mLicensingService;
    /**
     * Consulted for the primary-server flag in startupDeploy, and receives a
     * HAMembershipEventHandler in startService.
     */
    private HAMembershipServiceMBean mHAMembershipService;
    private FoglightExtensionRegistry mExtensionRegistry;
    /**
     * Copied into the manager at start, so changing it afterwards does not reach the running
     * manager; it is also reported as 1/0 by getServiceDeveloperMode.
     */
    private boolean mDeveloperMode;

    public void setHibernateSessionFactory(SessionFactory hibernateSessionFactory)
    {
        mHibernateSessionFactory = hibernateSessionFactory;
    }

    CartridgeDeploymentHandler getDeploymentHandler()
    {
        return mDeploymentHandler;
    }

    /**
     * Must be called before startService, because the handler is given to the manager when it is
     * created. A null argument fails here because of the back-link call.
     */
    public void setDeploymentHandler(CartridgeDeploymentHandler deploymentHandler)
    {
        mDeploymentHandler = deploymentHandler;
        // Gives the handler a way back into this service, for example to getDeploymentHandler or
        // the notification machinery.
        mDeploymentHandler.setCartridgeService(this);
    }

    public void setThreadPool(UtilityThreadPoolService threadPoolRef)
    {
        mThreadPool = threadPoolRef;
    }

    public void setLicensingService(LicensingService licensingService)
    {
        mLicensingService = licensingService;
    }

    public void setHaMembershipService(HAMembershipServiceMBean membershipService)
    {
        mHAMembershipService = membershipService;
    }

    public void setExtensionRegistry(FoglightExtensionRegistry extensionRegistry)
    {
        mExtensionRegistry = extensionRegistry;
    }

    /**
     * Source of notification sequence numbers. getAndIncrement hands out 0, 1, 2, … with no
     * repeats even when several threads send notifications.
     */
    private AtomicLong mNotificationSeq = new AtomicLong(0);
    /**
     * These type strings label the notifications from notifyCartridgeChanges; handleNotification
     * compares incoming types against the deploy and undeploy strings.
     */
    public static final String INSTALL_NOTIFICATION_TYPE = "cartridge.install";
    public static final String UNINSTALL_NOTIFICATION_TYPE = "cartridge.uninstall";
    public static final String DEPLOY_NOTIFICATION_TYPE = "cartridge.deploy";
    public static final String UNDEPLOY_NOTIFICATION_TYPE = "cartridge.undeploy";
    public static final String META_NOTIFICATION_TYPE = "cartridge.meta";

    /**
     * Created in startService around the Hibernate handler; handleNotification invalidates its
     * cache after each wrapped cartridge notification.
     */
    private CachingPersistenceHandler mCachingPersistenceHandler;

    /**
     * Deployment transaction listeners, keyed by transaction number, then by listener type and registrant.
     * <p/>
     * Interested parties implement the <code>DeploymentTransactionListener</code> interface and register
     * their listener using <code>CartridgeService.registerDeploymentTransactionListener</code> while a
     * transaction created by <code>createDeploymentTransaction</code> is current; the current transaction
     * number is available from <code>CartridgeService.getCurrentTransactionNumber</code>.
     */
    private static final HashMap<Integer, LinkedHashMap<Class, LinkedHashMap<Object, DeploymentTransactionListener>>>
            sTransactions = new HashMap<Integer, LinkedHashMap<Class, LinkedHashMap<Object, DeploymentTransactionListener>>>(4);
    /**
     * Next transaction number to hand out. It starts at 1, is read and changed only under the
     * sTransactions lock, and is shared by all threads.
     */
    private static int sTransactionNumber = 1;
    /**
     * Transaction number of the calling thread. The initial value 0 never appears as a key in
     * sTransactions, so a thread that has not created a transaction finds no registry.
     */
    private static final ThreadLocal<Integer> sCurrentTransactionNumber = new ThreadLocal<Integer>()
    {
        protected Integer initialValue()
        {
            return 0;
        }
    };

    /**
     * The value is thread-local, so the lock only orders this read against concurrent create and
     * complete calls on other threads.
     */
    public static int getCurrentTransactionNumber()
    {
        // Synchronize to make sure no one trashes the transaction while we are retrieving the current transaction number.
        synchronized (sTransactions)
        {
            return sCurrentTransactionNumber.get();
        }
    }

    /**
     * Starts a new transaction for the calling thread and makes it current. For example, with the
     * counter at 5 the thread gets 5, the counter moves to 6, and an empty registry is stored
     * under 5.
     */
    public static void createDeploymentTransaction()
    {
        synchronized (sTransactions)
        {
            // Post-increment: the thread takes the old value and the shared counter moves on by
            // one.
            sCurrentTransactionNumber.set(sTransactionNumber++);
            // At Integer.MAX_VALUE the thread receives MAX_VALUE and the counter wraps to
            // MIN_VALUE; this check then resets the counter to 1.
            if (sTransactionNumber < 0)
                // Wrap around to 1 on overflow; 0 is the marker for "not in a transaction".
                sTransactionNumber = 1;
            // The empty per-type map is what registerDeploymentTransactionListener looks up;
            // without it, registration would report that no transaction is active.
            sTransactions.put(sCurrentTransactionNumber.get(),
                    new LinkedHashMap<Class, LinkedHashMap<Object, DeploymentTransactionListener>>(4));
        }
    }

    /**
     * Ends the calling thread's transaction. Each registered listener gets completeTransaction, in
     * type-registration order and then registrant order, because the maps are LinkedHashMaps. The
     * thread's current number is not reset here.
     */
    public static void completeDeploymentTransaction()
    {
        synchronized (sTransactions)
        {
            int transactionNumber = sCurrentTransactionNumber.get();
            LinkedHashMap<Class, LinkedHashMap<Object, DeploymentTransactionListener>> registrants
                    = sTransactions.get(transactionNumber);
            // Nothing to complete when the thread never created a transaction (number 0) or every
            // listener was already reaped.
            if (registrants == null)
                return;

            // Finished listeners are collected first and removed afterwards, because removing them
            // from the maps while iterating those maps would throw
            // ConcurrentModificationException.
            List<DeploymentTransactionListener> cleaningWorklist = new LinkedList<DeploymentTransactionListener>();
            for (LinkedHashMap<Object, DeploymentTransactionListener> registeredListenersOnType : registrants.values())
            {
                for (DeploymentTransactionListener listener : registeredListenersOnType.values())
                {
                    // A true return means the listener is done and should be dropped; listeners
                    // that return false stay registered under this transaction number.
                    if (listener.completeTransaction())
                        cleaningWorklist.add(listener);
                }
            }

            // Also removes the transaction entry itself once no listener is left in it.
            reapDeploymentTransactionListeners(transactionNumber, cleaningWorklist);
        }
    }

    /**
     * Adds a listener to the calling thread's current transaction. It returns false, and keeps
     * nothing, when the thread has no live transaction.
     */
    public static boolean registerDeploymentTransactionListener(DeploymentTransactionListener listener)
    {
        synchronized (sTransactions)
        {
            LinkedHashMap<Class, LinkedHashMap<Object, DeploymentTransactionListener>> registrants
                = sTransactions.get(sCurrentTransactionNumber.get());
            if (registrants == null) {
                return false; // not in a transaction
            }
            // Listeners are grouped by the type they declare interest in;
            // updateDeploymentTransactionListeners later matches that type against the exact
            // runtime class of the notification payload.
            Class clazz = listener.getType();
            LinkedHashMap<Object, DeploymentTransactionListener> registeredListenersOnType = registrants.get(clazz);
            if (registeredListenersOnType == null)
            {
                registeredListenersOnType = new LinkedHashMap<Object, DeploymentTransactionListener>(4);
                registrants.put(clazz, registeredListenersOnType);
            }
            Object registrant = listener.getRegistrant();
            // At most one listener is kept per type and registrant. A second registration for the
            // same pair is merged into the first rather than stored.
            DeploymentTransactionListener registeredListener = registeredListenersOnType.get(registrant);
            if (registeredListener == null)
            {
                registeredListenersOnType.put(registrant, listener);
            }
            else
            {
                // The already-stored listener absorbs the new one, so the map keeps the original
                // object and the argument is not kept.
                registeredListener.merge(listener);
            }
            return true;
        }
    }

    /**
     * Passes a notification payload to the listeners of the given transaction whose registered
     * type equals the payload's exact class; subclasses do not match. Listeners that return true
     * from update are reaped at once.
     */
    private void updateDeploymentTransactionListeners(int transactionNumber, Object object)
    {
        synchronized (sTransactions)
        {
            LinkedHashMap<Class, LinkedHashMap<Object, DeploymentTransactionListener>> registrants
                    = sTransactions.get(transactionNumber);
            // Ignores notifications for transactions that have ended or never existed, including
            // number 0.
            if (registrants == null)
                return;

            // getClass gives the exact runtime class, so a listener registered for a supertype or
            // an interface is never found here.
            Class clazz = object.getClass();
            LinkedHashMap<Object, DeploymentTransactionListener> registeredListenersOnType = registrants.get(clazz);
            if (registeredListenersOnType == null)
                return;

            List<DeploymentTransactionListener> cleaningWorklist = new LinkedList<DeploymentTransactionListener>();
            for (DeploymentTransactionListener listener : registeredListenersOnType.values())
            {
                if (listener.update(object))
                    cleaningWorklist.add(listener);
            }
            reapDeploymentTransactionListeners(transactionNumber, cleaningWorklist);
        }
    }

    /**
     * Removes finished listeners from one transaction, drops type maps that become empty, and
     * drops the whole transaction once nothing is left. It does not lock anything itself; both
     * callers hold the sTransactions lock and have already confirmed that the transaction exists.
     */
    private static void reapDeploymentTransactionListeners(int transactionNumber, List<DeploymentTransactionListener> cleaningWorklist)
    {
        LinkedHashMap<Class, LinkedHashMap<Object, DeploymentTransactionListener>> registrants
                = sTransactions.get(transactionNumber);
        for (DeploymentTransactionListener completedListener : cleaningWorklist)
        {
            Class clazz = completedListener.getType();
            // The listener's type and registrant are looked up again to find its slot. This
            // assumes getType and getRegistrant return the same values they returned when the
            // listener was registered.
            LinkedHashMap<Object, DeploymentTransactionListener> registeredListenersOnType = registrants.get(clazz);
            registeredListenersOnType.remove(completedListener.getRegistrant());
            if (registeredListenersOnType.isEmpty())
            {
                registrants.remove(clazz);
            }
        }
        // Removing the empty registry frees the number. A later
        // registerDeploymentTransactionListener on the same thread then returns false.
        if (registrants.isEmpty())
        {
            sTransactions.remove(transactionNumber);
        }
    }


    /**
     * Turns each id string into an Identity, keeping the input order; an empty input gives an
     * empty list.
     */
    private Collection<Identity> getIdentities(Collection<String> cartridgeIDs)
    {
        ArrayList<Identity> idList = new ArrayList<Identity>();
        for (String cartridgeID : cartridgeIDs)
        {
            Identity id = new Identity(cartridgeID);
            idList.add(id);
        }
        return idList;
    }

    /**
     * Falls back to the class loader that loaded this service when the manager has no loader for
     * the name.
     */
    public ClassLoader getCartridgeClassLoader(String cartridgeName)
    {
        ClassLoader loader = mCartridgeManager.lookupCartridgeClassLoader(cartridgeName);
        if (loader == null) {
            return this.getClass().getClassLoader();
        }
        return loader;
    }

    /**
     * Resolves both working directories under the server home and creates any that are missing.
     * The result of mkdirs is not checked, so a directory that cannot be created surfaces only
     * later, when it is used.
     */
    public CartridgeService()
    {
        cartridgeHome = ServerHome.getFile(CARTRIDGE_DIR);
        mExplodedCartridgeHome = ServerHome.getFile(EXPLODED_CARTRIDGE_DIR);

        if (!cartridgeHome.exists())
            cartridgeHome.mkdirs();

        if (!mExplodedCartridgeHome.exists())
            mExplodedCartridgeHome.mkdirs();
    }

    /**
     * Returns an absolute path, unlike the upgrade repository getters, which return the configured
     * relative paths.
     */
    public String getCartridgeHome()
    {
        return cartridgeHome.getAbsolutePath();
    }

    public String getUpgradeRepository()
    {
        return mUpgradeRepository;
    }

    public void setUpgradeRepository(String upgradeRepository)
    {
        this.mUpgradeRepository = upgradeRepository;
    }

    public String getUpgradeFailureRepository()
    {
        return mUpgradeFailureRepository;
    }

    public void setUpgradeFailureRepository(String upgradeFailureRepository)
    {
        this.mUpgradeFailureRepository = upgradeFailureRepository;
    }

    /**
     * Installs the cartridges contained in a .car file and sends the change notifications.
     *
     * @param filename path to the .car file being installed
     * @return a <code>DeploymentResult</code> object
     * @throws CartridgeException if the installation fails
     */
    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult com$quest$nitro$service$cartridge$CartridgeService$installCartridge$aop(String filename)
            throws CartridgeException
    {
        // Notifications go out only after the manager has returned, so listeners never see a
        // partly finished install; an exception from install means no notifications are sent.
        File carFile = new File(filename);
        InternalDeploymentResult results = mCartridgeManager.install(carFile);
        notifyCartridgeChanges(results);
        return results;
    }

    /**
     * Deploys a collection of cartridges inside a deployment transaction and sends the change notifications.
     *
     * @param cartridgeIDs collection of id strings
     * @param allowDowngrade true to deploy with <code>DEPLOY_ENFORCE_DEPENDENCY</code>,
     *                       otherwise <code>UPGRADE_ENFORCE_DEPENDENCY</code> is used
     * @return a <code>DeploymentResult</code> object
     */
    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult com$quest$nitro$service$cartridge$CartridgeService$deployCartridges$aop(Collection<String> cartridgeIDs, boolean allowDowngrade)
    {
        // The transaction is opened before deploy, so that listeners registered while the
        // deployment runs on this thread attach to it.
        createDeploymentTransaction();
        InternalDeploymentResult result = null;
        try
        {
            // allowDowngrade true selects DEPLOY_ENFORCE_DEPENDENCY; false selects
            // UPGRADE_ENFORCE_DEPENDENCY.
            result = mCartridgeManager.deploy(getIdentities(cartridgeIDs), allowDowngrade ? Deployment.DEPLOY_ENFORCE_DEPENDENCY 
                    : Deployment.UPGRADE_ENFORCE_DEPENDENCY);
        }
        finally
        {
            // The finally block completes the transaction even when deploy throws. In that case
            // the exception propagates and notifyCartridgeChanges is never reached.
            completeDeploymentTransaction();
        }

        // Notifications are sent after the transaction has completed. Payloads that reach
        // updateDeploymentTransactionListeners afterwards are matched by the transaction number
        // the notification carries, not by the thread's current transaction.
        notifyCartridgeChanges(result);
        return result;
    }

    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult com$quest$nitro$service$cartridge$CartridgeService$deployCartridge$aop(String cartridgeID)
    {
        // Wraps the single id in a list and goes through the advised deployCartridges, so its
        // interceptors run too, always with allowDowngrade true.
        Collection<String> ids = new ArrayList<String>();
        ids.add(cartridgeID);
        return deployCartridges(ids, true);
    }

    /**
     * Installs and deploys the cartridges of a .car file.
     *
     * @param filename  path of the cartridge .car file
     * @return a <code>DeploymentResult</code> object
     * @throws CartridgeException
     * @see CartridgeManager
     */
    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult com$quest$nitro$service$cartridge$CartridgeService$installDeployCartridge$aop(String filename)
            throws CartridgeException
    {
        // Calls the advised installCartridge and then deploys only the ids it reports as
        // installed. Each step sends its own notifications, and the deploy result is merged into
        // the install result that is returned.
        InternalDeploymentResult installResult = (InternalDeploymentResult) installCartridge(filename);
        return installResult.merge((InternalDeploymentResult) deployCartridges(installResult.getInstalledCartridgeIds(), true));
    }

    /**
     * Installs the cartridges of a .car file and redeploys the newly installed cartridges
     * using <code>UPGRADE_REPLACE_DEPLOY</code>.
     *
     * @param carFile the .car file
     * @return a <code>DeploymentResult</code> object
     * @throws com.raldaro.nitro.service.cartridge.api.CartridgeException if the installation failed
     * @see CartridgeManager
     */
    @Tx(TxType.NOTSUPPORTED)
    public DeploymentResult com$quest$nitro$service$cartridge$CartridgeService$upgradeCartridges$aop(File carFile)
            throws CartridgeException
    {
        // Unlike most of the operations, this one and its wrapper are not synchronized on the
        // service, so it can overlap with the synchronized install and deploy calls.
        InternalDeploymentResult results = mCartridgeManager.install(carFile);
        // We only want to undeploy and deploy those cartridges we have just installed - not all the cartridges in the .car file.
        List<Identity> idList = new CartridgeList(results.getInstalledCartridges()).getIdentities();
        // Install notifications go out before the deploy starts, so listeners see the install
        // events ahead of the deploy events for the same cartridges.
        notifyCartridgeChanges(results);

        // UPGRADE_REPLACE_DEPLOY is applied only to the cartridges just installed, identified
        // through CartridgeList.getIdentities.
        InternalDeploymentResult deployResults = mCartridgeManager.deploy(idList, Deployment.UPGRADE_REPLACE_DEPLOY);
        notifyCartridgeChanges(deployResults);
        return results.merge(deployResults);
    }

    /**
     * Upgrades the given cartridges using <code>UPGRADE_REPLACE_DEPLOY</code>.
     *
     * @param cartridges collection of cartridge id strings
     * @return a <code>DeploymentResult</code> object
     */
    @Tx(TxType.NOTSUPPORTED)
    public DeploymentResult com$quest$nitro$service$cartridge$CartridgeService$upgradeCartridges$aop(Collection<String> cartridges)
    {
        // Not synchronized either; each id string is parsed into an Identity and the whole set is
        // redeployed with UPGRADE_REPLACE_DEPLOY.
        InternalDeploymentResult results = mCartridgeManager.deploy(getIdentities(cartridges), Deployment.UPGRADE_REPLACE_DEPLOY);
        notifyCartridgeChanges(results);
        return results;
    }

    /**
     * Installs the cartridges of a .car file and deploys the newly installed cartridges
     * using <code>FORCE_DEPLOY_ENFORCE_DEPENDENCY</code>.
     *
     * @param filename location of the file to deploy.
     * @return a <code>DeploymentResult</code> object
     * @throws CartridgeException if the installation fails
     * @see CartridgeManager
     */
    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult com$quest$nitro$service$cartridge$CartridgeService$forceInstallDeployCartridge$aop(String filename)
            throws CartridgeException
    {
        // Same shape as upgradeCartridges(File), except that the deploy mode is
        // FORCE_DEPLOY_ENFORCE_DEPENDENCY and the method is synchronized.
        File carFile = new File(filename);
        InternalDeploymentResult results = mCartridgeManager.install(carFile);
        notifyCartridgeChanges(results);
        // We only want to undeploy and deploy those cartridges we have just installed - not all the cartridges in the .car file.
        List<Identity> idList = new CartridgeList(results.getInstalledCartridges()).getIdentities();
        InternalDeploymentResult deployResults = mCartridgeManager.deploy(idList, Deployment.FORCE_DEPLOY_ENFORCE_DEPENDENCY);
        notifyCartridgeChanges(deployResults);
        return results.merge(deployResults);
    }

    /**
     * Finds all the available cartridges (installed or deployed)with matching name.
     * @param name identifying name
     * @return collection of cartridge IDs.
     */
    public Collection<Identity> findCartridgesByName(String name) throws CartridgeException
    {
        // Returns identities only; the cartridge objects from the manager are not exposed.
        return mCartridgeManager.findCartridgesByName(name).getIdentities();
    }

    /**
     * Finds the currently deployed cartridge with the matching name.
     * @param name identifying name
     * @return the currently deployed cartridge id, if it exists, or <code>null</code> otherwise.
     */
    public Identity findDeployedCartridgeByName(String name) throws CartridgeException
    {
        // Returns the first cartridge, in the manager's order, that is deployed or pending
        // deployment. If several versions qualify, only that first one is reported.
        Collection<Cartridge> cartridges = mCartridgeManager.findCartridgesByName(name);
        for (Cartridge cartridge : cartridges)
        {
            // Counts a pending deployment as deployed for the purpose of this lookup.
            if (cartridge.isDeployedOrPending())
                return cartridge.getIdentity();
        }
        return null;
    }

    /**
     * List all cartridge identifiers
     *
     * @return list of cartridge identifiers
     */
    public synchronized List<Identity> listCartridges() throws CartridgeException
    {
        // Exposes the manager's list as returned, without making a copy here.
        return mCartridgeManager.listInstalledCartridges();
    }

    /**
     * List all installed cartridges
     *
     * @return a String which list all installed cartridges
     */
    public synchronized String listInstalledCartridges() throws CartridgeException
    {
        // One identity per line, each ending in "\n"; no installed cartridges gives an empty
        // string.
        StringBuffer buffer = new StringBuffer();
        List<Identity> ids = mCartridgeManager.listInstalledCartridges();
        for (Identity id : ids)
            buffer.append(id).append("\n");
        return buffer.toString();
    }

    /**
     * Undeploys a cartridge using <code>SIMPLE_UNDEPLOY</code>, which does not clean up its resources.
     *
     * @param cartridgeID
     * @return a <code>DeploymentResult</code> object
     * @see CartridgeManager
     */
    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult com$quest$nitro$service$cartridge$CartridgeService$undeployCartridge$aop(String cartridgeID)
    {
        // Undeploy also goes through the manager's deploy entry point; SIMPLE_UNDEPLOY is the mode
        // that asks it to undeploy.
        Collection<Identity> ids = new ArrayList<Identity>();
        ids.add(new Identity(cartridgeID));
        InternalDeploymentResult result = mCartridgeManager.deploy(ids, Deployment.SIMPLE_UNDEPLOY);
        notifyCartridgeChanges(result);
        return result;
    }

    /**
     * Uninstalls a cartridge and sends the change notifications.
     *
     * @param cartridgeID
     * @return a <code>DeploymentResult</code> object
     * @throws CartridgeException if the cartridge cannot be uninstalled
     */
    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult com$quest$nitro$service$cartridge$CartridgeService$uninstallCartridge$aop(String cartridgeID)
            throws CartridgeException
    {
        // The identity string is split into name and version by Identity, and the manager
        // uninstalls by those two parts.
        Identity id = new Identity(cartridgeID);
        InternalDeploymentResult results  = mCartridgeManager.uninstall(id.getName(), id.getVersion());
        notifyCartridgeChanges(results);
        return results;
    }

    /**
     * Undeploys a cartridge using <code>CLEAN_UNDEPLOY</code> and then uninstalls it.
     *
     * @param cartridgeID name of the cartridge
     * @param cartridgeVersion version of the cartridge to undeploy
     * @return a <code>DeploymentResult</code> object
     * @throws CartridgeException if the cartridge cannot be uninstalled
     */
    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult com$quest$nitro$service$cartridge$CartridgeService$cleanUndeployUninstall$aop(String cartridgeID, String cartridgeVersion)
            throws CartridgeException
    {
        // Builds the identity from separate name and version strings, unlike the single-string
        // operations, which parse one id.
        Collection<Identity> ids = new ArrayList<Identity>();
        Identity id = new Identity(cartridgeID, cartridgeVersion);
        ids.add(id);

        // CLEAN_UNDEPLOY runs first, and its notifications are sent before the uninstall begins.
        InternalDeploymentResult result = mCartridgeManager.deploy(ids, Deployment.CLEAN_UNDEPLOY);
        notifyCartridgeChanges(result);

        // Converts back to the identifying string and calls the advised uninstallCartridge, which
        // sends the uninstall notifications itself. The returned result merges both steps.
        InternalDeploymentResult uninstallResult = (InternalDeploymentResult) uninstallCartridge(id.getIdentfingName());
        return result.merge(uninstallResult);
    }

    /**
     * Get the cartridge with the specified name and version
     * @param cartridgeName name of the cartridge
     * @param cartridgeVersion version of the cartridge
     * @return cartridge object
     * @throws com.raldaro.nitro.service.cartridge.api.CartridgeException
     */
    public Cartridge getCartridge(String cartridgeName, String cartridgeVersion) throws CartridgeException
    {
        // Looks up by an exact name and version pair through the manager.
        return mCartridgeManager.findCartridge(new Identity(cartridgeName, cartridgeVersion));
    }

    /**
     * Returns the status of the cartridge
     * @param cartridge the cartridge to query
     * @return the status of the cartridge
     */
    public CartridgeStatus getCartridgeStatus(Cartridge cartridge) throws CartridgeException
    {
        // Only the cartridge's identity is passed to the manager, so the status comes from the
        // manager's state rather than from the object given.
        return mCartridgeManager.getCartridgeStatus(cartridge.getIdentity());
    }

    /**
     * Get a list of all the dependent cartridges for a given cartridge.
     * @param cartridgeId identity string representation
     * @return a collection of cartridge identities
     * @throws com.raldaro.nitro.service.cartridge.api.CartridgeException exception
     */
    public Collection<Identity> getDependentCartridges(String cartridgeId) throws CartridgeException
    {
        // The manager fills the list passed in, and the identities are then read from it.
        CartridgeList dependents = new CartridgeList();
        mCartridgeManager.getDependentCartridges(new Identity(cartridgeId), dependents);
        return dependents.getIdentities();
    }

    /**
     * Get a list of all the dependent enabled cartridges for a given cartridge.
     * @param cartridgeId identity string representation
     * @return a collection of cartridge identities
     * @throws com.raldaro.nitro.service.cartridge.api.CartridgeException exception
     */
    public Collection<Identity> getEnabledDependentCartridges(String cartridgeId) throws CartridgeException
    {
        // Same pattern as getDependentCartridges; the enabled-only filter is applied by the
        // manager.
        CartridgeList dependents = new CartridgeList();
        mCartridgeManager.getEnabledDependentCartridges(new Identity(cartridgeId), dependents);
        return dependents.getIdentities();
    }

    /**
     * Get a list of all enabled cartridges that are incompatible with this cartridge.
     * @param cartridgeId identity string representation
     * @return a collection of cartridge identities
     * @throws com.raldaro.nitro.service.cartridge.api.CartridgeException exception
     */
    public Collection<Identity> getEnabledIncompatibleCartridges(String cartridgeId) throws CartridgeException
    {
        CartridgeList incompatibleCartridges = new CartridgeList();
        // The manager fills the list with enabled cartridges it considers incompatible with the
        // given one.
        mCartridgeManager.getEnabledIncompatibleCartridges(new Identity(cartridgeId), incompatibleCartridges);
        return incompatibleCartridges.getIdentities();
    }

    /**
     * Reload the cartridges of a .car file: every cartridge listed in its manifest is cleanly undeployed
     * and uninstalled, then the file is installed and deployed again.
     *
     * @param filename location of the cartridge .car file
     * @throws CartridgeException
     * @see #cleanUndeployUninstall(String, String)
     */
    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult com$quest$nitro$service$cartridge$CartridgeService$reloadCartridge$aop(String filename)
            throws CartridgeException
    {
        // The manifest is read from the .car file first, so the cartridges it names can be removed
        // before the same file is installed again.
        File carFile = new File(filename);
        Manifest manifest = Manifest.loadManifestFromCar(carFile);

        InternalDeploymentResult result = new InternalDeploymentResultImpl();
        // Each listed cartridge goes through the advised cleanUndeployUninstall, and the step
        // results are folded into one combined result.
        for (Cartridge cartridge : manifest.getCartridgeList())
        {
            Identity id = cartridge.getIdentity();
            result.merge((InternalDeploymentResult) cleanUndeployUninstall(id.getName(), id.getVersion()));
        }
        // The install and deploy run last, through the advised installDeployCartridge, and that
        // result is merged in as well.
        result = result.merge((InternalDeploymentResult) installDeployCartridge(filename));

        return result;
    }

    /**
     * Deploys the cartridges at service startup
     * @see CartridgeManager
     */
    protected synchronized DeploymentResult startupDeploy() throws CartridgeException
    {
        // Whether this server is primary is read at startup and passed to the manager, which
        // decides what to deploy.
        InternalDeploymentResult results = mCartridgeManager.startupDeploy(mHAMembershipService.getIsPrimaryServer());
        notifyCartridgeChanges(results);
        //move all cars left in the upgrade directory to the upgrade failure directory
        //so they don't get processed a second time.
        File upgradeDir = ServerHome.getFile(mUpgradeRepository);
        // A missing or non-directory upgrade path is skipped without error.
        if (upgradeDir.isDirectory())
        {
            // Only files accepted by CarFileFilter are moved. Other files in the upgrade directory
            // stay where they are.
            File[] cars = upgradeDir.listFiles(new CarFileFilter());
            for (File car : cars)
            {
                // Each leftover .car keeps its file name in the failure directory (see
                // getFailedUpgradeFile), which also keeps upgradeCartridges() from picking it up
                // again.
                car.renameTo(getFailedUpgradeFile(car));
            }
        }
        return results;
    }

    /**
     * Reports the manager's state; before startService has run, the manager is null.
     */
    public boolean isStarted()
    {
        return mCartridgeManager.isStarted();
    }


    /**
     * Export the specific list of cartridges in the specified directory.
     *
     * @param idList       - list of cartridge IDs in the form of List<Identity>
     * @param dirFile  - directory where the export should be done
     * @throws CartridgeException if some exception occurs while exporting
     */
    public void exportCartridge(List<Identity> idList, File dirFile) throws CartridgeException
    {
        // Identities and target directory go to the manager unchanged; the manager method spelled
        // exportCatridge performs the export.
        mCartridgeManager.exportCatridge(idList, dirFile);
    }

    /***
     * Export specified cartridge
     * @param name - name of cartridge
     * @param version - version of cartridge
     * @param dirName - directory to export cartridge
     * @throws CartridgeException
     */
    public void exportCartridge(String name, String version, String dirName) throws CartridgeException
    {
        // Builds a one-element list and uses the list-based export.
        Identity id = new Identity(name,version);
        List<Identity> ids = new ArrayList<Identity>();
        ids.add(id);
        File dirFile = new File(dirName);
        exportCartridge(ids,dirFile);
    }

    /**
     * Export the specific list of cartridges in the specified directory.
     *
     * @param cartridgeListString string version of the list of cartridges to export. Note that each cartridge
     * is delimited by ','.
     * @param dirName  - directory where the export should be done
     * @throws CartridgeException if some exception occurs while exporting
     */
    public void exportCartridge(String cartridgeListString, String dirName) throws CartridgeException
    {
        // Splits on commas only. Empty tokens are skipped by StringTokenizer and spaces are kept,
        // so "x, y" yields "x" and " y".
        List<Identity> ids = new ArrayList<Identity>();
        StringTokenizer tokenizer = new StringTokenizer(cartridgeListString,",");        
        while (tokenizer.hasMoreElements())
        {
            String token = tokenizer.nextToken();
            Identity id = new Identity(token);
            ids.add(id);
        }
        File dirFile = new File(dirName);
        exportCartridge(ids,dirFile);
    }

    /**
     * Exports the manifest file
     * @param os outputstream to write the manifest to
     * @throws com.raldaro.nitro.service.cartridge.api.CartridgeException
     */
    public void exportManifestAsXML(OutputStream os) throws CartridgeException
    {
        // The manager writes the manifest to the caller's stream; this method does not close the
        // stream.
        mCartridgeManager.exportManifestAsXML(os);
    }

    /**
     * Deployment entry point for a .car file URL. A file that is not ready yet is handed to a
     * background retry task; any other CartridgeException is wrapped in DeploymentException.
     */
    public void deploy(URL url) throws DeploymentException
    {
        // Only the path part of the URL is used to locate the file.
        File carFile = new File(url.getPath());
        try
        {
            mCartridgeManager.handleEmergingCarFile(carFile);
        }
        catch (CartridgeNotReadyException e)
        {
            CAT.debug("car file " + carFile.getAbsolutePath() + " not ready for " +
                    "deployment yet, will try again later", e);
            // The retry runs on the utility thread pool, so this call returns without waiting for
            // the file to become ready.
            mThreadPool.submit(new DeployCarFileTask(carFile));
        }
        catch (CartridgeException e)
        {
            throw new DeploymentException(e);
        }
    }

    /**
     * A runnable that retries deploying a car file that is not ready yet, once a minute
     * for as long as the file keeps growing.
     */
    private class DeployCarFileTask implements Runnable
    {
        /**
         * The file being retried; only its length and the manager's verdict drive the loop.
         */
        private File mCarFile;

        public DeployCarFileTask(File carFile)
        {
            mCarFile = carFile;
        }

        /**
         * Retries once a minute while the file keeps growing. For example, lengths of 1000 and
         * then 2000 after a minute with "not ready" lead to another round; a further reading of
         * 2000 ends the task and logs cannotDeployCarFile.
         */
        public void run()
        {
            // The length before the first wait is the baseline for the first growth check.
            long newLength = mCarFile.length();
            while (true)    // see break statements
            {
                CAT.debug("Try to deploy car file " + mCarFile + " length=" + newLength);
                // The length seen at the start of this round is compared with the one measured
                // after the wait.
                long lastLength = newLength;
                try
                {
                    //run every minute
                    Thread.sleep(60 * 1000L);
                }
                catch (InterruptedException e)
                {
                    CAT.debug("Thread pool is shutting down, give up attempt to deploy " +
                            mCarFile.getAbsolutePath(),
                            e);
                    // Interruption ends the loop and falls through to the final
                    // cannotDeployCarFile log line.
                    break;
                }
                // The length is measured before the attempt, so growth between the wait and the
                // attempt counts toward the next round.
                newLength = mCarFile.length();

                try
                {
                    // Success ends the task without the final failure log.
                    mCartridgeManager.handleEmergingCarFile(mCarFile);
                    return;
                }
                catch (CartridgeNotReadyException e)
                {
                    CAT.debug("car file " + mCarFile.getAbsolutePath() + " not ready for " +
                            "deployment yet, will try again later", e);
                    // Another round happens only while the file is larger than it was one minute
                    // earlier; an unchanged or smaller length stops retrying.
                    if (newLength <= lastLength)
                    {
                        break;
                    }
                }
                catch (CartridgeException e)
                {
                    // A failure other than "not ready" is logged with its exception, and no
                    // further attempt is made.
                    CAT.log("cannotDeployCarFile", mCarFile.getAbsolutePath(), e);
                    return;
                }
            }

            // Reached only after a break, either because of interruption or because the file
            // stopped growing while still not ready.
            CAT.log("cannotDeployCarFile", mCarFile.getAbsolutePath());
        }
    }

    /**
     * Tells the manager the .car file at the URL's path is gone; this method does not wrap the
     * manager's failures.
     */
    public void undeploy(URL url) throws DeploymentException
    {
        File carFile = new File(url.getPath());
        mCartridgeManager.handleDisappearingCarFile(carFile);
    }

    /**
     * Installs every .car in the upgrade directory one at a time, then redeploys all cartridges
     * installed that way in one UPGRADE_REPLACE_DEPLOY pass. Successful files are deleted and
     * failed ones are moved to the failure directory. It returns an empty result when the upgrade
     * directory does not exist.
     */
    public DeploymentResult upgradeCartridges()
    {
        CartridgeList installedCartridges = new CartridgeList();
        InternalDeploymentResult overallResult = new InternalDeploymentResultImpl();

        // The failure directory is resolved once and created only when a failure occurs.
        File upgradeFailureDir = ServerHome.getFile(getUpgradeFailureRepository());
        File upgradeDir = ServerHome.getFile(getUpgradeRepository());
        if (upgradeDir.isDirectory())
        {
            File[] cars = upgradeDir.listFiles(new CarFileFilter());
            for (File car : cars)
            {
                try
                {
                    // Goes through the advised installCartridge, so install notifications are sent
                    // for each file as it is processed.
                    InternalDeploymentResult results = (InternalDeploymentResult) installCartridge(car.getAbsolutePath());
                    // Duplicates are kept, so a cartridge delivered by two .car files is listed
                    // twice for the upgrade pass.
                    installedCartridges.addAllWithDuplicates(results.getInstalledCartridges());

                    // A file that installed without error is removed, so it is not processed
                    // again.
                    if (!results.hasError())
                    {
                        CartridgeUtil.deleteDirectory(car);
                    }
                    else
                    {
                        CAT.log("errorInstallingCartridges",
                                new Object[]{car.getAbsolutePath(), results.getErrorString()});

                        if (!upgradeFailureDir.exists())
                            upgradeFailureDir.mkdirs();
                        // Moves the failed file into the failure directory under the same name.
                        car.renameTo(getFailedUpgradeFile(car));
                    }

                    // Only results that came back are merged; a file that threw contributes
                    // nothing to the overall result.
                    overallResult.merge(results);
                }
                catch (Throwable t)
                {
                    // Catching Throwable lets one bad .car be logged and set aside while the loop
                    // goes on with the rest.
                    CAT.log("errorInstallingCartridges", new Object[]{car.getAbsolutePath(), t.toString()}, t);

                    if (!upgradeFailureDir.exists())
                        upgradeFailureDir.mkdirs();
                    car.renameTo(getFailedUpgradeFile(car));
                }
            }


            //upgrade it
            InternalDeploymentResult result = (InternalDeploymentResult) upgradeCartridges(installedCartridges.getIds());
            // The upgrade pass runs even when no file installed, and its errors are logged under
            // errorUpgradingCartridges and also merged into the returned result.
            if (result.hasError())
            {
                CAT.log("errorUpgradingCartridges", result.getErrorString());
            }
            overallResult.merge(result);
        }
        return overallResult;
    }

    /**
     * Maps a .car to a file of the same name in the failure directory and creates the directory if
     * needed; for example, upgrade/foo.car maps to <failure dir>/foo.car.
     */
    private File getFailedUpgradeFile(File car)
    {
        File failedDir = ServerHome.getFile(getUpgradeFailureRepository());
        if (!failedDir.exists())
            failedDir.mkdirs();
        return new File(failedDir, car.getName());
    }

    /**
     * Reports every URL as deployed, regardless of what the manager holds.
     */
    public boolean isDeployed(URL url)
    {
        return true;
    }

    /**
     * Writes the diagnostic state of the cartridge manager
     *
     * @param os This object encapsulates the output stream
     */
    @Override
    public void diagnosticSnapshot(PrintStream os)
    {
        // Writes the manager's diagnostic state into the given stream.
        mCartridgeManager.diagnosticSnapshot(os);
    }

    /**
     * Start order: the persistence stack comes first, then listener registration, and the manager
     * is created last from the configured fields and directories.
     */
    @Override
    protected void startService() throws Exception
    {
        // The Hibernate handler receives this service; the caching handler wraps it and is what
        // the manager uses.
        HibernatePersistenceHandler persistenceHandler = new HibernatePersistenceHandler(mHibernateSessionFactory, this);
        mCachingPersistenceHandler = new CachingPersistenceHandler(persistenceHandler);

        // A null filter and a null handback mean this service receives every notification it
        // sends, which is how handleNotification sees its own install and deploy events.
        addNotificationListener(this, null, null);
        // The HA listener makes this server run upgradeCartridges() when it becomes primary.
        mHAMembershipService.addHAMembershipChangeListener(new HAMembershipEventHandler());
        // The upgrade repository path is resolved to a File here, so a later setUpgradeRepository
        // does not reach the running manager.
        mCartridgeManager = CartridgeManager.createCartridgeManager(
                cartridgeHome,
                mExplodedCartridgeHome, ServerHome.getFile(mUpgradeRepository),
                mCachingPersistenceHandler,
                mDeploymentHandler,
                mLicensingService,
                mExtensionRegistry,
                mDeveloperMode);
    }

    @Override
    protected void stopService() throws Exception
    {
        // Unpacked cartridge files are cleaned up before the thread pool is drained.
        mCartridgeManager.cleanupExplodedFiles();
        // Waits for queued tasks, including DeployCarFileTask retries that may be in their
        // one-minute sleep.
        mThreadPool.waitForAllTasksToComplete();
    }

    public boolean getDeveloperMode()
    {
        return mDeveloperMode;
    }

    public void setDeveloperMode(boolean developerMode)
    {
        // Takes effect at the next startService, when the manager is created.
        this.mDeveloperMode = developerMode;
    }
    /**
     * Undeploy cartridges during clean shutdown
     *
     * @throws CartridgeException
     * @see CartridgeManager
     */
    protected synchronized void shutdownUndeploy() throws CartridgeException
    {
        // The manager does the undeploy work; it is synchronized with the other operations on this
        // service.
        mCartridgeManager.shutdownUndeploy();
    }

    /**
     * Reacts to two HA membership events by processing the upgrade directory on the thread that
     * delivers the event.
     */
    private class HAMembershipEventHandler extends HAMembershipUpdateListenerAdapter
    {

        @Override
        public void electedPrimaryServerDuringMerge()
        {
            // Being elected primary during a merge triggers the same upgrade pass as a plain
            // promotion.
            upgradeCartridges();
        }

        @Override
        public void promotedToPrimaryServer()
        {
            // Promotion to primary starts upgradeCartridges(), which installs and redeploys
            // whatever is waiting in the upgrade directory.
            upgradeCartridges();
        }
    }

    /**
     * Sends one notification per cartridge, in a fixed order: installed, enabled (deploy),
     * disabled (undeploy), then uninstalled. For example, two installs and one enable receive
     * sequence numbers n and n+1 for the installs and n+2 for the deploy.
     */
    private void notifyCartridgeChanges(InternalDeploymentResult result)
    {
        for (Cartridge cartridge : result.getInstalledCartridges())
        {
            // The notification carries the type string, this service as source, and the next
            // sequence number; the cartridge itself is attached as user data below.
            Notification notification = new ConfigChangeNotification(
                    INSTALL_NOTIFICATION_TYPE,
                    this,
                    mNotificationSeq.getAndIncrement());
            notification.setUserData(cartridge);
            sendCartridgeNotification(notification);
        }
        // Enabled cartridges are announced with the deploy type, which handleNotification acts on.
        for (Cartridge cartridge : result.getEnabledCartridges())
        {
            Notification notification = new ConfigChangeNotification(
                    DEPLOY_NOTIFICATION_TYPE,
                    this,
                    mNotificationSeq.getAndIncrement());
            notification.setUserData(cartridge);
            sendCartridgeNotification(notification);
        }
        // Disabled cartridges are announced with the undeploy type, which handleNotification also
        // acts on.
        for (Cartridge cartridge : result.getDisabledCartridges())
        {
            Notification notification = new ConfigChangeNotification(
                    UNDEPLOY_NOTIFICATION_TYPE,
                    this,
                    mNotificationSeq.getAndIncrement());
            notification.setUserData(cartridge);
            sendCartridgeNotification(notification);
        }
        // Uninstalled cartridges are announced last.
        for (Cartridge cartridge : result.getUninstalledCartridges())
        {
            Notification notification = new ConfigChangeNotification(
                    UNINSTALL_NOTIFICATION_TYPE,
                    this,
                    mNotificationSeq.getAndIncrement());
            notification.setUserData(cartridge);
            sendCartridgeNotification(notification);
        }
    }

    /**
     * Writes a debug line with the type, sequence number and cartridge, then broadcasts through
     * the inherited sendNotification.
     */
    private void sendCartridgeNotification(Notification notification)
    {
        CAT.debug("Sending notification " + notification.getType()
                + "(" + notification.getSequenceNumber() + ")"
                + " for cartridge " + notification.getUserData());
        sendNotification(notification);
    }


    /**
     * Two passes. The first passes every ConfigChangeNotification payload, wrapped or not, to the
     * deployment transaction listeners of the transaction number it carries. The second acts only
     * on LocalWrapperNotification-wrapped ConfigChangeNotifications whose source equals this
     * service's name: it activates or deactivates the cartridge transiently and then invalidates
     * the persistence cache.
     */
    public synchronized void handleNotification(Notification notification, Object o)
    {
        Notification deploymentTransactionNotification = notification;
        // A wrapped notification is opened first, so the transaction listeners see the inner
        // ConfigChangeNotification in both the wrapped and the plain case.
        if (deploymentTransactionNotification instanceof LocalWrapperNotification)
        {
            deploymentTransactionNotification = ((LocalWrapperNotification) notification).getWrapNotification();
        }
        if (deploymentTransactionNotification instanceof ConfigChangeNotification)
        {
            ConfigChangeNotification ccn = (ConfigChangeNotification) deploymentTransactionNotification;
            // The notification's own transaction number is used, not the handling thread's current
            // one, so a number whose transaction has ended is ignored by
            // updateDeploymentTransactionListeners.
            updateDeploymentTransactionListeners(ccn.getCartridgeTransactionNumber(), ccn.getUserData());
        }
        // Unwrapped notifications, such as the ones notifyCartridgeChanges sends directly, stop
        // here after the first pass.
        if (notification instanceof LocalWrapperNotification)
        {
            notification = ((LocalWrapperNotification) notification).getWrapNotification();
            if (notification instanceof ConfigChangeNotification && notification.getSource().equals(getServiceName()))
            {
                // The assert is checked only when assertions are enabled; otherwise a
                // non-cartridge payload fails at the cast below.
                assert (notification.getUserData() instanceof Cartridge);
                Cartridge cartridge = (Cartridge) notification.getUserData();

                if (notification.getType().equals(DEPLOY_NOTIFICATION_TYPE))
                {
                    // A deploy notification leads to a transient activation only when the
                    // cartridge reports itself deployed.
                    if (cartridge.isDeployed())
                    {
                        try
                        {
                            // Passes null as the second argument; the manager decides what that
                            // means.
                            mCartridgeManager.attemptDeployTransient(cartridge, null);
                        }
                        catch (CartridgeNotReadyException e)
                        {
                            // "Not ready" is logged at two levels and otherwise ignored; nothing
                            // is retried here.
                            CAT.ignoreException("Car file not ready yet, ignoring...", e);
                            CAT.log("cartridgeOnRemoteNotificationNotReady",
                                    new Object[]{cartridge.getIdentity().getFileSystemSafeName()});
                        }
                        catch (CartridgeException e)
                        {
                            CAT.log("cannotActivateCartridgeOnRemoteNotification",
                                    new Object[]{cartridge.getIdentity().getFileSystemSafeName()}, e);
                        }
                    }
                }
                else if (notification.getType().equals(UNDEPLOY_NOTIFICATION_TYPE))
                {
                    try
                    {
                        // Every undeploy notification leads to an attempt, with no state check
                        // first.
                        mCartridgeManager.attemptUndeployTransient(cartridge);
                    }
                    catch (CartridgeException e)
                    {
                        CAT.log("cannotDeactivateCartridgeOnRemoteNotification",
                                new Object[]{cartridge.getIdentity().getFileSystemSafeName()}, e);
                    }
                }
                
                // Runs for every wrapped cartridge notification from this service, install and
                // uninstall included, so the cached persistence data is reloaded afterwards.
                mCachingPersistenceHandler.invalidateCache();
            }
        }
    }

    public long getNumberOfCartridges()
    {
        return mCartridgeManager.getNumberOfCartridges();
    }

    public long getNumberOfActiveCartridges()
    {
        return mCartridgeManager.getNumberOfActiveCartridges();
    }

    /**
     * Parses the ids, asks the manager for the cartridges they depend on, and returns their
     * identifying names. Duplicates collapse because the result is a set.
     */
    public Set<String> getDependOnCartridges(Collection<String> cartridgeIDs)
            throws CartridgeException
    {
        Collection<Cartridge> carts = mCartridgeManager.getDependOnCartridges(getIdentities(cartridgeIDs));
        Set<String> results = new HashSet<String>(4);
        for (Cartridge cart : carts)
            results.add(cart.getIdentity().getIdentfingName());
        return results;
    }

    public long getNumberOfPartialCartridges()
    {
        return mCartridgeManager.getNumberOfPartialCartridges();
    }

    /**
     * Numeric form of isStarted, 1 or 0, for attributes that expect a number.
     */
    public long getServiceStarted()
    {
        return mCartridgeManager.isStarted() ? 1 : 0;
    }

    /**
     * Numeric form of the developer-mode flag, 1 or 0.
     */
    public long getServiceDeveloperMode()
    {
        return mDeveloperMode ? 1 : 0;
    }

    /**
     * Invocation object for forceInstallDeployCartridge. It holds the typed String argument and
     * the typed target, and hands control to the $aop implementation once every interceptor has
     * run.
     */
    public static class forceInstallDeployCartridge_3883831753368321325 extends MethodInvocation implements Untransformable
    {
        public String arg0;
        public CartridgeService typedTargetObject;

        public forceInstallDeployCartridge_3883831753368321325(Interceptor[] interceptors)
        {
            super(interceptors);
        }

        public forceInstallDeployCartridge_3883831753368321325(MethodInfo info, Interceptor[] interceptors)
        {
            super(info, interceptors);
        }

        public forceInstallDeployCartridge_3883831753368321325(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
        {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public forceInstallDeployCartridge_3883831753368321325()
        {
        }

        /**
         * Runs the next interceptor, or the target once all have run. With two interceptors, index
         * 0 runs the first, which calls back here to run the second at index 1; at index 2 the
         * target is called. The finally block restores the index so that the chain can be walked
         * again after a return or an exception.
         */
        public Object invokeNext() throws Throwable
        {
            if (this.currentInterceptor < this.interceptors.length)
            {
                Object result;
                try
                {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                }
                finally
                {
                    --this.currentInterceptor;
                }

                return result;
            }
            else
            {
                return this.typedTargetObject.com$quest$nitro$service$cartridge$CartridgeService$forceInstallDeployCartridge$aop(this.arg0);
            }
        }

        /**
         * Keeps the Object array and the typed field in step; a non-String first element throws
         * ClassCastException.
         */
        public void setArguments(Object[] arguments)
        {
            this.arguments = arguments;
            this.arg0 = (String) arguments[0];
        }

        /**
         * Marshalled arguments are unpacked and cached through setArguments. An existing array is
         * returned as it is. Otherwise a one-element array is built from arg0 and cached.
         */
        public Object[] getArguments()
        {
            if (this.marshalledArguments != null)
            {
                Object[] arguments = super.getArguments();
                this.setArguments(arguments);
                return arguments;
            }
            else if (this.arguments != null)
            {
                return this.arguments;
            }
            else
            {
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        /**
         * Shallow copy: the argument array and metadata are shared, and the interceptor index is
         * carried over, so the copy resumes at the same point in the chain.
         */
        public Invocation copy()
        {
            forceInstallDeployCartridge_3883831753368321325 invocation = new forceInstallDeployCartridge_3883831753368321325(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }

    /**
     * Invocation object for the File overload of upgradeCartridges; arg0 is the .car file handed
     * to the $aop implementation.
     */
    public static class upgradeCartridges_N596705529262247961 extends MethodInvocation implements Untransformable
    {
        public File arg0;
        public CartridgeService typedTargetObject;

        public upgradeCartridges_N596705529262247961(Interceptor[] interceptors)
        {
            super(interceptors);
        }

        public upgradeCartridges_N596705529262247961(MethodInfo info, Interceptor[] interceptors)
        {
            super(info, interceptors);
        }

        public upgradeCartridges_N596705529262247961(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
        {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public upgradeCartridges_N596705529262247961()
        {
        }

        /**
         * Same chain walk as the other invocations; the end of the chain calls the unsynchronized
         * File-based upgrade.
         */
        public Object invokeNext() throws Throwable
        {
            if (this.currentInterceptor < this.interceptors.length)
            {
                Object result;
                try
                {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                }
                finally
                {
                    --this.currentInterceptor;
                }

                return result;
            }
            else
            {
                return this.typedTargetObject.com$quest$nitro$service$cartridge$CartridgeService$upgradeCartridges$aop(this.arg0);
            }
        }

        public void setArguments(Object[] arguments)
        {
            this.arguments = arguments;
            // A non-File first element throws ClassCastException here.
            this.arg0 = (File) arguments[0];
        }

        /**
         * Unpacks marshalled arguments, returns the cached array, or builds a one-element array
         * from arg0, in that order of preference.
         */
        public Object[] getArguments()
        {
            if (this.marshalledArguments != null)
            {
                Object[] arguments = super.getArguments();
                this.setArguments(arguments);
                return arguments;
            }
            else if (this.arguments != null)
            {
                return this.arguments;
            }
            else
            {
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        /**
         * Copies the chain position and shares the argument array with this invocation.
         */
        public Invocation copy()
        {
            upgradeCartridges_N596705529262247961 invocation = new upgradeCartridges_N596705529262247961(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }

    /**
     * Invocation object for uninstallCartridge; arg0 is the identity string that the
     * implementation parses into name and version.
     */
    public static class uninstallCartridge_4961543140170711833 extends MethodInvocation implements Untransformable
    {
        public String arg0;
        public CartridgeService typedTargetObject;

        public uninstallCartridge_4961543140170711833(Interceptor[] interceptors)
        {
            super(interceptors);
        }

        public uninstallCartridge_4961543140170711833(MethodInfo info, Interceptor[] interceptors)
        {
            super(info, interceptors);
        }

        public uninstallCartridge_4961543140170711833(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
        {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public uninstallCartridge_4961543140170711833()
        {
        }

        /**
         * Interceptors run first; the last step calls the uninstall implementation with arg0.
         */
        public Object invokeNext() throws Throwable
        {
            if (this.currentInterceptor < this.interceptors.length)
            {
                Object result;
                try
                {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                }
                finally
                {
                    --this.currentInterceptor;
                }

                return result;
            }
            else
            {
                return this.typedTargetObject.com$quest$nitro$service$cartridge$CartridgeService$uninstallCartridge$aop(this.arg0);
            }
        }

        /**
         * Stores the array and casts its first element to the String id.
         */
        public void setArguments(Object[] arguments)
        {
            this.arguments = arguments;
            this.arg0 = (String) arguments[0];
        }

        /**
         * The same three-way choice between marshalled, cached and freshly built one-element
         * arguments.
         */
        public Object[] getArguments()
        {
            if (this.marshalledArguments != null)
            {
                Object[] arguments = super.getArguments();
                this.setArguments(arguments);
                return arguments;
            }
            else if (this.arguments != null)
            {
                return this.arguments;
            }
            else
            {
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        /**
         * Shallow copy that keeps the same interceptor index and argument array.
         */
        public Invocation copy()
        {
            uninstallCartridge_4961543140170711833 invocation = new uninstallCartridge_4961543140170711833(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }

    /**
     * Invocation object for the Collection overload of upgradeCartridges; arg0 is a raw Collection
     * of id strings.
     */
    public static class upgradeCartridges_N8761810860616951901 extends MethodInvocation implements Untransformable
    {
        public Collection arg0;
        public CartridgeService typedTargetObject;

        public upgradeCartridges_N8761810860616951901(Interceptor[] interceptors)
        {
            super(interceptors);
        }

        public upgradeCartridges_N8761810860616951901(MethodInfo info, Interceptor[] interceptors)
        {
            super(info, interceptors);
        }

        public upgradeCartridges_N8761810860616951901(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
        {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public upgradeCartridges_N8761810860616951901()
        {
        }

        /**
         * The chain end calls the collection-based upgrade, which redeploys with
         * UPGRADE_REPLACE_DEPLOY.
         */
        public Object invokeNext() throws Throwable
        {
            if (this.currentInterceptor < this.interceptors.length)
            {
                Object result;
                try
                {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                }
                finally
                {
                    --this.currentInterceptor;
                }

                return result;
            }
            else
            {
                return this.typedTargetObject.com$quest$nitro$service$cartridge$CartridgeService$upgradeCartridges$aop(this.arg0);
            }
        }

        public void setArguments(Object[] arguments)
        {
            this.arguments = arguments;
            // Only the cast to Collection is checked; the element type is not checked at this
            // point.
            this.arg0 = (Collection) arguments[0];
        }

        /**
         * Returns marshalled, cached or freshly built arguments, following the same rule as the
         * other invocations.
         */
        public Object[] getArguments()
        {
            if (this.marshalledArguments != null)
            {
                Object[] arguments = super.getArguments();
                this.setArguments(arguments);
                return arguments;
            }
            else if (this.arguments != null)
            {
                return this.arguments;
            }
            else
            {
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        /**
         * Shares the arguments and metadata with the copy.
         */
        public Invocation copy()
        {
            upgradeCartridges_N8761810860616951901 invocation = new upgradeCartridges_N8761810860616951901(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }

    /**
     * Invocation object for undeployCartridge, carrying the single id string.
     */
    public static class undeployCartridge_7652505058553430802 extends MethodInvocation implements Untransformable
    {
        public String arg0;
        public CartridgeService typedTargetObject;

        public undeployCartridge_7652505058553430802(Interceptor[] interceptors)
        {
            super(interceptors);
        }

        public undeployCartridge_7652505058553430802(MethodInfo info, Interceptor[] interceptors)
        {
            super(info, interceptors);
        }

        public undeployCartridge_7652505058553430802(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
        {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public undeployCartridge_7652505058553430802()
        {
        }

        /**
         * After the interceptors, the SIMPLE_UNDEPLOY implementation runs with arg0.
         */
        public Object invokeNext() throws Throwable
        {
            if (this.currentInterceptor < this.interceptors.length)
            {
                Object result;
                try
                {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                }
                finally
                {
                    --this.currentInterceptor;
                }

                return result;
            }
            else
            {
                return this.typedTargetObject.com$quest$nitro$service$cartridge$CartridgeService$undeployCartridge$aop(this.arg0);
            }
        }

        /**
         * The first element must be a String or this throws ClassCastException.
         */
        public void setArguments(Object[] arguments)
        {
            this.arguments = arguments;
            this.arg0 = (String) arguments[0];
        }

        /**
         * A one-element array is built from arg0 only when neither marshalled nor cached arguments
         * exist.
         */
        public Object[] getArguments()
        {
            if (this.marshalledArguments != null)
            {
                Object[] arguments = super.getArguments();
                this.setArguments(arguments);
                return arguments;
            }
            else if (this.arguments != null)
            {
                return this.arguments;
            }
            else
            {
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        /**
         * The copy keeps its position in the interceptor chain.
         */
        public Invocation copy()
        {
            undeployCartridge_7652505058553430802 invocation = new undeployCartridge_7652505058553430802(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }

    /**
     * Invocation object for reloadCartridge; arg0 is the .car file path.
     */
    public static class reloadCartridge_8142738173222405233 extends MethodInvocation implements Untransformable
    {
        public String arg0;
        public CartridgeService typedTargetObject;

        public reloadCartridge_8142738173222405233(Interceptor[] interceptors)
        {
            super(interceptors);
        }

        public reloadCartridge_8142738173222405233(MethodInfo info, Interceptor[] interceptors)
        {
            super(info, interceptors);
        }

        public reloadCartridge_8142738173222405233(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
        {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public reloadCartridge_8142738173222405233()
        {
        }

        /**
         * The end of the chain calls the reload implementation, which itself calls other advised
         * operations, so their interceptor chains run nested inside this one.
         */
        public Object invokeNext() throws Throwable
        {
            if (this.currentInterceptor < this.interceptors.length)
            {
                Object result;
                try
                {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                }
                finally
                {
                    --this.currentInterceptor;
                }

                return result;
            }
            else
            {
                return this.typedTargetObject.com$quest$nitro$service$cartridge$CartridgeService$reloadCartridge$aop(this.arg0);
            }
        }

        /**
         * Caches the array and the typed path string.
         */
        public void setArguments(Object[] arguments)
        {
            this.arguments = arguments;
            this.arg0 = (String) arguments[0];
        }

        /**
         * The same argument resolution as the other single-argument invocations.
         */
        public Object[] getArguments()
        {
            if (this.marshalledArguments != null)
            {
                Object[] arguments = super.getArguments();
                this.setArguments(arguments);
                return arguments;
            }
            else if (this.arguments != null)
            {
                return this.arguments;
            }
            else
            {
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        /**
         * Shallow copy, including the current interceptor index.
         */
        public Invocation copy()
        {
            reloadCartridge_8142738173222405233 invocation = new reloadCartridge_8142738173222405233(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }

    /**
     * Invocation object for deployCartridges, holding the id collection and the primitive
     * allowDowngrade flag.
     */
    public static class deployCartridges_N6558411204713277157 extends MethodInvocation implements Untransformable
    {
        public Collection arg0;
        public boolean arg1;
        public CartridgeService typedTargetObject;

        public deployCartridges_N6558411204713277157(Interceptor[] interceptors)
        {
            super(interceptors);
        }

        public deployCartridges_N6558411204713277157(MethodInfo info, Interceptor[] interceptors)
        {
            super(info, interceptors);
        }

        public deployCartridges_N6558411204713277157(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
        {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public deployCartridges_N6558411204713277157()
        {
        }

        /**
         * The chain end calls the implementation that opens and completes the deployment
         * transaction.
         */
        public Object invokeNext() throws Throwable
        {
            if (this.currentInterceptor < this.interceptors.length)
            {
                Object result;
                try
                {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                }
                finally
                {
                    --this.currentInterceptor;
                }

                return result;
            }
            else
            {
                return this.typedTargetObject.com$quest$nitro$service$cartridge$CartridgeService$deployCartridges$aop(this.arg0, this.arg1);
            }
        }

        public void setArguments(Object[] arguments)
        {
            this.arguments = arguments;
            this.arg0 = (Collection) arguments[0];
            // Unboxes the second element; a null or non-Boolean value there throws
            // NullPointerException or ClassCastException.
            this.arg1 = (Boolean) arguments[1];
        }

        /**
         * When the array is built here, the primitive flag is boxed into the second slot next to
         * the collection.
         */
        public Object[] getArguments()
        {
            if (this.marshalledArguments != null)
            {
                Object[] arguments = super.getArguments();
                this.setArguments(arguments);
                return arguments;
            }
            else if (this.arguments != null)
            {
                return this.arguments;
            }
            else
            {
                this.arguments = new Object[2];
                this.arguments[0] = this.arg0;
                Object[] arguments = this.arguments;
                boolean allowDowngrade = this.arg1;
                // Boxing is needed because the argument array holds objects while arg1 is a
                // primitive.
                arguments[1] = new Boolean(allowDowngrade);
                return this.arguments;
            }
        }

        /**
         * Both typed arguments are copied alongside the shared argument array.
         */
        public Invocation copy()
        {
            deployCartridges_N6558411204713277157 invocation = new deployCartridges_N6558411204713277157(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            invocation.arg1 = this.arg1;
            return invocation;
        }
    }

    /**
     * Invocation object for cleanUndeployUninstall, holding the name and version strings in that
     * order.
     */
    public static class cleanUndeployUninstall_5061807521348151388 extends MethodInvocation implements Untransformable
    {
        public String arg0;
        public String arg1;
        public CartridgeService typedTargetObject;

        public cleanUndeployUninstall_5061807521348151388(Interceptor[] interceptors)
        {
            super(interceptors);
        }

        public cleanUndeployUninstall_5061807521348151388(MethodInfo info, Interceptor[] interceptors)
        {
            super(info, interceptors);
        }

        public cleanUndeployUninstall_5061807521348151388(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
        {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public cleanUndeployUninstall_5061807521348151388()
        {
        }

        /**
         * The chain end runs the clean undeploy and then the nested advised uninstall.
         */
        public Object invokeNext() throws Throwable
        {
            if (this.currentInterceptor < this.interceptors.length)
            {
                Object result;
                try
                {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                }
                finally
                {
                    --this.currentInterceptor;
                }

                return result;
            }
            else
            {
                return this.typedTargetObject.com$quest$nitro$service$cartridge$CartridgeService$cleanUndeployUninstall$aop(this.arg0, this.arg1);
            }
        }

        /**
         * Both elements are cast to String, name first and version second.
         */
        public void setArguments(Object[] arguments)
        {
            this.arguments = arguments;
            this.arg0 = (String) arguments[0];
            this.arg1 = (String) arguments[1];
        }

        /**
         * A freshly built array holds name and version in positions 0 and 1.
         */
        public Object[] getArguments()
        {
            if (this.marshalledArguments != null)
            {
                Object[] arguments = super.getArguments();
                this.setArguments(arguments);
                return arguments;
            }
            else if (this.arguments != null)
            {
                return this.arguments;
            }
            else
            {
                this.arguments = new Object[2];
                this.arguments[0] = this.arg0;
                this.arguments[1] = this.arg1;
                return this.arguments;
            }
        }

        /**
         * Copies both strings along with the chain position.
         */
        public Invocation copy()
        {
            cleanUndeployUninstall_5061807521348151388 invocation = new cleanUndeployUninstall_5061807521348151388(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            invocation.arg1 = this.arg1;
            return invocation;
        }
    }

    /**
     * Invocation object for deployCartridge, carrying one id string.
     */
    public static class deployCartridge_6096565607652865254 extends MethodInvocation implements Untransformable
    {
        public String arg0;
        public CartridgeService typedTargetObject;

        public deployCartridge_6096565607652865254(Interceptor[] interceptors)
        {
            super(interceptors);
        }

        public deployCartridge_6096565607652865254(MethodInfo info, Interceptor[] interceptors)
        {
            super(info, interceptors);
        }

        public deployCartridge_6096565607652865254(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
        {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public deployCartridge_6096565607652865254()
        {
        }

        /**
         * The chain end calls the single-id deploy, which goes on into the advised
         * deployCartridges and its own chain.
         */
        public Object invokeNext() throws Throwable
        {
            if (this.currentInterceptor < this.interceptors.length)
            {
                Object result;
                try
                {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                }
                finally
                {
                    --this.currentInterceptor;
                }

                return result;
            }
            else
            {
                return this.typedTargetObject.com$quest$nitro$service$cartridge$CartridgeService$deployCartridge$aop(this.arg0);
            }
        }

        /**
         * Stores the array and casts its first element to the id string.
         */
        public void setArguments(Object[] arguments)
        {
            this.arguments = arguments;
            this.arg0 = (String) arguments[0];
        }

        /**
         * Same marshalled, cached or freshly built choice for the single id.
         */
        public Object[] getArguments()
        {
            if (this.marshalledArguments != null)
            {
                Object[] arguments = super.getArguments();
                this.setArguments(arguments);
                return arguments;
            }
            else if (this.arguments != null)
            {
                return this.arguments;
            }
            else
            {
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        /**
         * Shallow copy at the same interceptor index.
         */
        public Invocation copy()
        {
            deployCartridge_6096565607652865254 invocation = new deployCartridge_6096565607652865254(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }

    /**
     * Invocation object for installDeployCartridge, carrying the .car path.
     */
    public static class installDeployCartridge_N693336806955276907 extends MethodInvocation implements Untransformable
    {
        public String arg0;
        public CartridgeService typedTargetObject;

        public installDeployCartridge_N693336806955276907(Interceptor[] interceptors)
        {
            super(interceptors);
        }

        public installDeployCartridge_N693336806955276907(MethodInfo info, Interceptor[] interceptors)
        {
            super(info, interceptors);
        }

        public installDeployCartridge_N693336806955276907(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
        {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public installDeployCartridge_N693336806955276907()
        {
        }

        /**
         * The chain end runs install followed by deploy, and each of those goes through its own
         * advised wrapper.
         */
        public Object invokeNext() throws Throwable
        {
            if (this.currentInterceptor < this.interceptors.length)
            {
                Object result;
                try
                {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                }
                finally
                {
                    --this.currentInterceptor;
                }

                return result;
            }
            else
            {
                return this.typedTargetObject.com$quest$nitro$service$cartridge$CartridgeService$installDeployCartridge$aop(this.arg0);
            }
        }

        /**
         * Caches the array and the typed path.
         */
        public void setArguments(Object[] arguments)
        {
            this.arguments = arguments;
            this.arg0 = (String) arguments[0];
        }

        /**
         * Same argument resolution as the other single-argument invocations.
         */
        public Object[] getArguments()
        {
            if (this.marshalledArguments != null)
            {
                Object[] arguments = super.getArguments();
                this.setArguments(arguments);
                return arguments;
            }
            else if (this.arguments != null)
            {
                return this.arguments;
            }
            else
            {
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        /**
         * The copy shares the argument array and chain position.
         */
        public Invocation copy()
        {
            installDeployCartridge_N693336806955276907 invocation = new installDeployCartridge_N693336806955276907(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }

    /**
     * Invocation object for installCartridge, carrying the .car path.
     */
    public static class installCartridge_1384950940275535623 extends MethodInvocation implements Untransformable
    {
        public String arg0;
        public CartridgeService typedTargetObject;

        public installCartridge_1384950940275535623(Interceptor[] interceptors)
        {
            super(interceptors);
        }

        public installCartridge_1384950940275535623(MethodInfo info, Interceptor[] interceptors)
        {
            super(info, interceptors);
        }

        public installCartridge_1384950940275535623(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
        {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public installCartridge_1384950940275535623()
        {
        }

        /**
         * The chain end calls the install implementation, which sends the install notifications.
         */
        public Object invokeNext() throws Throwable
        {
            if (this.currentInterceptor < this.interceptors.length)
            {
                Object result;
                try
                {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                }
                finally
                {
                    --this.currentInterceptor;
                }

                return result;
            }
            else
            {
                return this.typedTargetObject.com$quest$nitro$service$cartridge$CartridgeService$installCartridge$aop(this.arg0);
            }
        }

        /**
         * Casts the first element to the path string.
         */
        public void setArguments(Object[] arguments)
        {
            this.arguments = arguments;
            this.arg0 = (String) arguments[0];
        }

        /**
         * Same three-way argument resolution.
         */
        public Object[] getArguments()
        {
            if (this.marshalledArguments != null)
            {
                Object[] arguments = super.getArguments();
                this.setArguments(arguments);
                return arguments;
            }
            else if (this.arguments != null)
            {
                return this.arguments;
            }
            else
            {
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        /**
         * Shallow copy with the same interceptor index.
         */
        public Invocation copy()
        {
            installCartridge_1384950940275535623 invocation = new installCartridge_1384950940275535623(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }

    /**
     * Returns the class-level advisor looked up in the static initializer.
     */
    public Advisor _getAdvisor()
    {
        return aop$classAdvisor$aop;
    }

    /**
     * Creates the per-instance advisor on first use, under the instance lock, so concurrent
     * callers all get the same object.
     */
    public InstanceAdvisor _getInstanceAdvisor()
    {
        synchronized (this)
        {
            if (_instanceAdvisor == null)
            {
                _instanceAdvisor = new ClassInstanceAdvisor(this);
            }

            return _instanceAdvisor;
        }
    }

    /**
     * The cast means only ClassInstanceAdvisor instances are accepted; any other InstanceAdvisor
     * throws ClassCastException.
     */
    public void _setInstanceAdvisor(InstanceAdvisor advisor)
    {
        CartridgeService service = this;
        synchronized (service)
        {
            _instanceAdvisor = (ClassInstanceAdvisor) advisor;
        }
    }

    // Advised entry points: each one runs the interceptor chain of its method, or calls
    // the implementation directly when neither the class nor the instance has interceptors.

    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult installCartridge(String filename) throws CartridgeException
    {
        // Each wrapper follows the same steps: fetch the method's MethodInfo, merge any instance
        // interceptors, and either call the implementation or run a new invocation through the
        // chain.
        try
        {
            // The MethodInfo comes from a static weak reference filled in by the class advisor.
            MethodInfo info = (MethodInfo) aop$MethodInfo_installCartridge1384950940275535623.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            // Fast path: with no class interceptors and no instance aspects, the implementation is
            // called directly and no invocation object is created.
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects))
            {
                return com$quest$nitro$service$cartridge$CartridgeService$installCartridge$aop(filename);
            }
            if (advisor != null)
            {
                // The instance advisor combines its own interceptors with the class-level ones for
                // this call.
                interceptors = advisor.getInterceptors(interceptors);
            }
            installCartridge_1384950940275535623 invocation = new installCartridge_1384950940275535623(info, interceptors);
            invocation.arg0 = filename;
            // Both the untyped target, used by the framework, and the typed target, used by
            // invokeNext, are set to this instance.
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            return (DeploymentResult) invocation.invokeNext();
        }
        catch (Throwable undeclared)
        {
            // Whatever the chain throws, checked or not, reaches the caller unchanged through
            // rethrow.
            throw rethrow(undeclared);
        }
    }

    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult deployCartridges(Collection cartridgeIDs, boolean allowDowngrade)
    {
        // Same dispatch as installCartridge, for the collection deploy.
        try
        {
            MethodInfo info = (MethodInfo) aop$MethodInfo_deployCartridges_N_6558411204713277157.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects))
            {
                return com$quest$nitro$service$cartridge$CartridgeService$deployCartridges$aop(cartridgeIDs, allowDowngrade);
            }
            if (advisor != null)
            {
                interceptors = advisor.getInterceptors(interceptors);
            }
            deployCartridges_N6558411204713277157 invocation = new deployCartridges_N6558411204713277157(info, interceptors);
            invocation.arg0 = cartridgeIDs;
            // The primitive flag is stored directly in the typed field; it is boxed only if
            // getArguments is called.
            invocation.arg1 = allowDowngrade;
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            return (DeploymentResult) invocation.invokeNext();
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult deployCartridge(String cartridgeID)
    {
        // Dispatch for the single-id deploy.
        try
        {
            MethodInfo info = (MethodInfo) aop$MethodInfo_deployCartridge6096565607652865254.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects))
            {
                // The direct call still reaches deployCartridges through its own wrapper, so that
                // operation's interceptors apply.
                return com$quest$nitro$service$cartridge$CartridgeService$deployCartridge$aop(cartridgeID);
            }
            if (advisor != null)
            {
                interceptors = advisor.getInterceptors(interceptors);
            }
            deployCartridge_6096565607652865254 invocation = new deployCartridge_6096565607652865254(info, interceptors);
            invocation.arg0 = cartridgeID;
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            return (DeploymentResult) invocation.invokeNext();
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult installDeployCartridge(String filename) throws CartridgeException
    {
        // Dispatch for install-and-deploy.
        try
        {
            MethodInfo info = (MethodInfo) aop$MethodInfo_installDeployCartridge_N_693336806955276907.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects))
            {
                return com$quest$nitro$service$cartridge$CartridgeService$installDeployCartridge$aop(filename);
            }
            if (advisor != null)
            {
                interceptors = advisor.getInterceptors(interceptors);
            }
            installDeployCartridge_N693336806955276907 invocation = new installDeployCartridge_N693336806955276907(info, interceptors);
            invocation.arg0 = filename;
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            return (DeploymentResult) invocation.invokeNext();
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    @Tx(TxType.NOTSUPPORTED)
    public DeploymentResult upgradeCartridges(File carFile) throws CartridgeException
    {
        // Dispatch for the File upgrade. This wrapper is not synchronized, so the upgrade can run
        // alongside the synchronized operations.
        try
        {
            MethodInfo info = (MethodInfo) aop$MethodInfo_upgradeCartridges_N_596705529262247961.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects))
            {
                // Without interceptors this goes straight into the unsynchronized implementation.
                return com$quest$nitro$service$cartridge$CartridgeService$upgradeCartridges$aop(carFile);
            }
            if (advisor != null)
            {
                interceptors = advisor.getInterceptors(interceptors);
            }
            upgradeCartridges_N596705529262247961 invocation = new upgradeCartridges_N596705529262247961(info, interceptors);
            invocation.arg0 = carFile;
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            return (DeploymentResult) invocation.invokeNext();
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    @Tx(TxType.NOTSUPPORTED)
    public DeploymentResult upgradeCartridges(Collection cartridges)
    {
        // Dispatch for the collection upgrade, which is also unsynchronized; upgradeCartridges()
        // and the HA handler reach it through here.
        try
        {
            MethodInfo info = (MethodInfo) aop$MethodInfo_upgradeCartridges_N_8761810860616951901.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects))
            {
                return com$quest$nitro$service$cartridge$CartridgeService$upgradeCartridges$aop(cartridges);
            }
            if (advisor != null)
            {
                interceptors = advisor.getInterceptors(interceptors);
            }
            upgradeCartridges_N8761810860616951901 invocation = new upgradeCartridges_N8761810860616951901(info, interceptors);
            invocation.arg0 = cartridges;
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            return (DeploymentResult) invocation.invokeNext();
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult forceInstallDeployCartridge(String filename) throws CartridgeException
    {
        // Dispatch for the forced install-and-deploy.
        try
        {
            MethodInfo info = (MethodInfo) aop$MethodInfo_forceInstallDeployCartridge3883831753368321325.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects))
            {
                return com$quest$nitro$service$cartridge$CartridgeService$forceInstallDeployCartridge$aop(filename);
            }
            if (advisor != null)
            {
                interceptors = advisor.getInterceptors(interceptors);
            }
            forceInstallDeployCartridge_3883831753368321325 invocation = new forceInstallDeployCartridge_3883831753368321325(info, interceptors);
            invocation.arg0 = filename;
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            return (DeploymentResult) invocation.invokeNext();
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult undeployCartridge(String cartridgeID)
    {
        // Dispatch for the simple undeploy.
        try
        {
            MethodInfo info = (MethodInfo) aop$MethodInfo_undeployCartridge7652505058553430802.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects))
            {
                return com$quest$nitro$service$cartridge$CartridgeService$undeployCartridge$aop(cartridgeID);
            }
            if (advisor != null)
            {
                interceptors = advisor.getInterceptors(interceptors);
            }
            undeployCartridge_7652505058553430802 invocation = new undeployCartridge_7652505058553430802(info, interceptors);
            invocation.arg0 = cartridgeID;
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            return (DeploymentResult) invocation.invokeNext();
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult uninstallCartridge(String cartridgeID) throws CartridgeException
    {
        // Dispatch for uninstall; cleanUndeployUninstall also calls this wrapper.
        try
        {
            MethodInfo info = (MethodInfo) aop$MethodInfo_uninstallCartridge4961543140170711833.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects))
            {
                return com$quest$nitro$service$cartridge$CartridgeService$uninstallCartridge$aop(cartridgeID);
            }
            if (advisor != null)
            {
                interceptors = advisor.getInterceptors(interceptors);
            }
            uninstallCartridge_4961543140170711833 invocation = new uninstallCartridge_4961543140170711833(info, interceptors);
            invocation.arg0 = cartridgeID;
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            return (DeploymentResult) invocation.invokeNext();
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult cleanUndeployUninstall(String cartridgeName, String cartridgeVersion) throws CartridgeException
    {
        // Dispatch for clean undeploy plus uninstall; reloadCartridge calls it once per manifest
        // cartridge.
        try
        {
            MethodInfo info = (MethodInfo) aop$MethodInfo_cleanUndeployUninstall5061807521348151388.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects))
            {
                return com$quest$nitro$service$cartridge$CartridgeService$cleanUndeployUninstall$aop(cartridgeName, cartridgeVersion);
            }
            if (advisor != null)
            {
                interceptors = advisor.getInterceptors(interceptors);
            }
            cleanUndeployUninstall_5061807521348151388 invocation = new cleanUndeployUninstall_5061807521348151388(info, interceptors);
            invocation.arg0 = cartridgeName;
            invocation.arg1 = cartridgeVersion;
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            return (DeploymentResult) invocation.invokeNext();
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    @Tx(TxType.NOTSUPPORTED)
    public synchronized DeploymentResult reloadCartridge(String filename) throws CartridgeException
    {
        // Dispatch for reload, whose implementation calls further advised operations inside this
        // chain.
        try
        {
            MethodInfo info = (MethodInfo) aop$MethodInfo_reloadCartridge8142738173222405233.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects))
            {
                return com$quest$nitro$service$cartridge$CartridgeService$reloadCartridge$aop(filename);
            }
            if (advisor != null)
            {
                interceptors = advisor.getInterceptors(interceptors);
            }
            reloadCartridge_8142738173222405233 invocation = new reloadCartridge_8142738173222405233(info, interceptors);
            invocation.arg0 = filename;
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            return (DeploymentResult) invocation.invokeNext();
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable unchanged, without having to declare checked exceptions.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // T is erased, so the cast does nothing at run time and the original throwable is thrown
        // as it is. The RuntimeException return type only lets callers write "throw rethrow(x)";
        // the method never returns normally.
        throw (T) thrown;
    }

    /**
     * Lazily created by _getInstanceAdvisor and replaceable through _setInstanceAdvisor;
     * transient, so it is not serialized with the service.
     */
    protected transient ClassInstanceAdvisor _instanceAdvisor;

    /**
     * Looks up the class advisor once, when the class is initialized. Any failure propagates out
     * of initialization, which the JVM reports as ExceptionInInitializerError unless the failure
     * is an Error.
     */
    static
    {
        try
        {
            aop$classAdvisor$aop = AspectManager.instance().getAdvisor(Class.forName("com.raldaro.nitro.service.cartridge.CartridgeService"));
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Declared below the static block but without an initializer, so the value the block assigns
     * is not overwritten.
     */
    private static ClassAdvisor aop$classAdvisor$aop;

    // Method infos of the advised methods, set by the class advisor.
    private static WeakReference aop$MethodInfo_installCartridge1384950940275535623;
    /**
     * Each wrapper dereferences its own reference and casts the result to MethodInfo before
     * reading the interceptors.
     */
    private static WeakReference aop$MethodInfo_deployCartridges_N_6558411204713277157;
    private static WeakReference aop$MethodInfo_deployCartridge6096565607652865254;
    private static WeakReference aop$MethodInfo_installDeployCartridge_N_693336806955276907;
    private static WeakReference aop$MethodInfo_upgradeCartridges_N_596705529262247961;
    private static WeakReference aop$MethodInfo_upgradeCartridges_N_8761810860616951901;
    private static WeakReference aop$MethodInfo_forceInstallDeployCartridge3883831753368321325;
    private static WeakReference aop$MethodInfo_undeployCartridge7652505058553430802;
    private static WeakReference aop$MethodInfo_uninstallCartridge4961543140170711833;
    private static WeakReference aop$MethodInfo_cleanUndeployUninstall5061807521348151388;
    private static WeakReference aop$MethodInfo_reloadCartridge8142738173222405233;

}
