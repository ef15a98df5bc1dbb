/*
 * Offers creation, lookup, editing, saving and deletion of persistence configuration (schemas,
 * tables, columns, grouping and retention policies, lifecycles and observation lifecycles) by
 * forwarding each call to another IPersistenceConfigService held in one field. Because the
 * delegate implements the same interface, this bean can wrap any implementation, but the delegate
 * must be set through setPersistenceConfigService before use. The save and delete methods and
 * setDefaultLifecycle carry @Auditable so that whatever inspects that annotation can single them
 * out; the bean itself treats them no differently. Only the two versioned lifecycle lookups add
 * behaviour, turning a failure or a null result into LifecycleNotFoundException.
 */
package com.raldaro.nitro.service.sl.impl.persistence.config;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Column;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.GroupingPolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.IPersistenceConfigService;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ObservationLifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Table;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Provides the access to access, query, create, edit, and delete persistence configuration information. This is
 * a pass through to the wrapped actual service.
 * 
 */
public class PersistenceConfigServiceBean
  implements IPersistenceConfigService
{

  /**
   * The wrapped persistence config service.
   */
  private IPersistenceConfigService mPersistenceConfigService;


  /**
   * @return the persistenceConfigService
   */
  public IPersistenceConfigService getPersistenceConfigService()
  {
    return mPersistenceConfigService;
  }


  /**
   * @param persistenceConfigService
   *          the persistenceConfigService to set
   */
  public void setPersistenceConfigService(IPersistenceConfigService persistenceConfigService)
  {
    // Setting the delegate is the only setup. Until it is set, every forwarding method fails with
    // NullPointerException, except the two versioned lookups, which catch that exception and
    // report it as LifecycleNotFoundException.
    mPersistenceConfigService = persistenceConfigService;
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#createColumn
   */
  @Override
  public Column createColumn()
  {
    // Creation is left to the delegate, so the concrete type and any initial values of the new
    // Column come from there; this bean adds nothing.
    return mPersistenceConfigService.createColumn();
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#createColumnMapping
   */
  @Override
  public ColumnMapping createColumnMapping()
  {
    return mPersistenceConfigService.createColumnMapping();
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#createGroupingPolicy
   */
  @Override
  public GroupingPolicy createGroupingPolicy()
  {
    return mPersistenceConfigService.createGroupingPolicy();
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#createLifecycle
   */
  @Override
  public Lifecycle createLifecycle()
  {
    // Nothing is audited here; among the lifecycle methods, only saveLifecycle and the two
    // deleteLifecycle overloads carry @Auditable.
    return mPersistenceConfigService.createLifecycle();
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#createLifecyclePeriod
   */
  @Override
  public LifecyclePeriod createLifecyclePeriod()
  {
    return mPersistenceConfigService.createLifecyclePeriod();
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#createRetentionPolicy
   */
  @Override
  public RetentionPolicy createRetentionPolicy()
  {
    return mPersistenceConfigService.createRetentionPolicy();
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#createSchema
   */
  @Override
  public Schema createSchema()
  {
    return mPersistenceConfigService.createSchema();
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#createTable
   */
  @Override
  public Table createTable()
  {
    return mPersistenceConfigService.createTable();
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#deleteGroupingPolicy(GroupingPolicy)
   */
  @Override
  @Auditable
  public void deleteGroupingPolicy(GroupingPolicy groupingPolicy)
  {
    // The object and id overloads of each delete forward to the matching delegate overload, and
    // both carry @Auditable, so either way of removing a grouping policy is marked the same.
    mPersistenceConfigService.deleteGroupingPolicy(groupingPolicy);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#deleteGroupingPolicy
   */
  @Override
  @Auditable
  public void deleteGroupingPolicy(String id)
  {
    // The id is passed on unchecked, so the delegate alone decides what happens with a null or
    // unknown id.
    mPersistenceConfigService.deleteGroupingPolicy(id);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#deleteLifecycle(Lifecycle)
   */
  @Override
  @Auditable
  public void deleteLifecycle(Lifecycle lifecycle)
  {
    mPersistenceConfigService.deleteLifecycle(lifecycle);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#deleteLifecycle
   */
  @Override
  @Auditable
  public void deleteLifecycle(String id)
  {
    mPersistenceConfigService.deleteLifecycle(id);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#deleteRetentionPolicy(RetentionPolicy)
   */
  @Override
  @Auditable
  public void deleteRetentionPolicy(RetentionPolicy retentionPolicy)
  {
    mPersistenceConfigService.deleteRetentionPolicy(retentionPolicy);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#deleteRetentionPolicy
   */
  @Override
  @Auditable
  public void deleteRetentionPolicy(String id)
  {
    mPersistenceConfigService.deleteRetentionPolicy(id);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#deleteSchema(Schema)
   */
  @Override
  @Auditable
  public void deleteSchema(Schema schema)
  {
    mPersistenceConfigService.deleteSchema(schema);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#deleteSchema
   */
  @Override
  @Auditable
  public void deleteSchema(String id)
  {
    mPersistenceConfigService.deleteSchema(id);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#editGroupingPolicy
   */
  @Override
  public GroupingPolicy editGroupingPolicy(String id)
  {
    // Edit methods return whatever object the delegate hands out for the id. This bean keeps no
    // reference to it between calls.
    return mPersistenceConfigService.editGroupingPolicy(id);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#editLifecycle
   */
  @Override
  public Lifecycle editLifecycle(String id)
  {
    return mPersistenceConfigService.editLifecycle(id);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#editRetentionPolicy
   */
  @Override
  public RetentionPolicy editRetentionPolicy(String id)
  {
    return mPersistenceConfigService.editRetentionPolicy(id);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#editSchema
   */
  @Override
  public Schema editSchema(String id)
  {
    return mPersistenceConfigService.editSchema(id);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#findRetentionPolicies(TopologyObject,
   *      boolean)
   */
  @Override
  public Collection<RetentionPolicy> findRetentionPolicies(TopologyObject obj,
                                                           boolean includeTransient)
  {
    // includeTransient is forwarded as given; which policies count as transient is decided by the
    // delegate, not here.
    return mPersistenceConfigService.findRetentionPolicies(obj, includeTransient);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#findRetentionPolicies(TopologyType,
   *      TopologyProperty, boolean)
   */
  @Override
  public Collection<RetentionPolicy> findRetentionPolicies(TopologyType type,
                                                           TopologyProperty prop,
                                                           boolean includeTransient)
  {
    // This overload searches by type and property rather than by a single object, and it is also
    // forwarded untouched.
    return mPersistenceConfigService.findRetentionPolicies(type, prop, includeTransient);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#createObservationLifecycle
   */
  @Override
  public ObservationLifecycle createObservationLifecycle()
  {
    // Observation lifecycles follow the same create, get, edit and save pattern as the other
    // entities. Of those four methods, only the save is marked @Auditable.
    return mPersistenceConfigService.createObservationLifecycle();
  }

  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getObservationLifecycle
   */
  @Override
  public ObservationLifecycle getObservationLifecycle(String id)
  {
    return mPersistenceConfigService.getObservationLifecycle(id);
  }

  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#editObservationLifecycle
   */
  @Override
  public ObservationLifecycle editObservationLifecycle(String id)
  {
    return mPersistenceConfigService.editObservationLifecycle(id);
  }

  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#saveObservationLifecycle
   */
  @Override
  @Auditable
  public ObservationLifecycle saveObservationLifecycle(ObservationLifecycle lifecycle)
  {
    // Returns what the delegate returns rather than the argument, so the caller receives any
    // instance the delegate produces.
    return mPersistenceConfigService.saveObservationLifecycle(lifecycle);
  }

  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getDefaultLifecycle
   */
  @Override
  public ObservationLifecycle getDefaultLifecycle()
  {
    return mPersistenceConfigService.getDefaultLifecycle();
  }

  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#setDefaultLifecycle
   */
  @Override
  @Auditable
  public void setDefaultLifecycle(ObservationLifecycle policy)
  {
    // Changing the default is audited like a save, while getDefaultLifecycle above is not.
    mPersistenceConfigService.setDefaultLifecycle(policy);
  }

  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getCoreObservationLifecycles
   */
  @Override
  public Collection<ObservationLifecycle> getCoreObservationLifecycles()
  {
    return mPersistenceConfigService.getCoreObservationLifecycles();
  }

  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getAllGroupingPolicies
   */
  @Override
  public Collection<GroupingPolicy> getAllGroupingPolicies()
  {
    return mPersistenceConfigService.getAllGroupingPolicies();
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getAllLifecycles
   */
  @Override
  public Collection<Lifecycle> getAllLifecycles()
  {
    return mPersistenceConfigService.getAllLifecycles();
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getAllRetentionPolicies
   */
  @Override
  public Collection<RetentionPolicy> getAllRetentionPolicies()
  {
    return mPersistenceConfigService.getAllRetentionPolicies();
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getAllRetentionPolicies
   */
  @Override
  public Collection<RetentionPolicy> getAllRetentionPolicies(boolean includeTransient)
  {
    // The no-argument overload calls the delegate's own no-argument method rather than this one
    // with a fixed flag, so any default choice about transient policies lives in the delegate.
    return mPersistenceConfigService.getAllRetentionPolicies(includeTransient);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getAllSchemas
   */
  @Override
  public Collection<Schema> getAllSchemas()
  {
    return mPersistenceConfigService.getAllSchemas();
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getGroupingPolicy
   */
  @Override
  public GroupingPolicy getGroupingPolicy(String id)
  {
    return mPersistenceConfigService.getGroupingPolicy(id);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getLifecycle
   */
  @Override
  public Lifecycle getLifecycle(String id)
  {
    // This single-argument lookup has no not-found handling: whatever the delegate returns,
    // including null, goes back as is, unlike the dated overload below.
    return mPersistenceConfigService.getLifecycle(id);
  }

  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getLifecycleVersion
   */
  public Lifecycle getLifecycleVersion(String versionId) throws LifecycleNotFoundException
  {
    // Starts as null so that the check below also covers a delegate that returns nothing. For
    // example, for version "v2" a null result throws with no cause, while a delegate exception is
    // attached as the cause.
    Lifecycle returnCycle = null;
    try
    {
      returnCycle = mPersistenceConfigService.getLifecycleVersion(versionId);
    } catch (Exception e)
    {
      // Any exception, checked or unchecked, is rewrapped here, including a
      // LifecycleNotFoundException from the delegate or a NullPointerException from an unset
      // delegate. Callers therefore see one exception type, with the original kept as its cause.
      throw new LifecycleNotFoundException("Lifecycle for  version: " + versionId + " not found", e);
    }
    // A null result is treated as not found, so this method never returns null.
    if (returnCycle == null)
      throw new LifecycleNotFoundException("Lifecycle for version: " + versionId + " not found");

    return returnCycle;
  }

  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getLifecycle
   */
  @Override
  public Lifecycle getLifecycle(String id, Date specificTime) throws LifecycleNotFoundException
  {
    Lifecycle returnCycle = null;
    try
    {
      returnCycle = mPersistenceConfigService.getLifecycle(id, specificTime);
    } catch (Exception e)
    {
      // The Date is joined into the message by string concatenation, so a null time prints as null
      // instead of failing.
      throw new LifecycleNotFoundException("Lifecycle for id: " + id + " and time: " + specificTime + " not found",
                                           e);
    }
    // The same rule as in getLifecycleVersion applies: the caller gets either a lifecycle or
    // LifecycleNotFoundException, never null.
    if (returnCycle == null)
      throw new LifecycleNotFoundException("Lifecycle for id: " + id + " and time: " + specificTime
                                           + " not found");

    return returnCycle;
  }

  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getVersionChanges(String, Date, Date)
   */
  @Override
  public List<Lifecycle> getVersionChanges(String id, Date startTime, Date endTime)
  {
    List<Lifecycle> returnList = null;
    // Unlike the two lookups above, there is no null check or exception wrapping, so a null or
    // empty list and any delegate exception reach the caller unchanged.
    returnList = mPersistenceConfigService.getVersionChanges(id, startTime, endTime);
    return returnList;
  }

  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getRetentionPolicy
   */
  @Override
  public RetentionPolicy getRetentionPolicy(String id)
  {
    return mPersistenceConfigService.getRetentionPolicy(id);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getSchema
   */
  @Override
  public Schema getSchema(String id)
  {
    return mPersistenceConfigService.getSchema(id);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#saveGroupingPolicy
   */
  @Override
  @Auditable
  public GroupingPolicy saveGroupingPolicy(GroupingPolicy groupingPolicy)
  {
    // Like every save here, this is audited and hands back the delegate's result rather than the
    // argument.
    return mPersistenceConfigService.saveGroupingPolicy(groupingPolicy);
  }

  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#saveLifecycle
   */
  @Override
  @Auditable
  public Lifecycle saveLifecycle(Lifecycle lifecycle)
  {
    return mPersistenceConfigService.saveLifecycle(lifecycle);
  }

  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#saveRetentionPolicy
   */
  @Override
  @Auditable
  public RetentionPolicy saveRetentionPolicy(RetentionPolicy retentionPolicy)
  {
    return mPersistenceConfigService.saveRetentionPolicy(retentionPolicy);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#saveSchema
   */
  @Override
  @Auditable
  public Schema saveSchema(Schema schema)
  {
    return mPersistenceConfigService.saveSchema(schema);
  }


  /**
   * {@inheritDoc}
   * 
   * @see IPersistenceConfigService#getByID
   */
  @Override
  public EntityInfo getByID(String id)
    throws ServiceLayerException
  {
    // A ServiceLayerException from the delegate propagates unchanged, because the declared throws
    // clause lets it through without wrapping.
    return mPersistenceConfigService.getByID(id);
  }

}
