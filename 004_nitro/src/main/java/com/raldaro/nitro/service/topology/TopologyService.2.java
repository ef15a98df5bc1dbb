package com.raldaro.nitro.service.topology;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.sl.interfaces.topology.OptimisticLockException;
import com.raldaro.nitro.service.topology.provider.wcfsdo.TopologyPropertyImpl;
import com.raldaro.nitro.util.Pair;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasupport.wcfdo.TypeSupport;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import javax.management.Notification;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.jboss.aop.Advised;
import org.jboss.aspects.tx.Tx;
import org.jboss.aspects.tx.TxType;
import org.jboss.cache.CacheException;
import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCacheMBean;

public class TopologyService extends AbstractNitrogenService implements TopologyServiceMBean, CoreSchemaConstants, NitrogenBroadcastingService, Advised
{
    private static final LogCategory CAT;

    private static final Fqn TYPE_ROOT;

    private TopologyPersistence mPersistence;

    protected TreeCacheMBean mCache;

    private ConcurrentMap<String, TopologyTypeProxy> mTypeProxies;
    private ConcurrentMap<String, Pair<String, Integer>> mPropertyNameIds;

    private TopologyProvider mProvider;

    protected TransactionManager mTxManager;

    /**
     * putIfAbsent makes concurrent callers agree on one proxy per type name. A proxy built by a
     * losing thread is discarded.
     */
    protected TopologyTypeProxy createTypeProxy(TopologyType type)
    {
        TopologyTypeProxy proxy = mTypeProxies.get(type.getName());
        if (proxy == null)
        {
            proxy = mProvider.createTypeProxy(type);
            TopologyTypeProxy existingProxy = mTypeProxies.putIfAbsent(type.getName(), proxy);
            if (existingProxy != null)
            {
                proxy = existingProxy;
            }
        }
        return proxy;
    }

    private List<VersionTimeRange> getTypeHistory(String name, boolean refresh)
    {
        try
        {
            Fqn nodeKey = new Fqn(TYPE_ROOT, name);

            List<VersionTimeRange> history = null;
            if (!refresh)
            {
                history = (List<VersionTimeRange>)mCache.get(nodeKey, "History");
            }
            if (history == null)
            {
                history = mPersistence.getTypeHistory(name);
                mCache.put(nodeKey, "History", history);
            }

            return history;
        }
        catch (CacheException ce)
        {
            handleCacheException(ce);
            throw new RuntimeException(ce);
        }
    }

    private int getTypeVersionFromDate(String name, Timestamp effectiveDate, boolean refreshHistory)
    {
        List<VersionTimeRange> history = getTypeHistory(name, refreshHistory);

        return getVersionForDate(history, effectiveDate);
    }

    private Timestamp getTypeEffectiveStartDate(String typeName, int version)
    {
        // The cached history is tried first and reloaded only when the version is missing, as it
        // may be newer than the cache. If it is still missing, IllegalArgumentException is thrown.
        VersionTimeRange timeRange = getVersionTimeRange(getTypeHistory(typeName, false), version);
        if (timeRange == null)
        {
            timeRange = getVersionTimeRange(getTypeHistory(typeName, true), version);
            if (timeRange == null)
            {
                throw new IllegalArgumentException("Version " + version + " could not be found for type " + typeName + ".");
            }
        }

        return new Timestamp(timeRange.getStartTime());
    }

    private int getVersionForDate(List<VersionTimeRange> history, Timestamp effectiveDate)
    {
        // Integer.MIN_VALUE is returned when no range spans the date; callers passing it to
        // getTypeVersion get null, since it is below 1.
        for (int i = history.size() - 1; i >= 0; i--) // Iterate backwards so we will typically start at the most current version.
        {
            VersionTimeRange historyRecord = history.get(i);
            if (historyRecord.spans(effectiveDate.getTime()))
            {
                return historyRecord.getVersion();
            }
        }
        return Integer.MIN_VALUE; // Date not found
    }

