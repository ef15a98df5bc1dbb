/*
 * Marks a rule rejected by validation because its scoping query, the value set through
 * Rule.setScopingQuery, is empty. It narrows the RuleValidationException that Rule.validate and
 * RuleService.saveRule declare.
 */
package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Validation exception to capture rule validation when scoping query empty.
 *
 */
public class RuleValidationScopingQueryEmptyException extends RuleValidationException
{
	private static final long serialVersionUID = 6414125292418936202L;

	public RuleValidationScopingQueryEmptyException() {
		super();
	}

	public RuleValidationScopingQueryEmptyException(String message) {
		super(message);
	}

	public RuleValidationScopingQueryEmptyException(String message,
			Throwable cause) {
		super(message, cause);
	}

	public RuleValidationScopingQueryEmptyException(Throwable cause) {
		super(cause);
	}
}
