/*
 * Describes one script parameter decoded from "argN_..." info map keys: its position, its type
 * description, an attribute list such as OPTIONAL or METRIC, and free-form attributes like name
 * and type. JiBX marshalling uses it in two passes. One pass writes the XML attributes of the
 * parameter element, and the other writes its child content.
 */
package com.raldaro.nitro.upgrade.policy.script;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;

/**
 * This class is used to describe a specific usage parameter within the Script.
 */
public class LegacyScriptParameter
{
	/**
	 * 1-based position taken from the number in the key, e.g. 3 for "arg3_description".
	 */
	private int mPosition;
	private String mTypeDescription;
	private List<String> mAttributes;
	private Map<String, String> mFreeFormAttributes;

	public LegacyScriptParameter(int position, String typeDescription, List<String> attributes,
	                       Map<String, String> freeFormAttributes)
	{
		this.mPosition = position;
		this.mTypeDescription = typeDescription;
		this.mAttributes = attributes;
		
		// Chomp down the leading underbar that delimits the attribute name from the parameter position.

		this.mFreeFormAttributes = new LinkedHashMap<String, String>(4);
		// Keys arrive with their separator, e.g. "_name" from "arg1_name", and are stored as
		// "name". If both "_name" and "name" arrive, the later entry in iteration order overwrites
		// the earlier one.
		for(Map.Entry<String, String> entry : freeFormAttributes.entrySet())
		{
			String key = entry.getKey();
			if (key.startsWith("_"))
			{
				key = key.substring(1);
			}
			this.mFreeFormAttributes.put(key, entry.getValue());
		}
	}

	public boolean isOptional()
	{
		// Reads index 0 of the shared list, the "OPTIONAL" marker; the match is exact and
		// case-sensitive.
		return mAttributes.contains(LegacyPersistableScriptMetaInformation.sParameterAttributes.get(
				LegacyPersistableScriptMetaInformation.sParameterOptionalIndex
		));
	}

	public boolean isMetric()
	{
		// Index 0 + 1 = 1 in the shared list selects "METRIC".
		return mAttributes.contains(
				LegacyPersistableScriptMetaInformation.sParameterAttributes.toArray()[
						LegacyPersistableScriptMetaInformation.sParameterOptionalIndex+1
				]
		);
	}

	public int getPosition()
	{
		return mPosition;
	}

	public String getTypeDescription()
	{
		return mTypeDescription;
	}

	/**
	 * Returns the meta information attributes of this parameter.
	 *
	 * @return List of the attributes declared for this given script parameter.
	 */
	public List<String> getAttributes()
	{
		return mAttributes;
	}

	/**
	 * Returns the free form attributes defined for the parameter.
	 *
	 * @return the free form attributes defined for the parameter.
	 */
	public Map<String, String> getFreeFormAttributes()
	{
		// Returns a read-only view, so callers cannot change the stored attributes through it.
		return Collections.unmodifiableMap(mFreeFormAttributes);
	}

    public String getName()
    {
       return getFreeFormAttributes().get("name");
    }

    public String getType()
    {
      return getFreeFormAttributes().get("type");
    }

    public List<LegacyScriptParameterAttribute> getAllAttributes()
    {
      List<LegacyScriptParameterAttribute> result = new ArrayList<LegacyScriptParameterAttribute>(4);
      // Only the free-form map becomes name/value pairs, in insertion order; the OPTIONAL/METRIC
      // list is not included here.
      for (Map.Entry<String, String> attr : mFreeFormAttributes.entrySet())
      {
        result.add(new LegacyScriptParameterAttribute(attr.getKey(), attr.getValue()));
      }

      return result;
    }

    public final void JiBX_SaveScript_v1030_marshalAttr_1_0(MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);

        MarshallingContext context = ctx;
        // Each XML attribute is written only when present. Optional and metric are written only
        // when true, as "true", so a missing attribute means false.
        if (getName() != null)
        {
            context = context.attribute(0, "name", getName());
        }

        if (getType() != null)
        {
            context = context.attribute(0, "type", getType());
        }

       boolean optional = isOptional();
        if (optional)
        {
            context = context.attribute(0, "optional", Utility.serializeBoolean(optional));
        }

        boolean metric = isMetric();
        if (metric)
        {
            context.attribute(0, "metric", Utility.serializeBoolean(metric));
        }
      ctx.popObject();
    }

    public final void JiBX_SaveScript_v1030_marshal_1_0(MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);

        // The description element is always written, and it is empty when the type description is
        // null.
        ctx.startTag(0, "description");
        if (getTypeDescription() != null)
        {
            try { ctx.writeCData(getTypeDescription()); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
        }
        ctx.endTag(0, "description");


        // marshal the attributes
        JiBX_MungeAdapter.JiBX_SaveScript_v1030_marshal_1_5(getAllAttributes(), ctx);
        ctx.popObject();
    }

}
