package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Column;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.GroupingPolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.IPersistenceConfigService;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Table;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Under JMX standard MBean naming, a getter/setter pair such as get/setLongTermRollupThreshold is
 * one read-write attribute; the other methods are operations. This interface also carries every
 * method of DeploymentSupport and IPersistenceConfigService.
 */
public interface PersistenceConfigServiceMBean extends DeploymentSupport, IPersistenceConfigService, AbstractNitrogenServiceMBean
{	
	/**
	 * Get the long term rollup threshold
	 *  @return the long term rollup threshold
	 */
	public long getLongTermRollupThreshold();
	
	/**
	 * Set the long term rollup threshold
	 * @param threshold the value which will be assigned to the internal threshold
	 */
	public void setLongTermRollupThreshold(long threshold);

	/**
	 * Create a new schema
	 * @return the newly created schema
	 */
	public Schema createSchema();
	
	/**
	 * Create a new table
	 * @return the newly created table
	 */
	public Table createTable();
	
	/**
	 * Create a new column
	 * @return the newly created column
	 */
	public Column createColumn();
	
	/**
	 * Create a new lifecycle policy
	 * @return the newly created policy
	 */
	public Lifecycle createLifecycle();

	/**
	 * Create a new lifecycle period
	 * @return the newly created period
	 */
	public LifecyclePeriod createLifecyclePeriod();
		
	/**
	 * Create a new retentionPolicy
	 * @return the newly created policy
	 */
	public RetentionPolicy createRetentionPolicy();
	
	/**
	 * Create a new groupingPolicy
	 * @return the newly created policy
	 */
	public GroupingPolicy createGroupingPolicy();
	
	/**
	 * Create a new column mapping
	 * @return the newly created mapping
	 */
	public ColumnMapping createColumnMapping();
	
	/**
	 * edit looks a schema up by ID. save and import take a Schema and return one, and the
	 * interface does not promise that it is the same instance.
	 */
	public Schema editSchema(String id);
	public Schema saveSchema(Schema schema);
	public Schema importSchema(Schema schema);
	
	
	/**
	 * Delete a schema from the cache and storage
	 * @param schema the schema to delete
	 */
	public void deleteSchema(Schema schema);


	/**
	 * Get all schemas stored in the cache
	 * @return the collection of schemas
	 */
	public Collection<Schema> getAllSchemas();

	public Schema getSchema(String id);
	public Schema getSchemaByName(String name);
	public String getSchemaIdByName(String name);
	
	
	/**
	 * Same edit/save/import shape as for schemas: lookup by ID, or a policy object in and a policy
	 * object out.
	 */
	public Lifecycle editLifecycle(String id);
	public Lifecycle saveLifecycle(Lifecycle policy);
	public Lifecycle importLifecycle(Lifecycle policy);
	
	
	/**
	 * Delete a policy from the storage
	 * @param policy the policy to delete
	 */
	public void deleteLifecycle(Lifecycle policy);
	
	/**
	 * Get all policies stored in the cache
	 * @return the collection of policies
	 */
	public Collection<Lifecycle> getAllLifecycles();
	
	/**
	 * Get the current version of a lifecycle policy by ID 
	 * @param id
	 * @return the lifecycle policy
	 */
	public Lifecycle getLifecycle(String id);
	
	/**
	 * Get a specific version of a lifecycle policy by ID and effective date
	 * @param id
	 * @param effectiveDate
	 * @return the lifecycle policy
	 */
	public Lifecycle getLifecycle(String id, Date effectiveDate);
	
	/**
	 * Get all versions of a lifecycle policy by ID 
	 * @param id
	 * @return the version chain
	 */
	public Lifecycle getLifecycleVersion(String id);
	
	/**
	 * Get all versions of a lifecycle policy by ID between 2 dates
	 * @param id
	 * @param start
	 * @param finish
	 * @return the change chain (list)
	 */
	public List<Lifecycle> getVersionChanges(String id, Date start, Date finish);
	
	/**
	 * Get a lifecycle policy by name 
	 * @param name
	 * @return the lifecycle policy
	 */
	public Lifecycle getLifecycleByName(String name);

