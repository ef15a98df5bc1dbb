package com.raldaro.nitro.service.query.parser.walker.inmemory;

import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Evaluates a topology expression step against an environment.
 */
public interface IMTopEvaluator {
	/**
	 * Performs the evaluation.
	 *
	 * @param env
	 * @return the result
	 */
	public IMTopResult perform(IMEnvironment env);

	/**
	 * @return false only when the step is known to yield at most one object
	 */
	public boolean detectSetResolution(IMEnvironment env);

	/**
	 * @return the topology type of the objects the step yields
	 */
	public TopologyType getResolvedTopologyType(IMEnvironment env);

	/**
	 * @return the topology types whose changes can change the result of the step
	 */
	public Collection<TopologyType> getTouchedTopologyTypes(IMEnvironment env,
			Map<TopologyType, Set<TopologyProperty>> changeSensitiveDynamicProperties);

	/**
	 * @return true when the step depends on the scoping object
	 */
	public boolean detectScope();

	/**
	 * @return true when the step selects topology types by a regular expression
	 */
	public boolean detectTopologyTypeRegex(IMEnvironment env);
}