    private VersionTimeRange getVersionTimeRange(List<VersionTimeRange> history, int version)
    {
        for (VersionTimeRange historyRecord : history)
        {
            if (historyRecord.getVersion() == version)
            {
                return historyRecord;
            }
        }

        return null;
    }

    private TopologyType getTypeVersion(String typeName, int version, Timestamp effectiveDate)
    {
        // Versions start at 1; zero or negative yields null without touching the cache.
        if (version < 1)
        {
            return null;
        }
        try
        {
            Fqn nodeKey = new Fqn(TYPE_ROOT, typeName);

            // Versions are cached under Integer keys in the type's node; History, CurrentVersion
            // and Descendents share that node under string keys.
            TopologyType type = (TopologyType)mCache.get(nodeKey, new Integer(version));
            if (type == null)
            {
                // Type not found.
                if (effectiveDate == null)
                {
                    effectiveDate = getTypeEffectiveStartDate(typeName, version);
                }
                try
                {
                    mPersistence.loadType(this, typeName, version, effectiveDate);
                }
                catch (OptimisticLockException e)
                {
                    // A concurrent load counts as success, since the cache is re-read just below.
                    CAT.ignoreException("Type loaded by another thread.", e);
                }

                type = (TopologyType)mCache.get(nodeKey, new Integer(version));

                assert (type != null);
            }

            return type;
        }
        catch (CacheException ce)
        {
            handleCacheException(ce);
            throw new RuntimeException(ce);
        }
    }

    /** {@inheritDoc} */
    public TopologyType getType(String typeName, int version)
    {
        return getTypeVersion(typeName, version, null);
    }

    /** {@inheritDoc} */
    public TopologyType beginUpdate(TopologyType type)
    {
        TopologyType newType = mProvider.beginUpdate(type);

        newType.setID(getNextInternalId());
        newType.setVersion(newType.getVersion() + 1);
        newType.setEffectiveStartDate(new Timestamp(System.currentTimeMillis()));
        newType.setEffectiveEndDate(TopologyType.END_OF_TIME);

        return newType;
    }

    /** {@inheritDoc} */
    public TopologyType endUpdate(TopologyType type)
    {
        if (Debug.DEBUG)
        {
            CAT.debug("Ending update of type: " + type + "...");
        }
        validateType(type);

        try
        {
            insertTypeProxies(type);

            String notificationType = finalizeUpdate(type);

            // A null notification type means the cached current version was already at this
            // version or higher, so no refresh or notification is done.
            if (notificationType != null)
            {
                // If the update is successful then send out any notifications and maintain internal counters.
                final TopologyType updatedType = getType(type.getName(), type.getVersion());
                type = updatedType;

                try
                {
                    Transaction tx = mTxManager.getTransaction();
                    if (tx != null)
                    {
                        final String notificationTypeTemp = notificationType;
                        final TopologyType typeTemp = updatedType;
                        // Post-commit work is deferred to afterCompletion and runs only on
                        // STATUS_COMMITTED, so proxies, descendants and notifications never
                        // reflect a rolled-back update.
                        tx.registerSynchronization(new Synchronization()
                        {
                            public void beforeCompletion() {
                            }

                            public void afterCompletion(int status)
                            {
                                if (status == Status.STATUS_COMMITTED)
                                {
                                    performUpdatePostCommit(notificationTypeTemp, typeTemp);
                                }
                            }
                        });
                        return updatedType;
                    }
                }
                catch (RollbackException e)
                {
                    CAT.errorUnexpected("Error registering transaction synchronization", e);
                }
                catch (SystemException e)
                {
                    CAT.errorUnexpected("Error registering transaction synchronization", e);
                }
                
                // There is no transaction in progress.
                performUpdatePostCommit(notificationType, updatedType);
            }

            return type;
        }
        catch (CacheException ce)
        {
            handleCacheException(ce);
            throw new RuntimeException(ce);
        }
   }

