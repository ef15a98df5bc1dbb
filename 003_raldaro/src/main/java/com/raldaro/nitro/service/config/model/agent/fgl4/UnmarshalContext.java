/*
 * Keeps per-thread unmarshalling state in ThreadLocals: a primary flag, the current Structure, an
 * agent type and an adapter name. ValueMarshaller.unmarshal reads getStructure to look up fields
 * by name, so setStructure must be called on the same thread before values are parsed.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import java.util.Locale;

public class UnmarshalContext
{
    /**
     * Starts as FALSE on each thread, so isPrimary can unbox without an earlier set.
     */
    private static ThreadLocal<Boolean> sIsPrimary = new ThreadLocal<Boolean>()
    {
        protected synchronized Boolean initialValue()
        {
            return Boolean.FALSE;
        }
    };
    private static ThreadLocal<Structure> sStructure = new ThreadLocal<Structure>();
    private static ThreadLocal<String> sAgentType = new ThreadLocal<String>();
    private static ThreadLocal<String> sAdapter = new ThreadLocal<String>();

    public static void setIsPrimary(String context)
    {
        if (context == null)
        {
            sIsPrimary.set(false);
        }
        else
        {
            // Surrounding spaces and case are ignored: " Primary " gives true, "secondary" gives
            // false. Locale.ENGLISH keeps the lowercasing independent of the default locale.
            sIsPrimary.set(context.trim().toLowerCase(Locale.ENGLISH).equals("primary"));
        }
    }

    public static void setStructure(Structure structure)
    {
        sStructure.set(structure);
    }

    public static Structure getStructure()
    {
        return sStructure.get();
    }

    public static boolean isPrimary()
    {
        return sIsPrimary.get();
    }

    public static void gc()
    {
        // Clears only the structure; the primary flag, agent type and adapter remain set on this
        // thread.
        sStructure.set(null);
    }

    public static void setAgentType(String agentType)
    {
        sAgentType.set(agentType);
    }

    public static String getAgentType()
    {
        return sAgentType.get();
    }

	public static String getAdapter()
	{
		return sAdapter.get();
	}

	public static void setAdapter(String adapter)
	{
		sAdapter.set(adapter);
	}
}
