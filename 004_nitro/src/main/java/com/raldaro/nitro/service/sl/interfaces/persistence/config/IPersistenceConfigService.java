package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.aop.RequiresConsistentState;
import com.raldaro.nitro.service.sl.aop.SecureInstance;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Each configuration entity follows the same pattern: create or edit returns a working copy, save
 * persists it, and delete works by object or by id. Only save, delete and set-default calls are
 * transactional.
 */
public interface IPersistenceConfigService extends EntityLookupSupport {
  
  /** This method creates and returns an empty retention policy to be populated and
   *  persisted in the system.
   */
  RetentionPolicy createRetentionPolicy();
  
  /** This method should be called with a retentionPolicyId for a editable policy. An editable
   * copy will be returned to be populated and persisted. An edited policy will still
   * need to be passed to saveRetentionPolicy in order to have effect.
   * @param retentionPolicyId
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  RetentionPolicy editRetentionPolicy(String retentionPolicyId);
  
  /** Once a retention policy has been populated with values, it must be persisted to 
   *  be added to the system.
   * @param mRetentionPolicy
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  RetentionPolicy saveRetentionPolicy(RetentionPolicy mRetentionPolicy);
  
  /** This method should be used to remove a retention policy from the system.
   * @param retentionPolicy
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  void deleteRetentionPolicy(RetentionPolicy retentionPolicy);

  /** This method should be used to remove a retention policy from the system.
   * @param retentionPolicyId
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  void deleteRetentionPolicy(String retentionPolicyId);
  
  /** This method returns a Collection of RetentionPolicy objects that includes all
   * system retention policies.
   */
  Collection<RetentionPolicy> getAllRetentionPolicies();
  
  /** This method returns a collection of RetentionPolicy objects that that includes all
   * system retention policies. The filterDefault flag being set to <code>true</code>
   * indicates that virtual default policies should NOT be included in the returned
   * collection.
   * @param filterDefault
   */
  Collection<RetentionPolicy> getAllRetentionPolicies(boolean filterDefault);
      
  /** This method returns a 'non-lazy' retention policy object to be utilized for 
   * display (the 'non-lazy' state would allow the interrogation of embedded closures
   * outside the context of a session).
   * @param retentionPolicyId
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.READ)
  RetentionPolicy getRetentionPolicy(String retentionPolicyId);
           		
  /** This method returns all persisted retentionPolicy objects that are applicable to
   * the supplied topology type and property.
   * The flag lowestLogicalFqn indicates
   * whether ONLY the most specific instance matching retention policies are to be 
   * returned.
   */
  @RequiresConsistentState
  Collection<RetentionPolicy> findRetentionPolicies(TopologyType topologyType,TopologyProperty topologyProperty, boolean lowestLogicalFqn);

  /** This method returns all persisted retentionPolicy objects that are applicable to
   * the supplied topology object.
   * The flag lowestLogicalFqn indicates
   * whether ONLY the most specific instance matching retention policies are to be 
   * returned.
   */
  @RequiresConsistentState
  Collection<RetentionPolicy> findRetentionPolicies(TopologyObject fqn,boolean lowestLogicalFqn);
  
  
  /** Create reference point.
   */
  public Schema createSchema();  
  
  /** Get Schema at editing state which can be modified
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  public Schema editSchema(java.lang.String id);
  
  /** Save configuration Schema to non-editing state.
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  public Schema saveSchema(Schema schema);
  
  /** Delete configuration Schema
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  public void deleteSchema(Schema schema);
  
  /** Delete configuration Schema
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  public void deleteSchema(java.lang.String id);
  
  /** Get all schemas
   */
  public Collection<Schema> getAllSchemas();
 
  /** Get Schema with specified name.
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.READ)
  public Schema getSchema(java.lang.String name);
  
  
  /** Create reference point.
   */
  public Table createTable();
  
  /** Create reference point.
   */
  public Column createColumn();
    
  /** Create reference point.
   */
  public Lifecycle createLifecycle();
  
