package com.raldaro.nitro.service.query.parser.walker.inmemory;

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
}
