package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.CurrentVersion;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.auditing.AuditVersionInfoThreadLocal;
import com.raldaro.nitro.service.ha.HAMembershipUpdateListenerAdapter;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.util.transaction.memory.TransactionalMemoryUtils;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.ObjectName;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.ReplicationMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.jboss.util.naming.Util;

/**
 * Static helpers for persisting objects through Hibernate and sending change notifications only
 * after the transaction completes. Each helper joins the current session when one is bound, and
 * otherwise opens its own session and transaction.
 */
public final class HibernateHelper
{
    public final static String CHANGE_NOTIFICATION = "config.object.modified";
    public final static String DELETE_NOTIFICATION = "config.object.deleted";

    public static final int DEFAULT_FAILURE_STATUS = -1;

    private final static ReplicationMode DEFAULT_REPLICATION_MODE = ReplicationMode.OVERWRITE;

    //**********************************************************************************************************************
    //Inner classes
    //**********************************************************************************************************************
    public static enum Operation
    {
        SAVE,
        DELETE,
        REPLICATE,
        NEW
    }

    /**
     * This map is keyed by identity, so two equal but distinct configuration objects are tracked
     * separately. Every access, and every wait and notify, must happen while holding its monitor.
     */
    private static Map<Object, Object> sPendingChangeNotifications = new IdentityHashMap<Object, Object>(4);

    /**
     * Operation to perform on a versionable annotated object
     */
    public static enum OperationVersionable
    {
        /**
         * Saves the given object and makes it the new current version, unless the current version was created by
         * the user.
         */
        SAVE_MAKE_CURRENT,
        /**
         * Only saves the given object but does not make it become the current version.
         */
        SAVE_KEEP_CURRENT,
        /**
         * Saves the given object and makes it the current version, even if the current version was created by the user.
         */
        SAVE_FORCE_MAKE_CURRENT,
        /**
         * Deletes the current version of the given object unless it was created by the user.
         */
        DELETE_CURRENT,
        /**
         * Deletes the current version of the given object, even if it was created by the user.
         */
        DELETE_CURRENT_FORCE,
        /**
         * Only updates the given object without changing its ID or the current version ID and without checking if it is
         * the current version.
         */
        UPDATE_ONLY,
        /**
         * Makes the given object the current object (with the ID stored in <i>Versionable</i>)
         */
        MAKE_CURRENT
    }

    /**
     * Shared by every notification path in this class, so sequence numbers are unique across all
     * callers in the JVM.
     */
    private static AtomicLong mNotificationCounter = new AtomicLong();

    /**
     * generate a sequence number for change notifications
     * @return a monotonically increasing value
     */
    public static long getNextNotificationSeq()
    {
        // Returns the value before the increment, so the first number handed out is 0.
        return mNotificationCounter.getAndIncrement();
    }

    //**********************************************************************************************************************
    //Constants
    //**********************************************************************************************************************
    private static final LogCategory CAT = LogCategory.getInstance(HibernateHelper.class);

    //**********************************************************************************************************************
    //Constructors, Finalizers
    //**********************************************************************************************************************
    private HibernateHelper()
    {
    }

