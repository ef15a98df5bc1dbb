package com.raldaro.nitro.service.topology;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.sl.interfaces.topology.IncompleteIdentityException;
import com.raldaro.nitro.service.topology.changes.MultiValuedPropertyChange;
import com.raldaro.nitro.service.topology.changes.PropertyValueChange;
import com.raldaro.nitro.service.topology.changes.SingleValuedPropertyChange;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.Type;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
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
import org.jboss.cache.config.Option;

public class TopologyService extends AbstractNitrogenService implements TopologyServiceMBean, CoreSchemaConstants, NitrogenBroadcastingService, Advised
{
   private static final LogCategory CAT;
   private static final Fqn OBJECT_ROOT;
   
   private TopologyPersistence mPersistence;
   protected TreeCacheMBean mCache;
   protected ConcurrentMap<TopologyObjectName, String> mObjectNames;
   private TopologyProvider mProvider;
   private List<VetoingTopologyChangeListener> mListeners;
   protected TransactionManager mTxManager;
   protected Map<Long, Timestamp> mLastUpdatedTimes;
   
   protected TopologyType mAnnotOrderedList;
   
   private AtomicInteger mNumTopologyObjectVersions = new AtomicInteger(0);
   
   private Map<TopologyProperty, PropertyValueChange> calculateUpdateDelta(TopologyObject oldVer, TopologyObject newVer)
   {
      Map<TopologyProperty, PropertyValueChange> changes = new HashMap<TopologyProperty, PropertyValueChange>(4);
      
      // Only compare against the old version if it is the current one
      boolean objIsCurrent = ((oldVer == null) || (oldVer.getEffectiveEndDate().equals(TopologyType.END_OF_TIME)));
      if (!objIsCurrent)
         oldVer = null;
      
      TopologyType objType = newVer.getTopologyType();
      for (Property property: objType.getProperties())
      {
         TopologyProperty prop = (TopologyProperty)property;
         
         // Don't track changes to derived fields
         // Don't track changes to built-in properties
         if (prop.isDerived() || TopologyObject.CORE_ATTRIBUTES.contains(prop.getName()))
            continue;

         // Calculate changes to single-valued property
         if (!prop.isMany())
         {
            Object oldValue = (oldVer != null ? oldVer.get(prop) : null);
            Object newValue = newVer.get(prop);
            // Two nulls count as unchanged, and a null old value paired with a non-null new value
            // counts as a change; equals is only called on a non-null old value.
            if ((oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue)))
               changes.put(prop, new SingleValuedPropertyChange(oldValue, newValue));
         }
         // The calculations for a multi-valued property depend on whether the
         // property should be treated as an ordered list or just a collection
         else if (!prop.getAnnotations().contains(mAnnotOrderedList) || Boolean.FALSE.equals(prop.getAnnotationValue(mAnnotOrderedList)))
         {
            // Values are keyed by identity, so only additions and removals are detected; for a
            // topology object whose key is unchanged but whose contents differ, no change is
            // reported.
            Map<?, ?> oldValue = convertToMap(oldVer, prop);
            Map<?, ?> newValue = convertToMap(newVer, prop);
            
            Set<?> intersection = new HashSet<Object>(oldValue.keySet());
            intersection.retainAll(newValue.keySet());
            
            Set<?> deletedVals = new HashSet<Object>(oldValue.keySet());
            deletedVals.removeAll(intersection);
            
            Set<?> addedVals = new HashSet<Object>(newValue.keySet());
            addedVals.removeAll(intersection);
            
            if (!deletedVals.isEmpty() || !addedVals.isEmpty())
            {
               MultiValuedPropertyChange change = new MultiValuedPropertyChange();
               changes.put(prop, change);
               
               // Index -1 marks a change with no position, as used for unordered collections.
               for (Object deletedVal: deletedVals)
                  change.addChange(-1, oldValue.get(deletedVal), null);
               for (Object addedVal: addedVals)
                  change.addChange(-1, null, newValue.get(addedVal));
            }
         }
         // This is an ordered list; the details of every index need to be compared
         else
         {
            List<?> oldValue = (oldVer != null ? (List<?>)oldVer.get(prop) : null);
            if (oldValue == null)
               oldValue = Collections.emptyList();
            List<?> newValue = (List<?>)newVer.get(prop);
            if (newValue == null)
               newValue = Collections.emptyList();
            
            // Handle overlapping values
            int index;
            MultiValuedPropertyChange change = new MultiValuedPropertyChange();
            // Positions are compared one by one, so inserting at the front reports every later
            // position as changed. Example: old [a,b] and new [x,a,b] give 0:a->x, 1:b->a and an
            // addition of b at 2.
            for (index=0; index<Math.min(oldValue.size(), newValue.size()); index++)
            {
               Object oldVal = oldValue.get(index);
               Object newVal = newValue.get(index);
               if ((oldVal == null && newVal != null) || (oldVal != null && !oldVal.equals(newVal)))
                  change.addChange(index, oldVal, newVal);
            }
            // Any remaining old values have been deleted
            for (;index<oldValue.size(); index++)
            {
               Object oldVal = oldValue.get(index);
               change.addChange(index, oldVal, null);
            }
            // Any remaining new values have been added
            for (;index<newValue.size(); index++)
            {
               Object newVal = newValue.get(index);
               change.addChange(index, null, newVal);
            }
            // Only store the change if the list actually changed
            if (change.getNumChanges() > 0)
               changes.put(prop, change);
         }
      }
      
