/*
 * Holds parsed command-line Argument objects in a map keyed by each argument's own name, so
 * lookups and existence checks go by that name.
 */
package com.raldaro.nitro.service.sl.impl.cmdline;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

public class Arguments implements Serializable
{
	private static final long serialVersionUID = 2710984439215848872L;

	/**
	 * Starts with capacity 4 and grows as more arguments are added.
	 */
	private final HashMap<String, Argument> mArguments = new HashMap<String, Argument>(4);

	public void addArgument(Argument argument)
	{
		// A later argument with the same name replaces the earlier one.
		mArguments.put(argument.getName(), argument);
	}

	public Argument getArgument(String argumentName)
	{
		return mArguments.get(argumentName);
	}

	public Collection<Argument> getArguments()
	{
		// Returns the map's live view, in no set order, not a copy.
		return mArguments.values();
	}

	public boolean argumentExists(String argumentName)
	{
		return mArguments.containsKey(argumentName);
	}
}