	/**
	 * Get a lifecycle policy ID by policy name, without loading the whole policy.
	 * @param name
	 * @return the lifecycle policy's id, or <code>null</code> if there is no policy with this name
	 */
	public String getLifecycleIdByName(String name);

	
	/**
	 * Same edit/save/import shape as for schemas and lifecycles.
	 */
	public RetentionPolicy editRetentionPolicy(String id);
	public RetentionPolicy saveRetentionPolicy(RetentionPolicy policy);
	public RetentionPolicy importRetentionPolicy(RetentionPolicy policy);
		
	/**
	 * Delete a retention policy from the cache and storage
	 * @param policy the policy to delete
	 */
	public void deleteRetentionPolicy(RetentionPolicy policy);
	
	/**
	 * Get all Policies stored in the cache
	 * @return the collection of policies
	 */
	public Collection<RetentionPolicy> getAllRetentionPolicies();

	/**
	 * Overloads the no-argument version. Under JMX, operations that share a name are told apart by
	 * their parameter signature, so a change here changes what management clients must call.
	 */
	public Collection<RetentionPolicy> getAllRetentionPolicies(boolean isTransient);
	
	/**
	 * Get a retention policy by ID
	 * @param id
	 * @return the retention policy
	 */
	public RetentionPolicy getRetentionPolicy(String id);
	public RetentionPolicy getRetentionPolicyByName(String name);

	/**
	 * Get a retention policy ID by policy name, without loading the whole policy.
	 * @param name
	 * @return the retention policy's id, or <code>null</code> if there is no policy with this name
	 */
	public String getRetentionPolicyIdByName(String name);
	
	/**
	 * Find the retention policies for the topology type that are responsible for the given property
	 * @param type
	 * @param property 
	 * @param includeTransient whether transient policies are included
	 * @return the matching retention policies
	 */
	public Collection<RetentionPolicy> findRetentionPolicies(TopologyType type, TopologyProperty property, boolean includeTransient);
	/**
	 * Find the retention policies that have a matching topology type and/or topology object
	 * @param object the topology object (object and type must be set)
	 * @param includeTransient whether transient policies are included
	 * @return the matching retention policies
	 */
	public Collection<RetentionPolicy> findRetentionPolicies(TopologyObject object, boolean includeTransient);


	/**
	 * Same edit/save/import shape as for the other config types.
	 */
	public GroupingPolicy editGroupingPolicy(String id);
	public GroupingPolicy saveGroupingPolicy(GroupingPolicy policy);
	public GroupingPolicy importGroupingPolicy(GroupingPolicy policy);
	
	/**
	 * Delete a grouping policy from the cache and storage
	 * @param policy the policy to delete
	 */
	public void deleteGroupingPolicy(GroupingPolicy policy);
	
	/**
	 * Get all Policies stored in the cache
	 * @return the collection of persistence policies
	 */
	public Collection<GroupingPolicy> getAllGroupingPolicies();
	
	/**
	 * Get a grouping policy by ID
	 * @param id
	 * @return the grouping policy
	 */
	public GroupingPolicy getGroupingPolicy(String id);
	public GroupingPolicy getGroupingPolicyByName(String name);

	/**
	 * Get a grouping policy ID by policy name, without loading the whole policy.
	 * @param name
	 * @return the grouping policy's id, or <code>null</code> if there is no policy with this name
	 */
	public String getGroupingPolicyIdByName(String name);
	

	/**
	 * Declared without a modifier, these are still public, as all interface methods are. Because
	 * object is typed Object, any value compiles here. Failures surface as the checked
	 * DeploymentSupportException, which every caller must catch or declare.
	 */
	void deployObject(Object object, String name, String userId, String newName) throws DeploymentSupportException;
	/**
	 * Only the undeploy variant takes the isMaintenance flag.
	 */
	void undeployObject(Object object, String name, String userId, String newName, boolean isMaintenance)
			throws DeploymentSupportException;
	void undeployObjectClean(Object object, String name, String userId, String ancestor)
			throws DeploymentSupportException;
	void importObject(Object object, String userId) throws DeploymentSupportException;

	
}
