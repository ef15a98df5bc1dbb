package com.raldaro.nitro.service.rule;

/**
 * Base of the rule service failures, such as a rule name that is already taken or a rule that
 * does not exist.
 */
public class RuleException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RuleException()
	{
		super();
	}

	public RuleException(String message)
	{
		super(message);
	}
}