      return changes;
   }
   
   private Map<?, ?> convertToMap(TopologyObject obj, TopologyProperty prop)
   {
      if (obj == null)
         return Collections.emptyMap();
      List<?> vals = obj.getList(prop);
      if (vals.isEmpty())
         return Collections.emptyMap();

      Map<Object, Object> result = new HashMap<Object, Object>(vals.size());
      // Topology object values are keyed by unique id, so a version change of a referenced object
      // is not seen as a removal plus an addition; null entries are skipped.
      if (isTopologyObject(prop.getTopologyType()))
      {
         for (Object val: vals)
         {
            if (val != null)
               result.put(((TopologyObject)val).getUniqueId(), val);
         }
      }
      else 
      {
         // Plain values key to themselves, so duplicates in the list collapse to one entry.
         for (Object val: vals)
            result.put(val, val);
      }
      
      return result;
   }
   
   private TopologyObject endUpdate(TopologyObject obj, Map<TopologyProperty, PropertyValueChange> changes)
   {
      try
      {
         String notificationType = finalizeUpdate(obj, changes);
         
         if (notificationType != null)
         {
            // Reload the updated object
            final TopologyObject updatedObj = getObject(obj.getUniqueId(), obj.getVersion()); 
            
            // Delay the invocation of the post-commit actions until the transaction has been committed
            obj = updatedObj;
            final String finalNotificationType = notificationType;
            try
            {
               Transaction tx = mTxManager.getTransaction();
               if (tx != null)
               {
                  // Post-commit work is deferred until the surrounding transaction ends and runs
                  // only on a successful commit, so a rollback never updates the secondary caches
                  // or sends a notification for data that was never stored.
                  tx.registerSynchronization
                  (
                     new Synchronization()
                     {
                        public void beforeCompletion() {}
                        
                        public void afterCompletion(int status)
                        {
                           // Any status other than committed, such as rolled back, drops the
                           // post-commit work for this update.
                           if (status == Status.STATUS_COMMITTED)
                              performUpdatePostCommit(updatedObj, finalNotificationType, changes);
                        }
                     }
                  );
                  
                  return obj;
               }
            }
            catch (RollbackException e)
            {
               CAT.errorUnexpected("Error registering transaction synchronization", e);
               // Fall through and process as though no transaction was available
            }
            catch (SystemException e)
            {
               CAT.errorUnexpected("Error registering transaction synchronization", e);
               // Fall through and process as though no transaction was available
            }
            
            // No synchronization was registered so run the post-commit processes immediately
            performUpdatePostCommit(updatedObj, notificationType, changes);
         }
      }
      catch (org.jboss.cache.lock.TimeoutException te)
      {
         handleCacheException(te);
         throw new LockTimeoutException("Error obtaining cache lock for object " + obj.getUniqueId(), te);
      }
      catch (CacheException ce)
      {
         handleCacheException(ce);
         throw new RuntimeException(ce);
      }
      
      return obj;
   }
   
   @Tx(TxType.NOTSUPPORTED)
   private void com$quest$nitro$service$topology$TopologyService$createCacheNode$aop(Fqn nodeKey)
   {
      try
      {
         // Locking is suppressed and the method runs outside any transaction, so the empty node is
         // created at once and is visible to concurrent updates of the same object instead of
         // being held by this transaction's locks; a failure here is ignored because the later put
         // still creates the node.
         Option opt_no_locking = new Option();
         opt_no_locking.setSuppressLocking(true);
         mCache.put(nodeKey, Collections.EMPTY_MAP, opt_no_locking);
      }
      catch (CacheException e)
      {
         CAT.ignoreException("Preemptive node addition failed", e);
      }
   }
   
   @Tx(TxType.REQUIRED)
   protected String com$quest$nitro$service$topology$TopologyService$finalizeUpdate$aop(TopologyObject obj, Map<TopologyProperty, PropertyValueChange> changes)
   throws CacheException
   {
      // Every version of one object shares a single cache node keyed by its unique id; versions
      // are stored in it under Integer version numbers, alongside the "CurrentVersion" and
      // "History" entries.
      Fqn nodeKey = new Fqn(OBJECT_ROOT, obj.getUniqueId());
      
      String notificationType = addObjectToCache(nodeKey, obj);
      
      // Veto the update if necessary
      for (VetoingTopologyChangeListener listener: mListeners)
         listener.vetoableChange(notificationType, obj, changes);
      
      // There is no id yet--the version still has to be persisted
      if (obj.getId() < 0)
      {
         validateObject(obj);
         
         // The name is only passed on if it differs from the previous version's name
         String objectName = constructCanonicalName(new TopologyObjectName(obj));
   
         TopologyObject oldVer = null;
         if (obj.getVersion() > 1)
         {
            // The previous version is looked up by its Integer version number, matching the key
            // type addObjectToCache uses for put.
            oldVer = (TopologyObject)mCache.get(nodeKey, new Integer(obj.getVersion()-1));
            if (oldVer != null)
            {
               try
               {
                  String oldName = constructCanonicalName(new TopologyObjectName(oldVer));
                  if (objectName.equals(oldName))
                     objectName = null;
               }
               catch (Exception e)
               {
                  CAT.ignoreException("Failed to construct name of previous version.  Name will be updated.", e);
               }
            }
         }
         
         // Persist the object
         mPersistence.insertObjectHistory(this, obj, objectName, changes);
         
         // Update the end date of the previous version
         if (oldVer != null)
            mProvider.updateProperty(oldVer, "effectiveEndDate", obj.getEffectiveStartDate());
         
         // Invalidate the cached history so it will be reloaded if needed
         mCache.remove(nodeKey, "History");
      }
      
      // Let the provider finish the update and cache the finalized version if it differs
      TopologyObject finalizedObj = mProvider.endUpdate(obj);
      
      // Compared by reference: the provider returning a different instance means the finalized
      // state replaces the cached entry for that version.
      if (finalizedObj != obj)
         mCache.put(nodeKey, new Integer(finalizedObj.getVersion()), finalizedObj);
      return notificationType;
   }
   
   private void validateObject(TopologyObject obj)
   {
      for (Property prop: obj.getType().getProperties())
      {
         if (((TopologyProperty)prop).isDerived())
         {
            if (obj.isSet(prop))
               CAT.logOnce("readOnlyProperty", new Object[]{((Type)prop.getContainingType()).getName(), prop.getName()});
         }
         if (((TopologyProperty)prop).isIdentity())
         {
            Object propVal = obj.get(prop);
            if (propVal == null || (propVal instanceof String && ((String)propVal).length() == 0))
               throw new IncompleteIdentityException(obj.getType().getName() + "." + prop.getName());
         }
      }
   }

   @Tx(TxType.REQUIRED)
   protected String com$quest$nitro$service$topology$TopologyService$addObjectToCache$aop(Fqn nodeKey, TopologyObject obj)
   throws CacheException
   {
      if (Debug.DEBUG)
         CAT.debug("Adding topology object to cache: " + obj);
      
      if (!mCache.exists(nodeKey))
         createCacheNode(nodeKey);
      
      // Add the new version; an existing entry means a concurrent update of the same version
      Object oldVal = mCache.put(nodeKey, new Integer(obj.getVersion()), obj);
      if (oldVal != null)
         throw new CacheOptimisticLockException("Object version already exists in cache: " + obj);
      mNumTopologyObjectVersions.incrementAndGet();
      
      // The latest current version of the object is kept under a special key
      TopologyObject currentVersion = (TopologyObject)mCache.get(nodeKey, "CurrentVersion");
      // A version only becomes current if it is newer than the one recorded; an older version
      // arriving late never replaces a newer current one. Example: current is version 5, version 4
      // arrives, so nothing changes and null is returned.
      if (currentVersion == null || obj.getVersion() > currentVersion.getVersion())
      {
         // Only a version whose end date is END_OF_TIME is still in effect; a newer version that
         // is already expired means the object no longer has a current version, so the entry is
         // cleared instead.
         if (obj.getEffectiveEndDate().equals(TopologyType.END_OF_TIME))
         {
            if (Debug.DEBUG)
               CAT.debug("Setting CurrentVersion: " + obj);
            mCache.put(nodeKey, "CurrentVersion", obj);
            
            return TopologyChangeNotification.getNotificationType(obj, currentVersion);
         }
         else if (currentVersion != null)
         {
            if (Debug.DEBUG)
               CAT.debug("Clearing CurrentVersion due to: " + obj);
            mCache.remove(nodeKey, "CurrentVersion");
         }
      }
      
      // A null notification type tells endUpdate that no current version changed, so no reload,
      // post-commit work or notification follows.
      return null;
   }
   
   @Tx(TxType.NOTSUPPORTED)
   protected void com$quest$nitro$service$topology$TopologyService$performUpdatePostCommit$aop
   (
      TopologyObject obj, String notificationType,
      Map<TopologyProperty, PropertyValueChange> changes
   )
   {
      TopologyObject oldVer = null;
      if (obj.getVersion() > 1)
      {
         Fqn nodeKey = new Fqn(OBJECT_ROOT, obj.getUniqueId());
         try
         {
            oldVer = (TopologyObject)mCache.get(nodeKey, obj.getVersion()-1);
         }
         catch (CacheException e)
         {
            handleCacheException(e);
            CAT.errorUnexpected("Error retrieving previous object version.", e);
         }
      }

      updateCurrentObject(obj, notificationType);
      
      // Drop the old cached name if the object's name changed
      try
      {
         TopologyObjectName newName = new TopologyObjectName(obj);
         if (oldVer != null)
         {
            TopologyObjectName oldName = new TopologyObjectName(oldVer);
            if (!newName.equals(oldName))
               mObjectNames.remove(oldName);
         }
      }
      catch (IncompleteIdentityException iie)
      {
         CAT.ignoreException("Failed to compare object names.", iie);
      }
      
      // Update the secondary indexes of the parents of the modified object.
      cacheParentRelationships(obj, oldVer, notificationType, changes);
      
      // Record the time of the object's last update
      mLastUpdatedTimes.put((Long)obj.get("topologyObjectId"), obj.getEffectiveStartDate());
      
      // Add the object to the notification queue
      sendNotification(new TopologyChangeNotification(notificationType, getServiceName(), obj, oldVer, changes));
   }

   public void cancelUpdate(TopologyObject obj)
   {
      mProvider.cancelUpdate(obj);
   }
   
   public void deleteObject(final TopologyObject obj)
   {
      deleteObjects(Collections.singleton(obj));
   }

   public void deleteObjects(Set<TopologyObject> obsoleteObjs)
   {
      Set<String> referencingIds = mPersistence.findReferences(obsoleteObjs, new Timestamp(System.currentTimeMillis()));
      obsoleteObjs = removeAllReferences(referencingIds, obsoleteObjs);
      expireObjects(obsoleteObjs);
   }
   
   private Set<TopologyObject> expireObjectsAndNotify(Set<TopologyObject> objects)
   {
      try
      {
         Timestamp now = new Timestamp(System.currentTimeMillis());
         final Set<TopologyObject> expiredObjs = expireObjects(objects, now);
         
         try
         {
            Transaction tx = mTxManager.getTransaction();
            if (tx != null)
            {
               tx.registerSynchronization
               (
                  new Synchronization()
                  {
                     public void beforeCompletion() {}
                     
                     public void afterCompletion(int status)
                     {
                        // As with updates, deletion cleanup and notifications run only after a
                        // successful commit.
                        if (status == Status.STATUS_COMMITTED)
                           performDeletePostCommit(expiredObjs);
                     }
                  }
               );
               
               return expiredObjs;
            }
         }
         catch (RollbackException e)
         {
            CAT.errorUnexpected("Error registering transaction synchronization", e);
            // Fall through and process as though no transaction was available
         }
         catch (SystemException e)
         {
            CAT.errorUnexpected("Error registering transaction synchronization", e);
            // Fall through and process as though no transaction was available
         }
         
         performDeletePostCommit(expiredObjs);
         return expiredObjs;
      }
      catch (CacheException ce)
      {
         handleCacheException(ce);
         throw new RuntimeException(ce);
      }
   }
   
   @Tx(TxType.REQUIRED)
   private Set<TopologyObject> com$quest$nitro$service$topology$TopologyService$expireObjects$aop(Set<TopologyObject> objects, Timestamp effectiveEndDate)
   throws CacheException
   {
      // Remove the current versions from the cache, failing if an object has been modified
      for (TopologyObject obj: objects)
      {
         if (Debug.DEBUG)
            CAT.debug("Expiring object " + obj.getUniqueId() + " (" + getDisplayableName(obj, true) + ")...");
         TopologyObject currentVersion = (TopologyObject)mCache.remove(new Fqn(OBJECT_ROOT, obj.getUniqueId()), "CurrentVersion");
         // Removing CurrentVersion and checking its version work as an optimistic lock: expiring a
         // version that is not the current one fails, and the transaction is expected to undo the
         // removal.
         if (currentVersion == null || obj.getVersion() != currentVersion.getVersion())
            throw new CacheOptimisticLockException("Object has been modified." + obj);
      }
      
      // Expire the objects in the persistent store
      mPersistence.expireObjects(objects, effectiveEndDate);
      // Let the provider produce the expired versions of the objects
      Set<TopologyObject> expiredObjects = new HashSet<TopologyObject>(objects.size());
      for (TopologyObject obj: objects)
         expiredObjects.add(mProvider.expireObject(obj, effectiveEndDate));
      
      return expiredObjects;
   }
   
   @Tx(TxType.NOTSUPPORTED)
   private void com$quest$nitro$service$topology$TopologyService$performDeletePostCommit$aop(Set<TopologyObject> objects)
   {
      // Every object is processed even if some fail; only the last failure is rethrown, and
      // earlier ones are only logged.
      RuntimeException lastException = null;
      for (TopologyObject obj: objects)
      {
         try
         {
            TopologyObject oldVer = cleanupDeletedObject(obj);
            sendNotification(new TopologyChangeNotification("topology.delete", getServiceName(), obj, oldVer, Collections.EMPTY_MAP));
         }
         catch (RuntimeException e)
         {
            // Keep going and save this exception so that it can be thrown once all objects have been processed.
            CAT.ignoreException("Error processing object deletion post-commit", e);
            lastException = e;
         }
      }
      
      if (lastException != null)
         throw lastException;
   }
   
   private TopologyObject cleanupDeletedObject(TopologyObject obj)
   {
      Fqn nodeKey = new Fqn(OBJECT_ROOT, obj.getUniqueId());
      TopologyObject oldVer = null;
      if (obj.getVersion() > 1)
      {
         try
         {
            oldVer = (TopologyObject)mCache.get(nodeKey, obj.getVersion()-1);
         }
         catch (CacheException e)
         {
            handleCacheException(e);
            CAT.errorUnexpected("Error retrieving previous object version.", e);
         }
      }
      
      updateCurrentObject(obj, "topology.delete");
      try
      {
         mObjectNames.remove(new TopologyObjectName(obj));
      }
      catch (IncompleteIdentityException iie)
      {
         // Don't need to remove it if it can't be in the cache
         CAT.ignoreException("Object doesn't have a valid name so the name cannot be cached", iie);
      }
      // Update the secondary indexes of the parents of the deleted object.
      cacheParentRelationships(obj, oldVer, "topology.delete", null);
      
      try
      {
         // Removes all versions and the special entries of the object's node; a failure here is
         // logged but does not stop the cleanup.
         mCache.removeData(nodeKey);
      }
      catch (CacheException ce)
      {
         /* This is non-critical so don't throw an exception */
         handleCacheException(ce);
         CAT.errorUnexpected("Error removing Topology Object from cache.", ce);
      }
      
      // Forget the time of the object's last update
      mLastUpdatedTimes.remove(obj.get("topologyObjectId"));
      
      return oldVer;
   }
   
   public Set<TopologyObject> changeObjectType(Set<TopologyObject> objects, TopologyType type, boolean supersedeExistingObjects)
   {
      Set<TopologyObject> updatedObjects = new HashSet<TopologyObject>(4);
      // Objects are processed in batches of 500, each passed to its own action. Example: 1,200
      // objects give batches of 500, 500 and 200.
      final int batchSize = 500;
      Set<TopologyObject> batch = new HashSet<TopologyObject>(batchSize);
      for (TopologyObject obj: objects)
      {
         // The action keeps a reference to this set, and clear empties it once the action has
         // finished; reusing it relies on performAction returning only after the action's work is
         // complete.
         batch.add(obj);
         if (batch.size() == batchSize)
         {
            updatedObjects.addAll(performAction(new ChangeObjectTypeAction(batch, type, supersedeExistingObjects)));
            batch.clear();
         }
      }
      if (!batch.isEmpty())
         updatedObjects.addAll(performAction(new ChangeObjectTypeAction(batch, type, supersedeExistingObjects)));
      
      return updatedObjects;
   }
   
   private abstract class TransactionAwareAction<T>
   {
      public abstract T performAction();
      public abstract void performPostCommitActions();
   }
   
   private class ChangeObjectTypeAction extends TransactionAwareAction<Set<TopologyObject>>
   {
      private Set<TopologyObject> mObjects;
      private TopologyType mType;
      private boolean mSupersedeExistingObjects;
      private Map<TopologyObject, String> mNewNames;
      
      private ChangeObjectTypeAction(Set<TopologyObject> objects, TopologyType type, boolean supersedeExistingObjects)
      {
         mNewNames = new HashMap<TopologyObject, String>(4);
         mObjects = objects;
         mType = type;
         mSupersedeExistingObjects = supersedeExistingObjects;
      }

      @Override
      public Set<TopologyObject> performAction()
      {
         // Determine the new names of all of the objects. We need to do this so that we can determine if the new names already exist in the database
         for (TopologyObject obj: mObjects)
         {
            TopologyObjectName name = new TopologyObjectName(mType, obj);
            mNewNames.put(obj, TopologyService.this.constructCanonicalName(name));
         }
         
         // Look up the objects that already have the new names in one bulk query
         Map<String, String> existingObjects = mPersistence.findNamedObjects(TopologyService.this, new HashSet<String>(mNewNames.values()));
         if (!existingObjects.isEmpty())
         {
            if (mSupersedeExistingObjects)
            {
               Set<TopologyObject> objectsToDelete = new HashSet<TopologyObject>(4);
               Map<TopologyObject, String> objectsToRename = new HashMap<TopologyObject, String>(4);
               long now = System.currentTimeMillis();
               for (Map.Entry<String, String> entry: existingObjects.entrySet())
               {
                  try
                  {
                     TopologyObject obj = TopologyService.this.getObject(entry.getValue());
                     objectsToDelete.add(obj);
                     // The superseded object is renamed with a "Superseded:" prefix and the
                     // current millisecond time, so its old name is freed for the object being
                     // retyped.
                     String newObjName = "Superseded:" + now + ":" + TopologyService.this.constructCanonicalName(new TopologyObjectName(obj));
                     objectsToRename.put(obj, newObjName);
                  }
                  catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException tonfe)
                  {
                     CAT.ignoreException("Object already expired", tonfe);
                     // If the object has already expired, only its last version is renamed; it is
                     // not expired a second time.
                     try
                     {
                        // Fall back to the last version of the object
                        TopologyObject obj = TopologyService.this.getLastVersion(entry.getValue());
                        String newObjName = "Superseded:" + now + ":" + TopologyService.this.constructCanonicalName(new TopologyObjectName(obj));
                        objectsToRename.put(obj, newObjName);
                     }
                     catch (Exception e)
                     {
                        StringBuilder errMsg = new StringBuilder();
                        errMsg.append("Superseded object not found.  uniqueId=").append(entry.getValue());
                        errMsg.append("; history = ").append(TopologyService.this.getObjectHistory(entry.getValue(), false));
                        errMsg.append("; exception=").append(e);
                        CAT.debug(errMsg.toString(), e);
                     }
                  }
               }
               
               // Expire these objects and update the names of the superseded objects
               TopologyService.this.expireObjectBatch(objectsToDelete);
               mPersistence.updateObjectNames(objectsToRename, null);
            }
            else
            {
               // Remove those objects that already exist from the set of objects whose type needs to be updated
               Iterator<Map.Entry<TopologyObject, String>> iter = mNewNames.entrySet().iterator();
               while (iter.hasNext())
               {
                  Map.Entry<TopologyObject, String> entry = iter.next();
                  if (existingObjects.containsKey(entry.getValue()))
                     iter.remove();
               }
            }
         }
         
         // Update the object types in the database
         mPersistence.changeObjectType(mNewNames, mType);
         return mNewNames.keySet();
      }

      @Override
      public void performPostCommitActions()
      {
         // Flush all objects and send the delete notifications before any add notification is sent
         for (TopologyObject obj: mNewNames.keySet())
         {
            try
            {
               TopologyService.this.flushObject(obj);
               sendNotification(new TopologyChangeNotification("topology.delete", TopologyService.this.getServiceName(), obj, null, Collections.EMPTY_MAP));
            }
            catch (Exception e)
            {
               CAT.ignoreException("Type change post-commit failed for object " + obj.getUniqueId(), e);
            }
         }
         // Send the notifications about the new objects with freshly reloaded state
         for (TopologyObject obj: mNewNames.keySet())
         {
            // Each object is reloaded after the flush so the add notification carries its state
            // under the new type.
            TopologyObject reloadedObj = TopologyService.this.getObject(obj.getUniqueId());
            sendNotification(new TopologyChangeNotification("topology.add", TopologyService.this.getServiceName(), reloadedObj, null, Collections.EMPTY_MAP));
         }
      }
   }
}
