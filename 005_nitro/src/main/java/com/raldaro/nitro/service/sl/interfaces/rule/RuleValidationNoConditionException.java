/*
 * Marks a rule rejected by validation for having no conditions. Catching it before
 * RuleValidationException separates this case from the other validation failures that
 * Rule.validate and RuleService.saveRule declare.
 */
package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Validation exception to capture rule validation when rule has no conditions.
 *
 */
public class RuleValidationNoConditionException extends RuleValidationException
{
	private static final long serialVersionUID = 4493467707444457592L;

	public RuleValidationNoConditionException() {
		super();
	}

	public RuleValidationNoConditionException(String message) {
		super(message);
	}

	public RuleValidationNoConditionException(String message, Throwable cause) {
		super(message, cause);
	}

	public RuleValidationNoConditionException(Throwable cause) {
		super(cause);
	}
}