    /**
     * Validate that the type contains no invalid property overriding of core attributes.
     *
     * @param type
     */
    protected void validateType(TopologyType type)
    {
        // Only subtypes of TopologyObject are checked, and the TopologyObject type itself is
        // exempt, since it defines the core attributes.
        if (!"TopologyObject".equals(type.getName()) && TopologyObject.class.isAssignableFrom(type.getInstanceClass()))
        {
            for (TopologyProperty property : type.getContainedProperties())
            {
                if (TopologyObject.CORE_ATTRIBUTES.contains(property.getName()))
                {
                    CAT.log("overridingCoreAttribute", new Object[] { property.getName(), type.getName() });
                    throw new IllegalArgumentException("Attempting to override core property with " + type.getName() + "." + property.getName());
                }
            }
        }
        // Properties of the 'TopologyObject' type may not be identity properties.
        if ("TopologyObject".equals(type.getName()))
        {
            for (TopologyProperty property : type.getContainedProperties())
            {
                if (property.isIdentity())
                {
                    throw new IllegalArgumentException("Attempting to set is-identity attribute on TopologyObject property");
                }
            }
        }
    }

    @Tx(TxType.NOTSUPPORTED)
    protected void com$quest$nitro$service$topology$TopologyService$insertTypeProxies$aop(TopologyType type) throws CacheException
    {
        // Patch in type proxies from the cache.
        if (type.getSuperType() != null)
        {
            type.setSuperType(getTypeProxy((TopologyType)type.getSuperType()));
        }

        // The annotations are iterated over a copy because entries are removed and re-added under
        // proxy keys, with their values kept.
        if (!type.getAnnotations().isEmpty())
        {
            Collection<TopologyType> annotations = new ArrayList<TopologyType>(type.getAnnotations());
            for (TopologyType annotation : annotations)
            {
                if (!(annotation instanceof TopologyTypeProxy))
                {
                    Object value = type.getAnnotationValue(annotation);
                    type.getAnnotations().remove(annotation);
                    type.setAnnotationValue(getTypeProxy(annotation), value);
                }
            }
        }

        if (!type.getContainedProperties().isEmpty())
        {
            // The properties are copied before iterating so that replacing types and annotations
            // does not disturb the live collection.
            Collection<TopologyProperty> properties = new ArrayList<TopologyProperty>(type.getContainedProperties());
            for (TopologyProperty property : properties)
            {
                if (!(property.getType() instanceof TopologyTypeProxy))
                {
                    ((TopologyPropertyImpl)property).setType(getTypeProxy((TopologyType)property.getType()));
                }

                if (!property.getAnnotations().isEmpty())
                {
                    Collection<TopologyType> annotations = new ArrayList<TopologyType>(property.getAnnotations());
                    for (TopologyType annotation : annotations)
                    {
                        if (!(annotation instanceof TopologyTypeProxy))
                        {
                            Object value = property.getAnnotationValue(annotation);
                            property.getAnnotations().remove(annotation);
                            property.setAnnotationValue(getTypeProxy(annotation), value);
                        }
                    }
                }
            }
        }
    }

    @Tx(TxType.REQUIRED)
    protected String com$quest$nitro$service$topology$TopologyService$finalizeUpdate$aop(TopologyType type) throws CacheException
    {
        Fqn nodeKey = new Fqn(TYPE_ROOT, type.getName());
        String notificationType = addTypeToCache(nodeKey, type);

        TopologyType oldType = null;
        // A negative ID marks a type whose history row is not yet persisted. After the insert, the
        // previous version is closed at this start date, and the cached history is dropped so the
        // next lookup reloads it.
        if (type.getID() < 0)
        {
            long id = mPersistence.insertTypeHistory(this, type);
            type.setID(id);
            oldType = (TopologyType)mCache.get(nodeKey, new Integer(type.getVersion()-1));
            if (oldType != null)
            {
                oldType.setEffectiveEndDate(type.getEffectiveStartDate());
            }
            mCache.remove(nodeKey, "History");
        }

        // Property names are replaced with instances already seen in mPropertyNameIds, which
        // performUpdatePostCommit fills, so equal names share one String.
        for (TopologyProperty prop : type.getContainedProperties())
        {
            Pair<String, Integer> nameIdPair = mPropertyNameIds.get(prop.getName());
            if (nameIdPair != null)
            {
                ((TopologyPropertyImpl)prop).setName(nameIdPair.getFirst());
            }
        }

        TopologyType finalisedType = mProvider.endUpdate(type);
        // The cache entry is replaced only when the provider returns a different object than it
        // was given.
        if (finalisedType != type)
        {
            mCache.put(nodeKey, new Integer(type.getVersion()), finalisedType);
        }

        return notificationType;
    }

