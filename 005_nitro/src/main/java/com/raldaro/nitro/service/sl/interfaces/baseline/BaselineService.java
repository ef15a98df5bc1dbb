package com.raldaro.nitro.service.sl.interfaces.baseline;

import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservationTypeKey;

import java.util.Collection;

/**
 * Finds baselines and configs for observations and manages the lifecycle of baseline policies.
 */
public interface BaselineService {

	/**
	 * Returns collection of baselines for the specified observation key. If the
	 * collection contains more than one baseline then there are more then one policy
	 * defined for the same observation type. Returns an empty collection if
	 * there are no matching baselines. An empty collection can occur in the case
	 * where no policies or no baseline-enabled governors were available. Thus, a caller
	 * of this method will always get a collection back for a valid observation
	 * type.
	 * 
	 * @param observationKey for an observation type.
	 * @return collection of baseline instances available for the observation type, or <code>null</code> if 'observationKey' is not a valid observation identifier
	 */
	Collection<Baseline> findBaselines(ObservationKey observationKey);
	
	/**
	 *  Returns default baseline instance for the specified observation key. Returns <code>null</code> if
	 * there is no such baseline.   An exception could be thrown if more than one baseline is found. 
	 * 
	 * @param observationKey for an observation type.
	 * @return baseline instance for the observation type, or <code>null</code> if 'observationKey' is not a valid observation identifier
	 */
	Baseline findDefaultBaseline(ObservationKey observationKey);

	/**
	 * Baseline configs available for one observation type.
	 */
	Collection<BaselineConfig> findBaselineConfigs(ObservationTypeKey observationTypeKey);
	
	/**
	 * Returns BaselineConfig object associated with the specified configName.
	 *  Method is guaranteed not to return <code>null</code>.
	 * @param configName
	 * @return baseline config
	 */
	BaselineConfig findBaselineConfig(String configName);

	/*
	 * create a policy to be saved
	 */
	BaselinePolicy createPolicy();

	/**
	 * Returns the saved policy; callers should use it in place of the argument.
	 */
	BaselinePolicy savePolicy(BaselinePolicy policy);

	/**
	 * Looks up a policy by its id.
	 */
	BaselinePolicy getPolicyById(String policyId);

	/**
	 * Removes the policy with this id and returns it.
	 */
	BaselinePolicy deletePolicy(String policyId);

	/**
	 * All known policies; the wildcard type means callers can only read elements from the
	 * collection.
	 */
	Collection<? extends BaselinePolicy> getAllPolicies();
}
