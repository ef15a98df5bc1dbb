/*
 * Marks a rule that fails validation because its enabled condition is empty. As a
 * RuleValidationException subtype, it can be caught apart from other failures of the type that
 * Rule.validate and RuleService.saveRule declare.
 */
package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Validation exception to capture rule validation when enabled condition empty.
 *
 */
public class RuleValidationEmptyEnabledConditionException extends RuleValidationException
{
	private static final long serialVersionUID = -698129899747720078L;

	public RuleValidationEmptyEnabledConditionException() {
		super();
	}

	public RuleValidationEmptyEnabledConditionException(String message) {
		super(message);
	}

	public RuleValidationEmptyEnabledConditionException(String message,
			Throwable cause) {
		super(message, cause);
	}

	public RuleValidationEmptyEnabledConditionException(Throwable cause) {
		super(cause);
	}
}
