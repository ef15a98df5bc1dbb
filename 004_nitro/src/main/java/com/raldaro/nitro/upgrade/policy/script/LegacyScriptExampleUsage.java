/*
 * Holds one example of a script, its usage text and description at a 1-based position, and writes
 * both into XML as a "usage" element followed by a "description" element.
 */
package com.raldaro.nitro.upgrade.policy.script;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;

/**
 * LegacyScriptExampleUsage is the class used to describe a single script example usage.
 */
public class LegacyScriptExampleUsage
{
	/**
	 * Position comes from the number in the "exampleN_" keys, e.g. 2 for "example2_usage";
	 * positions with no keys produce no example, so the numbering can have gaps.
	 */
	private int mPosition;
	private String mExample;
	private String mDescription;

	public LegacyScriptExampleUsage(int position, String example, String description)
	{
		this.mPosition = position;
		this.mExample = example;
		this.mDescription = description;
	}

	public int getPosition()
	{
		return mPosition;
	}

	public String getExample()
	{
		return mExample;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public final void JiBX_SaveScript_v1030_marshal_1_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		MarshallingContext context = ctx;

		// Both elements are always written, and a null field leaves its element empty instead of
		// omitting it.
		ctx.startTag(0, "usage");
		if (mExample != null)
		{
			try { context = context.writeCData(mExample); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
		}
		ctx.endTag(0, "usage");

		ctx.startTag(0, "description");
		if (mDescription != null)
		{
			try { context.writeCData(mDescription); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
		}
		ctx.endTag(0, "description");
		ctx.popObject();
	}

}
