/*
 * Marks a rule rejected by validation because its name is empty. This lets callers of
 * Rule.validate or RuleService.saveRule, which declare RuleValidationException, handle this case
 * on its own.
 */
package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Validation exception to capture rule validation when name is empty.
 *
 */
public class RuleValidationNameEmptyException extends RuleValidationException
{
	private static final long serialVersionUID = 3246418742662468434L;

	public RuleValidationNameEmptyException() {
		super();
	}

	public RuleValidationNameEmptyException(String message) {
		super(message);
	}

	public RuleValidationNameEmptyException(String message, Throwable cause) {
		super(message, cause);
	}

	public RuleValidationNameEmptyException(Throwable cause) {
		super(cause);
	}

}
