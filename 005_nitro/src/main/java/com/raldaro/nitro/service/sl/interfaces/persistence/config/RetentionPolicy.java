package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * A Retention Policy identifies an Observation LifeCycle for a specific type of Topology Object or Observed data, and optionally for a specific name, and is used to determine how long
 * data should be retained for. 
 */
public interface RetentionPolicy extends PersistencePolicy {

	/**
	 * The Topology Object or Observed Data type that the policy applies to
	 * @return
	 */
	String getTopologyType();

	/**
	 * Paired with getTopologyType; a policy matches by this type, and optionally also by object
	 * and observation property.
	 */
	void setTopologyType( String topologyType );
	
	
	/**
	 * An optional specific topology object or observation to restrict this to.
	 * 
	 * If not set, the policy will be applied to all topology objects or observations of this type. (unless a more specific policy is applied).
	 * 
	 * @return
	 */
	String getTopologyObject();

	/**
	 * Null leaves the policy applying to every object of the type, unless a more specific policy
	 * exists.
	 */
	void setTopologyObject( String topologyId );
	
	/**
	 * The general or native names that this policy should apply to.
	 * 
	 * If null, this policy will apply to all observations of an observation type, (or for Topology Objects, to all objects of that type.
	 * 
	 * If both a Topology Object Policy and this are null, this policy will be used by default.	 
	 * @return
	 */
	String getObservationProperty();
	
	/**
	 * Null widens the policy to all observations of the type.
	 */
	void setObservationProperty( String nativeName );
	
	/**
	 *  The Length of time this information should be cached of the policy applies to any 'get x of type y' queries, and should be overwritten on any subsequent queries for this type of data
	 * @return
	 */
	long getCacheDuration();
	
	/**
	 * The unit of the duration is not fixed by this interface.
	 */
	void setCacheDuration( long duration );
	
	
	/**
	 * Unlike the other members, this flag has no documented meaning here.
	 */
	boolean isTransientPolicy();
	
	void setTransientPolicy( boolean tranisentFlag );

	
}