    @Tx(TxType.REQUIRED)
    protected String com$quest$nitro$service$topology$TopologyService$addTypeToCache$aop(Fqn nodeKey, TopologyType type) throws CacheException
    {
        // A non-null previous value under this version key means another update already cached
        // this version, and the whole update fails with OptimisticLockException.
        Object oldVer = mCache.put(nodeKey, new Integer(type.getVersion()), type);
        if (oldVer != null)
        {
            // Looks like we've already been cached!
            throw new OptimisticLockException("Type has already been cached." + type);
        }

        // Get the current version.  If it hasn't changed then there is no reason to handle a type change notification.
        TopologyType currentVersion = (TopologyType)mCache.get(nodeKey, "CurrentVersion");

        // An older or equal version may be cached for history lookups, but it never replaces
        // CurrentVersion.
        if (currentVersion != null && type.getVersion() <= currentVersion.getVersion())
        {
            return null;
        }

        mCache.put(nodeKey, "CurrentVersion", type);

        return TopologyTypeChangeNotification.getNotificationType(type, currentVersion);
    }

    @Tx(TxType.NOTSUPPORTED)
    protected void com$quest$nitro$service$topology$TopologyService$performUpdatePostCommit$aop(String notificationType, TopologyType type)
    {
        TopologyType oldVer = null;
        if (type.getVersion() > 1)
        {
            Fqn nodeKey = new Fqn(TYPE_ROOT, type.getName());

            try
            {
                oldVer = (TopologyType)mCache.get(nodeKey, type.getVersion()-1);
            }
            catch (CacheException ce)
            {
                handleCacheException(ce);
                CAT.errorUnexpected("Error retrieving previous type version.", ce);
            }
        }
        TopologyTypeProxy proxy = getTypeProxy(type);
        proxy.refresh(type);


        // Descendants of the updated type are recomputed, then merged into every ancestor's cached
        // descendant set up the super type chain. Ancestors with no cached set are skipped.
        Set<TopologyType> descendents = refreshDescendentTypes(proxy);
        TopologyType superType = (TopologyType)type.getSuperType();
        while (superType != null)
        {
            try
            {

                Set<TopologyType> descendentTypes = getDescendentTypes(superType);
                descendentTypes.addAll(descendents);
            }
            catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException ttnfe)
            {
                CAT.ignoreException("Descendent types not found.", ttnfe);
            }
            superType = (TopologyType)superType.getSuperType();
        }

        if (oldVer != null)
        {
            // When the super type changed, the old ancestors' descendant sets are rebuilt from
            // scratch, and the cached type matches are cleared.
            if (oldVer.getSuperType() != null && !((Type)oldVer.getSuperType()).equals(type.getSuperType()))
            {
                superType = (TopologyType)oldVer.getSuperType();
                while (superType != null)
                {
                    refreshDescendentTypes(superType);
                    superType = (TopologyType)superType.getSuperType();
                }

                TypeSupport.clearCachedMatches();
            }
        }

        for (TopologyProperty prop : type.getContainedProperties())
        {
            // Only the first name seen is kept, so later types reuse its instance in
            // finalizeUpdate.
            mPropertyNameIds.putIfAbsent(prop.getName(), new Pair<String, Integer>(prop.getName(), prop.getPropertyNameId()));
        }

        handleSchemaChanges(type, oldVer);