    //**********************************************************************************************************************
    //Business Methods
    //**********************************************************************************************************************
    public static SessionFactory getHibernateFactory(MBeanServer srv, ObjectName hibernameSessionFactoryMBean)
    {
        // Any failure, whether reading the MBean attribute or doing the JNDI lookup, is rethrown
        // unchecked, so callers never receive null.
        try
        {
            String sessionFactoryJndiName = (String) srv.getAttribute(hibernameSessionFactoryMBean,
                    "SessionFactoryName");
            return (SessionFactory) Util.lookup(sessionFactoryJndiName, SessionFactory.class);
        }
        catch (Exception ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Persists the given object without checking related objects for consistency.
     * @param operation Type of operation to be performed
     * @param sessionFactory Hibernate session factory
     * @param object Object to be persisted
     * @param mbean MBean requesting the operation, used to send the change notification.
     * @param service the service requesting the operation
     * @return The persisted object.
     */
    public static Object persist(OperationVersionable operation, SessionFactory sessionFactory, Object object,
            NitrogenBroadcastingService mbean, boolean isUserCreatedOperation, Service service)
    {
        // The assert only runs with assertions enabled. Without them, a non-Versionable object
        // fails at the cast on the next line with ClassCastException.
        assert object instanceof Versionable;
        Versionable versionable = (Versionable) object;
        try
        {
            return persistObject(operation, sessionFactory, versionable, mbean, isUserCreatedOperation, service, null);
        }
        catch (InconsistentVersionException e)
        {
            // With no related objects passed on, checkCurrentVersions does nothing, so this branch
            // can't be reached in practice.
            CAT.ignoreException("Only applies to methods with a list of versionable objects to check", e);
            return null;
        }
    }

    /**
     * Persists the given versionable <i>objectToPersist</i>, checking the current version of the <i>relatedObjects</i>
     * (those who are referenced from <i>objectToPersist</i>) to see if they are up to date. Only checks for
     * <b>CurrentVersion</b> entries that have the same version as the given objects (and throws an
     * <b>InconsistentVersionException</b> if they do not).
     * @param operation Type of operation to be performed
     * @param sessionFactory Hibernate session factory
     * @param objectToPersist Object to be persisted
     * @param relatedObjects List of related objects to check their current version
     * @param mbean MBean requesting the operation, used to send the change notification.
     * @param isUserCreatedOperation indicates whether this operation is triggered by the user or by the cartridge
     * @param service the service requesting the operation
     * @return The persisted object.
     */
    public static Object persist(OperationVersionable operation, SessionFactory sessionFactory,
            Versionable objectToPersist, Collection<? extends Versionable> relatedObjects,
            NitrogenBroadcastingService mbean, boolean isUserCreatedOperation, Service service)
        throws InconsistentVersionException
    {
        return persistObject(operation, sessionFactory, objectToPersist, mbean, isUserCreatedOperation, service,
                relatedObjects);
    }

    /**
     * Each related object must have a CurrentVersion row whose version ID equals its own,
     * otherwise the whole operation fails before anything is written. A null collection skips the
     * check.
     */
    private static void checkCurrentVersions(Collection<? extends Versionable> relatedObjects, Session session)
        throws InconsistentVersionException
    {
        if (relatedObjects != null)
        {
            for (Versionable checkObject : relatedObjects)
            {
                CurrentVersion currentVersion = getCurrentVersion(checkObject, session);

                if (currentVersion == null)
                {
                    // Current version lost. Return object to editor...
                    throw new InconsistentVersionException("Object with id: " + checkObject.getId()
                            + " has changed in the DB. Save is aborted.");
                }
                else if (!currentVersion.getVersionID().equals(checkObject.getVersionID()))
                {
                    // Current version changed! Return object to editor...
                    throw new InconsistentVersionException("Object with id: " + checkObject.getId()
                            + " has changed in the DB. Save is aborted.");
                }
            }
        }
    }

    public static Object persist(Operation operation, SessionFactory sessionFactory, Object object,
            NitrogenBroadcastingService mbean, Service service)
    {
        assert (object != null) : "Cannot persist null object!";
        try
        {
            // Plain operations are always recorded as user-created, and they are never checked for
            // version consistency.
            return persistObject(operation, sessionFactory, object, mbean, true, service, null);
        }
        catch (InconsistentVersionException e)
        {
            // Should never occur
            CAT.ignoreException("Only applies to methods with a list of versionable objects to check", e);
            return null;
        }
    }

    /**
     * operation is either an OperationVersionable or an Operation, and performOperation picks the
     * path based on that type. If a session is already bound, the work joins the caller's
     * transaction, and commit or rollback is left to the caller.
     */
    protected static Object persistObject(Object operation, SessionFactory sessionFactory, Object object,
            NitrogenBroadcastingService mbean, boolean isUserCreatedOperation, Service service,
            Collection<? extends Versionable> relatedObjects)
        throws InconsistentVersionException
    {
        Session session = null;
        try
        {
            // getCurrentSession throws when no transaction context exists. That exception is
            // treated as "no session" so the method can fall back to its own session.
            session = sessionFactory.getCurrentSession();
        }
        catch (HibernateException e)
        {
            CAT.ignoreException("No enclosing JTA transaction.", e);
        }

        if (session != null)
        {
            Transaction transaction = session.getTransaction();

            // Runs inside the same transaction as the write, so the check and the write see the
            // same database state.
            checkCurrentVersions(relatedObjects, session);

            performOperation(operation, session, transaction, object, mbean, isUserCreatedOperation, service);
        }
        else
        {
            // The session opened here is closed once its transaction has ended, so the saved
            // object is detached again and can be saved later in another session.
            session = sessionFactory.openSession();
            Transaction transaction = null;
            try
            {
                transaction = session.beginTransaction();

                // check if another change was made to the environment and for this reason we are not able to save
                checkCurrentVersions(relatedObjects, session);

                performOperation(operation, session, transaction, object, mbean, isUserCreatedOperation, service);

                transaction.commit();
                // Setting transaction to null marks the commit as successful, so the finally block
                // only rolls back after a failure, including an InconsistentVersionException from
                // the check.
                transaction = null;
            }
            finally
            {
                if (transaction != null)
                {
                    try
                    {
                        transaction.rollback();
                    }
                    catch (Throwable t)
                    {
                        // A failed rollback is logged rather than thrown, so it can't hide the
                        // exception that triggered it.
                        CAT.errorUnexpected("Error rolling back transaction.", t);
                    }
                }
                session.close();
            }
        }
        return object;
    }

    private static void performOperation(Object operation, Session session, Transaction transaction, Object object,
            NitrogenBroadcastingService mbean, boolean isUserCreatedOperation, Service service)
    {
        if (operation instanceof OperationVersionable)
        {
            // This cast assumes a versionable operation is always paired with a Versionable
            // object.
            performOperationVersionable((OperationVersionable) operation, session, transaction, (Versionable) object,
                    mbean, isUserCreatedOperation, service);
        }
        else
        {
            performOperationNonVersionable((Operation) operation, session, transaction, object, mbean);
        }
    }

    /**
     * The CurrentVersion row, keyed by the object's ID, tracks which saved version is active. A
     * change or delete notification is only queued when the active version actually changes.
     */
    private static void performOperationVersionable(OperationVersionable operation,
            Session session, Transaction transaction,
            Versionable versionableObject,
            NitrogenBroadcastingService mbean,
            boolean isUserCreatedOperation,
            Service service)
    {
        String notificationType = "";

        // Get the current version for the given object
        CurrentVersion currentVersion = getCurrentVersion(versionableObject, session);
        String curVersionID = null;

        if (currentVersion != null)
        {
            curVersionID = currentVersion.getVersionID();
        }

        switch (operation)
        {
            case SAVE_MAKE_CURRENT:
            {
                // The object is prepared before saving, so every save gets a fresh creation
                // timestamp and an ID if it had none.
                prepareVersionable(versionableObject, isUserCreatedOperation);
                session.save(versionableObject);

                // A user-created current version is never replaced by a non-forced save. The new
                // version is still stored, but no notification is sent.
                if (isCurrentVersionUserCreated(currentVersion))
                {
                    CAT.debug("Current version of " + versionableObject
                            + " is created by user and not overwritten by cartridge version.");
                }
                else
                {
                    updateCurrentVersion(currentVersion, versionableObject, session, service);
                    notificationType = CHANGE_NOTIFICATION;
                }

                break;
            }

            case SAVE_KEEP_CURRENT:
            {
                prepareVersionable(versionableObject, isUserCreatedOperation);
                session.save(versionableObject);

                // No CurrentVersion change happens here, so the audit record is written directly.
                AuditVersionInfoThreadLocal.setVersionInfo(versionableObject.getId(),
                        curVersionID,
                        versionableObject.getVersionID(),
                        service.value());

                break;
            }

            case SAVE_FORCE_MAKE_CURRENT:
            {
                prepareVersionable(versionableObject, isUserCreatedOperation);
                session.save(versionableObject);

                updateCurrentVersion(currentVersion, versionableObject, session, service);

                notificationType = CHANGE_NOTIFICATION;

                break;
            }

            case MAKE_CURRENT:
                updateCurrentVersion(currentVersion, versionableObject, session, service);

                notificationType = CHANGE_NOTIFICATION;

                break;

            case DELETE_CURRENT:
                // When there is no current version, deleteCurrentVersion does nothing, but
                // DELETE_NOTIFICATION is still queued.
                if (!isCurrentVersionUserCreated(currentVersion))
                {
                    deleteCurrentVersion(currentVersion, versionableObject, session, service);

                    notificationType = DELETE_NOTIFICATION;
                }

                break;

            case DELETE_CURRENT_FORCE:
                deleteCurrentVersion(currentVersion, versionableObject, session, service);

                notificationType = DELETE_NOTIFICATION;
                break;

            case UPDATE_ONLY:
                session.update(versionableObject);

                AuditVersionInfoThreadLocal.setVersionInfo(versionableObject.getId(),
                        curVersionID,
                        versionableObject.getVersionID(),
                        service.value());
                break;

            default:
        }

        // The synchronization sends the notification when the transaction completes, so listeners
        // don't see a change before it is committed.
        if (!notificationType.equals(""))
        {
            transaction.registerSynchronization(TransactionalMemoryUtils.adjustSynchronizationOrder(
                    new SynchronizationEventGenerator(versionableObject, mbean, notificationType,
                            getNextNotificationSeq())));
        }
    }

    /**
     * An object without an ID has never been saved, so it has no current version.
     */
    private static CurrentVersion getCurrentVersion(Versionable versionableObject, Session session)
    {
        if (versionableObject.getId() == null)
        {
            return null;
        }
        return (CurrentVersion) session.get(CurrentVersion.class, versionableObject.getId());
    }

    private static boolean isCurrentVersionUserCreated(CurrentVersion currentVersion)
    {
        boolean isUserCreated = false;

        if (currentVersion != null)
        {
            isUserCreated = currentVersion.getIsUserCreated();
        }
        return isUserCreated;
    }

    /**
     * Unlike the versionable path, every operation here sets a notification type. The notification
     * is registered whenever an mbean is given.
     */
    private static void performOperationNonVersionable(Operation operation,
            Session session, Transaction transaction, Object object,
            NitrogenBroadcastingService mbean)
    {
        String notificationType = "";

        switch (operation)
        {
            case SAVE:
                session.saveOrUpdate(object);

                notificationType = CHANGE_NOTIFICATION;

                break;
            case DELETE:
                session.delete(object);

                notificationType = DELETE_NOTIFICATION;

                break;
            case REPLICATE:
                // With OVERWRITE, an existing row with the same identifier is replaced by the
                // given state.
                session.replicate(object, DEFAULT_REPLICATION_MODE);

                notificationType = CHANGE_NOTIFICATION;

                break;
            case NEW:

                session.save(object);

                notificationType = CHANGE_NOTIFICATION;

                break;
            default:
        }

        if (mbean != null)
        {
            transaction.registerSynchronization(TransactionalMemoryUtils.adjustSynchronizationOrder(
                    new SynchronizationEventGenerator(object, mbean, notificationType,
                            getNextNotificationSeq())));
        }
    }

    /**
     * Prepares a versionable object in order to be saved to the repository.
     * @param versionable versionable object to be prepared
     * @param isUserCreated flag indicating whether this operation is triggered by the user
     */
    private static void prepareVersionable(Versionable versionable, boolean isUserCreated)
    {
        // prepareVersionable clears the versioning info first, then assigns a random UUID only if
        // the object has no ID yet. An existing ID is kept, so it still matches its CurrentVersion
        // row.
        versionable.clearVersioningInfo();
        if (versionable.getId() == null)
        {
            versionable.setId(UUID.randomUUID().toString());
        }

        versionable.setCreatedTimestamp(new Timestamp(new Date().getTime()));
        versionable.setIsUserCreated(isUserCreated);
    }

    private static void deleteCurrentVersion(CurrentVersion currentVersion, Versionable versionable, Session session,
            Service service)
    {
        // With no current row there is nothing to delete, and no audit info is recorded.
        if (currentVersion != null)
        {
            // The row is pointed at the given object's version before deleting, so the audit entry
            // below records that version ID as the old one.
            currentVersion.setID(versionable.getId());
            currentVersion.setVersionID(versionable.getVersionID());

            session.delete(currentVersion);

            AuditVersionInfoThreadLocal.setVersionInfo(versionable.getId(),
                    currentVersion.getVersionID(),
                    null,
                    service.value());
        }
    }

    private static void updateCurrentVersion(CurrentVersion currentVersion, Versionable versionable, Session session,
            Service service)
    {
        // The first version of an object gets a new row, and the audit records it with no previous
        // version.
        if (currentVersion == null)
        {
            currentVersion = new CurrentVersion();
            AuditVersionInfoThreadLocal.setVersionInfo(versionable.getId(),
                    null,
                    versionable.getVersionID(),
                    service.value());
        }
        else
        {
            AuditVersionInfoThreadLocal.setVersionInfo(versionable.getId(),
                    currentVersion.getVersionID(),
                    versionable.getVersionID(),
                    service.value());
        }

        currentVersion.setID(versionable.getId());
        currentVersion.setVersionID(versionable.getVersionID());
        currentVersion.setIsUserCreated(versionable.getIsUserCreated());
        currentVersion.setService(service.value());
        session.saveOrUpdate(currentVersion);
    }

    /**
     * After the database connection comes back, this compares the cached definitions with those
     * reloaded from the database. It sends delete, change or add notifications directly, without
     * any transaction. Both maps are keyed by the same string key.
     */
    public static abstract class HAEventAdapter extends HAMembershipUpdateListenerAdapter {
        @Override
        public void databaseConnectionRestored() {
            Map<String, ? extends Versionable> currentMap = getCurrentVersionables();
            Map<String, ? extends Versionable> newMap = reloadVersionablesFromDatabase();
            updateChangedDefinitions(getMBean(), currentMap, newMap);
        }

        protected abstract Map<String, ? extends Versionable> getCurrentVersionables();
        protected abstract Map<String, ? extends Versionable> reloadVersionablesFromDatabase();
        protected abstract NitrogenBroadcastingService getMBean();

        private void updateChangedDefinitions(NitrogenBroadcastingService mbean,
                                              Map<String, ? extends Versionable> currentMap,
                                              Map<String, ? extends Versionable> newMap) {
            // The copy is taken so the loops work from a snapshot, even if the subclass's live map
            // changes during the comparison.
            Map<String, ? extends Versionable> oldMap =
                    new HashMap<String, Versionable>(currentMap);

            // Generate change notifications for changed definitions and deleted definitions
            for (Map.Entry<String,? extends Versionable> entry : oldMap.entrySet())
            {
                Versionable newDefinition = newMap.get(entry.getKey());
                if(newDefinition == null)
                {
                    Notification notification = new ConfigChangeNotification(
                            HibernateHelper.DELETE_NOTIFICATION,
                            mbean.getServiceName(), getNextNotificationSeq());
                    notification.setUserData(entry.getValue());
                    mbean.sendNotification(LocalWrapperNotification.wrapNotification(notification));
                }
                else if(!newDefinition.getVersionID().equals(entry.getValue().getVersionID())){
                    Notification notification = new ConfigChangeNotification(
                            HibernateHelper.CHANGE_NOTIFICATION,
                            mbean.getServiceName(), getNextNotificationSeq());
                    notification.setUserData(newDefinition);
                    mbean.sendNotification(LocalWrapperNotification.wrapNotification(notification));
                }
            }

            // Generate change notifications for new definitions
            for (Map.Entry<String,? extends Versionable> newEntry : newMap.entrySet())
            {
                Versionable oldDefinition = oldMap.get(newEntry.getKey());
                if(oldDefinition == null)
                {
                    Notification notification = new ConfigChangeNotification(
                            HibernateHelper.CHANGE_NOTIFICATION,
                            mbean.getServiceName(), getNextNotificationSeq());
                    notification.setUserData(newEntry.getValue());
                    mbean.sendNotification(LocalWrapperNotification.wrapNotification(notification));
                }
            }
        }
    };

    /**
     * A change notification for a configuration object is about to be sent.
     * After the notification has been delivered, the change is assumed to be
     * consistent inside the catalog.
     * The added configuration object will supposedly not be modified or deleted
     * until it has been removed via removePendingChangeNotification().
     * Note: Use only for procedures like configuration import that
     * create/modify a collection of objects in Hibernate, so this can
     * be waited on to be processed and disseminated.
     * @param configObject the added configuration object
     */
    protected static void addPendingChangeNotification(Object configObject)
    {
        synchronized (sPendingChangeNotifications)
        {
            // The object is both key and value, so the map acts as an identity set.
            sPendingChangeNotifications.put(configObject, configObject);
        }
    }

    /**
     * A change notification has been successfully processed and the change
     * is consistent throughout the cluster.
     * @param configObject the removed configuration object
     */
    protected static void removePendingChangeNotification(Object configObject)
    {
        synchronized (sPendingChangeNotifications)
        {
            sPendingChangeNotifications.remove(configObject);
            // Wakes every waiter. Each one rechecks its own condition, because
            // waitForConsistentState may be waiting on a different object or on an empty map.
            sPendingChangeNotifications.notifyAll();
        }
    }

    /**
     * Waits until all pending change notifications for a given object are
     * processed, or until a certain maximum time has passed. If this is
     * successful, it can be safely assumed that the configuration object can
     * not be changed without the change being consistently processed throughout
     * the cluster. If it is not successful, the object may have been changed in
     * the meantime and there may be two incompatible change operations active
     * at the same time.
     * It is the responsibility of the application to prevent this by locking the
     * object until this operation returns.
     * @param configObject the configuration object whose changes will be
     * waited upon
     * @param maxWaitTime the maximum time to wait for changes to be processed
     * before calling waitForConsistentState() again
     * @return true if no more active notifications for the given configuration
     * object exist
     */
    public static boolean waitForConsistentState(Object configObject, long maxWaitTime)
    {
        // The deadline is fixed once, so spurious wakeups or notifies for other objects don't
        // extend the total wait. For example, with maxWaitTime 5000, every pass waits only for
        // whatever remains of those 5000 ms.
        long timeoutTime = System.currentTimeMillis() + maxWaitTime;

        while (true)
        {
            long waitTime = timeoutTime - System.currentTimeMillis();
            // A maxWaitTime of zero or less returns false at once, even when nothing is pending.
            if (waitTime <= 0)
            {
                return false;
            }
            synchronized (sPendingChangeNotifications)
            {
                boolean isPending =
                    (configObject != null) ?
                        sPendingChangeNotifications.containsKey(configObject) :
                        !sPendingChangeNotifications.isEmpty();
                if (isPending)
                {
                    try
                    {
                        sPendingChangeNotifications.wait(waitTime);
                    }
                    catch (InterruptedException e)
                    {
                        CAT.ignoreException("interrupted", e);
                        // The interrupt is swallowed, so the thread's interrupt flag is no longer
                        // set when this returns false.
                        return false;
                    }
                }
                else
                {
                    return true;
                }
            }
        }
    }

    /**
     * Like waitForConsistentState(configObject, maxWaitTime), but waits until all currently
     * pending change notifications have been processed (not only for a single object).
     * This may take a long time, if there's a lot of synchronization traffic.
     * When possible, only wait for individual objects!
     * @param maxWaitTime the maximum time to wait for changes to be processed
     * before calling waitForConsistentState() again
     * @return true if no more active notifications
     */
    public static boolean waitForConsistentState(long maxWaitTime)
    {
        return waitForConsistentState(null, maxWaitTime);
    }

    public static Transaction beginTransaction(Session session)
    {
        try
        {
            // On failure the session is closed before rethrowing, because the caller never
            // receives a transaction to clean up.
            return session.beginTransaction();
        }
        catch (RuntimeException e)
        {
            session.close();
            throw e;
        }
    }

    public static void cleanupTransaction(Transaction tx)
    {
        // A null transaction means it was already committed or never started. A rollback failure
        // is logged and never thrown.
        if (tx != null)
        {
            try
            {
                tx.rollback();
            }
            catch (RuntimeException e)
            {
                CAT.ignoreException("Error rolling back transaction", e);
            }
        }
    }

    public static void cleanupFilters(Session session, String... filterNames)
    {
        for (String filterName : filterNames)
        {
            cleanupFilter(session, filterName);
        }
    }

    private static void cleanupFilter(Session session, String filterName)
    {
        try
        {
            session.disableFilter(filterName);
        }
        catch (Exception e)
        {
            // Disabling a filter that is not enabled, or whose name is unknown, must not stop the
            // other filters from being cleaned up.
            CAT.ignoreException("Unable to disable filter: " + filterName + ": " + e, e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> runQuery(SessionFactory sessionFactory, String hql, Map<String, ?> parameters,
                String filter)
    {
        return runQuery(sessionFactory, hql, parameters, filter, false);
    }

    @SuppressWarnings("unchecked")  // After iterating over map of parameters/values for the  query, the result
    // is cast to List<T>.
    public static <T> List<T> runQuery(SessionFactory sessionFactory, String hql, Map<String, ?> parameters,
                String filter, boolean useCurrentSession)
    {
        Session session = null;
        Session openedSession = null;
        Transaction tx = null;

        // By default a fresh session and transaction are used, even inside an enclosing
        // transaction.
        if (useCurrentSession)
        {
            try
            {
                session = sessionFactory.getCurrentSession();
            }
            catch (HibernateException e)
            {
                CAT.ignoreException("No enclosing JTA transaction.", e);
            }
        }

        try
        {
            if (session == null)
            {
                session = sessionFactory.openSession();

                tx = beginTransaction(session);
                openedSession = session;
            }
            if (filter != null)
            {
                // The filter is enabled on the session but not disabled afterwards, so a shared
                // current session keeps it active.
                session.enableFilter(filter);
            }

            Query query = session.createQuery(hql);

            if (parameters != null)
            {
                for (Map.Entry<String, ?> entry : parameters.entrySet())
                {
                    // Collection values bind as lists for IN clauses, and all other values bind as
                    // single parameters.
                    if (entry.getValue() instanceof Collection<?>)
                    {
                        query.setParameterList(entry.getKey(), (Collection<?>) entry.getValue());
                    }
                    else
                    {
                        query.setParameter(entry.getKey(), entry.getValue());
                    }
                }
            }

            List<T> results = (List<T>) query.list();

            // tx is only non-null when this method opened the session. Setting it to null after
            // commit keeps the finally block from rolling back.
            if (tx != null)
            {
                tx.commit();
                tx = null;
            }

            return results;
        }
        finally
        {
            cleanupTransaction(tx);
            if (openedSession != null)
            {
                openedSession.close();
            }
        }
    }

    public static int executeUpdate(SessionFactory sessionFactory, String hql, Map<String, ?> parameters)
    {
        return executeUpdate(sessionFactory, hql, parameters, false);
    }

    public static int executeUpdate(SessionFactory sessionFactory, String hql, Map<String, ?> parameters,
                                    boolean useCurrentSession)
    {
        Session session = null;
        Session openedSession = null;
        Transaction tx = null;

        if (useCurrentSession)
        {
            try
            {
                session = sessionFactory.getCurrentSession();
            }
            catch (HibernateException e)
            {
                CAT.ignoreException("No enclosing JTA transaction.", e);
            }
        }

        try
        {
            if (session == null)
            {
                session = sessionFactory.openSession();

                tx = beginTransaction(session);
                openedSession = session;
            }

            Query query = session.createQuery(hql);

            if (parameters != null)
            {
                for (Map.Entry<String, ?> entry : parameters.entrySet())
                {
                    if (entry.getValue() instanceof Collection<?>)
                    {
                        query.setParameterList(entry.getKey(), (Collection<?>) entry.getValue());
                    }
                    else
                    {
                        query.setParameter(entry.getKey(), entry.getValue());
                    }
                }
            }

            // Returns the number of rows the bulk HQL statement affected. It is only committed
            // here when this method owns the transaction.
            int numUpdates = query.executeUpdate();

            if (tx != null)
            {
                tx.commit();
                tx = null;
            }

            return numUpdates;
        }
        finally
        {
            cleanupTransaction(tx);
            if (openedSession != null)
            {
                openedSession.close();
            }
        }
    }

    /**
     * Runs doWork inside the current transaction when there is one. Otherwise it runs in a new
     * session and transaction that commit on success and roll back on any exception.
     */
    public static abstract class UnitOfWork<T>
    {
        public T execute(SessionFactory sf)
        {
            Session session = null;

            // First, check for existing Transaction
            try
            {
                session = sf.getCurrentSession();
            }
            catch (HibernateException e)
            {
                CAT.ignoreException("No enclosing JTA transaction.", e);
            }

            if (session != null)
            {
                // In the joined case, commit and rollback are left to the caller.
                return doWork(session);
            }

            session = sf.openSession();

            Session openedSession = null;
            Transaction transaction = null;
            try
            {
                transaction = beginTransaction(session);
                openedSession = session;

                T result = doWork(session);

                transaction.commit();
                transaction = null;

                return result;
            }
            finally
            {
                cleanupTransaction(transaction);
                if (openedSession != null)
                {
                    openedSession.close();
                }
            }
        }

        public abstract T doWork(Session session);
    }
}
