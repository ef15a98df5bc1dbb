package com.raldaro.nitro.service.rule;

/**
 * Thrown when no rule has the given id, name or version.
 */
public class RuleNotFoundException extends RuleException
{
	private static final long serialVersionUID = 1L;

	public RuleNotFoundException()
	{
		super();
	}

	public RuleNotFoundException(String message)
	{
		super(message);
	}
}