        sendNotification(new TopologyTypeChangeNotification(notificationType, getServiceName(), type, oldVer));
    }

    @Override
    public void sendNotification(Notification notification)
    {
        // A wrapped topology.delete change has its object cleaned up before the notification is
        // broadcast.
        if (notification instanceof LocalWrapperNotification)
        {
            Notification wrappedNotification = ((LocalWrapperNotification)notification).getWrapNotification();
            if (wrappedNotification instanceof TopologyChangeNotification)
            {
                TopologyChangeNotification toChangeNotification = (TopologyChangeNotification)wrappedNotification;
                if (toChangeNotification.getType().equals("topology.delete"))
                {
                    cleanupDeletedObject(toChangeNotification.getTopologyObject());
                }
            }
        }

        super.sendNotification(notification);
    }

    private Set<TopologyType> refreshDescendentTypes(TopologyType type)
    {
        // Every known type is loaded. Names that fail to load are logged and left out of the
        // descendant scan.
        Set<TopologyType> allTypes = new HashSet<TopologyType>(4);
        Collection<String> typeNames = getTypeNames();
        for (String name : typeNames)
        {
            try
            {
                allTypes.add(getType(name));
            }
            catch (RuntimeException e)
            {
                CAT.debug("Undefined Type: " + name, e);
            }
        }

        try
        {
            Set<TopologyType> descendents = new HashSet<TopologyType>(4);
            descendents.add(type);
            mProvider.refreshSuperType(type, (TopologyType)type.getSuperType());
            refreshDescendentTypes(type, descendents, allTypes);

            // The descendant set is stored as a CopyOnWriteArraySet because ancestors later add
            // and remove entries while other threads may be reading it.
            descendents = new CopyOnWriteArraySet<TopologyType>(descendents);
            mCache.put(new Fqn(TYPE_ROOT, type.getName()), "Descendents", descendents);

            return descendents;
        }
        catch (CacheException ce)
        {
            handleCacheException(ce);
            CAT.errorUnexpected("Error updating descendent information", ce);

            return Collections.emptySet();
        }
    }

    /**
     * This recursion has no visited set, so it relies on the super type chain being acyclic.
     */
    protected void refreshDescendentTypes(TopologyType superType, Set<TopologyType> descendents, Set<TopologyType> allTypes)
    {
        for (TopologyType type : allTypes)
        {
            if (superType.equals(type.getSuperType()))
            {
                mProvider.refreshSuperType(type, superType);
                descendents.add(type);

                refreshDescendentTypes(type, descendents, allTypes);
            }
        }
    }

    /** {@inheritDoc} */
    public void cancelUpdate(TopologyType type)
    {
        mProvider.cancelUpdate(type);
    }

    private TopologyType expireTypeAndNotify(final TopologyType type)
    {
        try
        {
            final TopologyType expiredType = expireType(type);

            try
            {
                Transaction tx = mTxManager.getTransaction();
                if (tx != null)
                {
                    tx.registerSynchronization(new Synchronization()
                    {
                        public void beforeCompletion()
                        {
                        }

                        public void afterCompletion(int status)
                        {
                            if (status == Status.STATUS_COMMITTED)
                            {
                                performDeletePostCommit(expiredType);
                            }
                        }
                    });

                    return expiredType;
                }
            }
            catch (RollbackException e)
            {
                CAT.errorUnexpected("Error registering transaction synchronization", e);
            }
            catch (SystemException e)
            {
                CAT.errorUnexpected("Error registering transaction synchronization", e);
            }

            // Without a transaction, the post-commit cleanup runs at once, on the type as passed
            // in rather than the expired copy.
            performDeletePostCommit(type);

            return expiredType;
        }
        catch (CacheException ce)
        {
            handleCacheException(ce);
            throw new RuntimeException(ce);
        }
    }

    @Tx(TxType.REQUIRED)
    private TopologyType com$quest$nitro$service$topology$TopologyService$expireType$aop(TopologyType type) throws CacheException
    {
        // Removing CurrentVersion first and comparing it with the version being expired means only
        // the holder of the current version can expire the type.
        TopologyType curVer = (TopologyType)mCache.remove(new Fqn(TYPE_ROOT, type.getName()), "CurrentVersion");

        if (curVer == null || curVer.getVersion() != type.getVersion())
        {
            throw new OptimisticLockException("Type has already been cached." + type);
        }

        Timestamp effectiveEndDate = new Timestamp(System.currentTimeMillis());

        mPersistence.expireType(type, effectiveEndDate);

        return mProvider.expireType(type, effectiveEndDate);
    }

    @Tx(TxType.NOTSUPPORTED)
    private void com$quest$nitro$service$topology$TopologyService$performDeletePostCommit$aop(TopologyType type)
    {
        TopologyType oldVer = null;
        Fqn nodeKey = new Fqn(TYPE_ROOT, type.getName());

        if (type.getVersion() > 1)
        {
            try
            {
                oldVer = (TopologyType)mCache.get(nodeKey, type.getVersion()-1);
            }
            catch (CacheException ce)
            {
                handleCacheException(ce);
                CAT.errorUnexpected("Error retrieving previous type version.", ce);
            }
        }

        try
        {
            // The proxy and the type's whole cache node, with all versions, history and
            // descendants, are dropped; the previous version is read first for the notification.
            mTypeProxies.remove(type.getName());
            mCache.remove(nodeKey);
        }
        catch (CacheException ce)
        {
            handleCacheException(ce);
        }

        TopologyType superType = (TopologyType)type.getSuperType();
        while (superType != null)
        {
            try
            {
                Set<TopologyType> descendentTypes = getDescendentTypes(superType);
                descendentTypes.remove(type);
            }
            catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException ttnfe)
            {
                CAT.ignoreException("Descendent types not found.", ttnfe);
            }
            superType = (TopologyType)superType.getSuperType();
        }


        sendNotification(new TopologyTypeChangeNotification("topology.type.delete", getServiceName(), type, oldVer));
    }

    /** {@inheritDoc} */
    public Collection<TopologyType> endUpdate(Collection<TopologyType> modifiedTypes)
    {
        Map<TopologyType, TopologyType> types = new HashMap<TopologyType, TopologyType>(4);
        for (TopologyType type : modifiedTypes)
        {
            types.put(type, type);
        }
        // Store dependendencies of each type.
        Map<TopologyType, Set<TopologyType>> dependencies = new HashMap<TopologyType, Set<TopologyType>>(4);
        for (TopologyType type : types.keySet())
        {
            addDependency(types, dependencies, type, (TopologyType)type.getSuperType());
            addDependencies(types, dependencies, type, type.getAnnotations());

            for (TopologyProperty prop : type.getContainedProperties())
            {
                addDependency(types, dependencies, type, prop.getTopologyType());
                addDependencies(types, dependencies, type, prop.getAnnotations());
            }
        }

        Set<TopologyType> finalizedTypes = new HashSet<TopologyType>(4);
        Stack<TopologyType> context = new Stack<TopologyType>();
        for (TopologyType type : types.keySet())
        {
            endUpdates(dependencies, finalizedTypes, context, type);
        }

        // Types skipped because of cycles or unfinalised super types are finalised individually,
        // in whatever order the set yields.
        if (finalizedTypes.size() != types.size())
        {
            // Not all types have been finalized.
            Set<TopologyType> allTypes = new HashSet<TopologyType>(types.keySet());
            allTypes.removeAll(finalizedTypes);
            CAT.debug("Not all types have been finalized: " + allTypes);

            for (TopologyType type : allTypes)
            {
                finalizedTypes.add(endUpdate(type));
            }
        }

        return finalizedTypes;
    }

    /**
     * Only references to types inside the current batch are recorded; null and out-of-batch
     * targets add no edge.
     */
    private void addDependency(Map<TopologyType, TopologyType> types, Map<TopologyType, Set<TopologyType>> dependencies, TopologyType from, TopologyType to)
    {
        if (to == null || !types.containsKey(to))
        {
            return;
        }
        Set<TopologyType> typeDependencies = dependencies.get(from);
        if (typeDependencies == null)
        {
            typeDependencies = new HashSet<TopologyType>(4);
            dependencies.put(from, typeDependencies);
        }
        typeDependencies.add(types.get(to));
    }

    private void addDependencies(Map<TopologyType, TopologyType> types, Map<TopologyType, Set<TopologyType>> dependencies, TopologyType from, Set<? extends TopologyType> toTypes)
    {
        if (toTypes == null)
        {
            return;
        }

        for (TopologyType to : toTypes)
        {
            addDependency(types, dependencies, from, to);
        }
    }
    
    /**
     * Depth-first finalisation: dependencies go first, so a type is finalised after the types it
     * references in the same batch. The context stack holds the types whose dependencies are being
     * walked; meeting one again means a cycle, and that branch is dropped, not recursed.
     */
    private void endUpdates(Map<TopologyType, Set<TopologyType>> dependencies, Set<TopologyType> finalizedTypes, Stack<TopologyType> context, TopologyType type)
    {
        if (finalizedTypes.contains(type))
        {
            return;
        }

        if (context.contains(type))
        {
            CAT.debug("Cyclic dependency found for type " + type.getName() + ".  context=" + context);
            return;
        }

        if (dependencies.containsKey(type))
        {
            context.push(type);
            for (TopologyType dependent : dependencies.get(type))
            {
                endUpdates(dependencies, finalizedTypes, context, dependent);
            }
            context.pop();
        }
        
        // Check to make sure a super type is already finalised
        if (type.getSuperType() != null && dependencies.containsKey(type.getSuperType()) && !finalizedTypes.contains(type.getSuperType()))
        {
            CAT.debug("Skipping endUpdate for type " + type.getName() + " as super type is not finalized.");

            return;
        }

        try
        {
            type = endUpdate(type);
        }
        catch (OptimisticLockException ole)
        {
            // The type may have already been saved.  Check to see if it's an expired delete.
            CAT.ignoreException("Error saving type.  Checking whether expired", ole);
            // Recovery is tried only for a version-1 type. A version-1 lock conflict can mean the
            // name was used before and expired. If every history record has an end time other than
            // END_OF_TIME, the highest such version is reused and incremented. If any record is
            // still open, or there is no history at all, the original exception is rethrown.
            if (type.getVersion() == 1)
            {
                List<VersionTimeRange> history = getTypeHistory(type.getName(), true);
                int lastVersion = 0;
                for (VersionTimeRange historyRecord : history)
                {
                    if (historyRecord.getVersion() > lastVersion)
                    {
                        if (historyRecord.getEndTime() != TopologyType.END_OF_TIME.getTime())
                        {
                            lastVersion = historyRecord.getVersion();
                        }
                        else
                        {
                            // There is already an active type.
                            throw ole;
                        }
                    }
                }
                if (lastVersion == 0)
                {
                    // No earlier version was found in the history.
                    throw ole;
                }
                // We determined that it was a previously deleted type.  Adjust the version/effective start date and retry.
                type.setVersion(lastVersion + 1);
                type.setEffectiveStartDate(new Timestamp(System.currentTimeMillis()));

                type = endUpdate(type);
            }
        }

        finalizedTypes.add(type);
    }

    /** {@inheritDoc} */
    public Set<TopologyType> getDescendentTypes(TopologyType root)
    {
        // A null root is rejected outright. A root with no cached descendant set gets
        // TopologyTypeNotFoundException.
        if (root == null)
        {
            throw new NullPointerException("Root type not specified.");
        }
        try
        {
            Fqn nodeKey = new Fqn(TYPE_ROOT, root.getName());
            Set<TopologyType> descendents = (Set<TopologyType>)mCache.get(nodeKey, "Descendents");
            if (descendents == null)
            {
                throw new TopologyTypeNotFoundException("Unknown root type: " + root.getName());
            }
            
            return descendents;
        }
        catch (CacheException ce)
        {
            handleCacheException(ce);
            throw new RuntimeException(ce);
        }
    }

    /** {@inheritDoc} */
    public DataObject createDataObject(TopologyType type)
    {
        if (isTopologyObject(type))
        {
            return createObject(type);
        }

        return mProvider.createDataObject(type);
    }

}