  /** Create reference point.
   */
  public LifecyclePeriod createLifecyclePeriod();
  
  /** Get Lifecycle at editing state which can be modified
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  public Lifecycle editLifecycle(java.lang.String id);
  
  /** Save configuration Lifecycle to non-editing state.
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  public Lifecycle saveLifecycle(Lifecycle lifecycle);
  
  /** Delete configuration Lifecycle using object
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  public void deleteLifecycle(Lifecycle lifecycle);
  
  /** Delete configuration Lifecycle using id
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  public void deleteLifecycle(java.lang.String id);
  
  /** Get all lifecycles
   */
  public Collection<Lifecycle> getAllLifecycles();
 
  /** Get Lifecycle with specified name.
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.READ)
  public Lifecycle getLifecycle(java.lang.String name);
  
  /** Get the lifecycle with the version set to getLatest
   * @param lifecycleId Id of Lifecycle to return
   * @return Lifecycle at latest version
   * @throws LifecycleNotFoundException id does not exist
   */
  public Lifecycle getLifecycleVersion(String lifecycleId) throws LifecycleNotFoundException;
  
  /**
   * Get Lifecycle at specified versionTime
   * @param lifecycleId Id of lifecycle to return
   * @param versionTime If version time is null the service will return the latest version
   * @return lifecycle at specified versionTime
   */
  public Lifecycle getLifecycle(String lifecycleId, Date versionTime)
  throws LifecycleNotFoundException;
 
  /**
   * Get all changes to Lifecycle during specified version time range
   * @param lifecycleId Id of Lifecycle
   * @param startTime If supplied will determine the start of the time range
   * @param endTime If supplied will determine the end of the time range
   * @return Returns the bi-temporal lifecycle objects from the oldest previous version before startTime to the latest version before endTime inclusive.
   */
  public List<Lifecycle> getVersionChanges(String lifecycleId, Date startTime, Date endTime);


  
  /*
   * Observatory services
   */
    
  /** Return the fully read ObservationLifecycle with id
   * @param id
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.READ)
  ObservationLifecycle getObservationLifecycle(java.lang.String id);

  /** Return a cloned instance of the ObservationLifecycle for editing.
   * @param id
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  public ObservationLifecycle editObservationLifecycle(java.lang.String id);

  /** Save the new or edited ObservationLifecycle
   * @param observationLifecycle
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  public ObservationLifecycle saveObservationLifecycle(ObservationLifecycle observationLifecycle);
  
  /** Create reference point
   */
  public ObservationLifecycle createObservationLifecycle();

  /** Return all the core provided ObservationLifecycle instances
   */
  public Collection<ObservationLifecycle> getCoreObservationLifecycles();

  /** Return the current default lifecycle.
   */
  ObservationLifecycle getDefaultLifecycle();

  /** Set a new default lifecycle.
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  void setDefaultLifecycle(ObservationLifecycle lifecycle);
  
  /** Create reference point.
   */
  public GroupingPolicy createGroupingPolicy();
  
  /** Get GroupingPolicy at editing state which can be modified
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  public GroupingPolicy editGroupingPolicy(java.lang.String id);
  
  /** Save configuration GroupingPolicy to non-editing state.
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  public GroupingPolicy saveGroupingPolicy(GroupingPolicy grouping);
  
  /** Delete configuration GroupingPolicy
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  public void deleteGroupingPolicy(GroupingPolicy grouping);
  
  /** Delete configuration GroupingPolicy
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.WRITE)
  @Transactional
  public void deleteGroupingPolicy(java.lang.String id);
  
  /** Get all GroupingPolicies.
   */
  public Collection<GroupingPolicy> getAllGroupingPolicies();
  
  /** Get GroupingPolicy with specified name.
   */
  @SecureInstance(access=SecureInstance.ACCESS_TYPE.READ)
  public GroupingPolicy getGroupingPolicy(java.lang.String name);
    
  /**
   * Unlike the other creators, this one carries no comment and no annotations, and it has no
   * matching save or delete here.
   */
  public ColumnMapping createColumnMapping();

}
