package com.raldaro.nitro.upgrade.policy.script;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;

/**
 * The LegacyScriptMetaInformation class contains the result of decoding the persisted script meta information.
 * <p/>
 * This object is a convenience object for handling script data.
 */
public class LegacyScriptMetaInformation
{

	private String mScriptName;
	private List<LegacyScriptParameter> mParameters;
	private List<LegacyScriptExampleUsage> mExampleUsages;
	private List<String> mAttributes;
	private String mDescription;
	private String mReturnDescription;
	private Map<String, String> mUnidentifiedMetaInformation;
	private String mCartridgeName;


	public LegacyScriptMetaInformation(String scriptName, List<LegacyScriptParameter> parameters,
	                             List<LegacyScriptExampleUsage> exampleUsages, List<String> attributes,
	                             String description, String returnDescription,
	                             Map<String, String> unidentifiedMetaInformation, String cartridgeName)
	{
		this.mScriptName = scriptName;
		this.mParameters = parameters;
		this.mExampleUsages = exampleUsages;
		this.mAttributes = attributes;
		this.mDescription = description;
		this.mReturnDescription = returnDescription;
		this.mUnidentifiedMetaInformation = unidentifiedMetaInformation;
		this.mCartridgeName = cartridgeName;
	}


	/**
	 * Returns the name of the script.
	 *
	 * @return String containing the name of the script.
	 */
	public String getScriptName()
	{
		return mScriptName;
	}

	/**
	 * Returns the cartridge name to which this script belongs.
	 *
	 * @return String containing the cartridge name.
	 */
	public String getCartridgeName()
	{
		return mCartridgeName;
	}

	/**
	 * Returns the parameters defined within the script meta information.
	 *
	 * @return List of parameters defined within the script.
	 */
	public List<LegacyScriptParameter> getParameters()
	{
		return mParameters;
	}

	/**
	 * Returns the example usages defined in the script meta information.
	 *
	 * @return List of example usages defined within the script meta information.
	 */
	public List<LegacyScriptExampleUsage> getExampleUsages()
	{
		return mExampleUsages;
	}

	/**
	 * Returns the attributes defined within the meta information describing the script.
	 *
	 * @return List of the attributes defined for the given script.
	 */
	public List<String> getAttributes()
	{
		return mAttributes;
	}

	/**
	 * Returns unidentified meta information.
	 *
	 * @return unidentified meta information.
	 */
	Map<String, String> getUnidentifiedMetaInformation()
	{
		return mUnidentifiedMetaInformation;
	}

	/**
	 * Returns the description of the script defined within the meta information for the given script.
	 *
	 * @return String containing the description defined within the meta information for the given script.
	 */
	public String getScriptDescription()
	{
		return mDescription;
	}

	/**
	 * Returns the return description of the script defined for it.
	 *
	 * @return String containing the return element value.
	 */
	public String getReturnDescription()
	{
		return mReturnDescription;
	}

	/**
	 * Returns the return type of the script defined for it.
	 *
	 * @return String containing the "return_type" entry of the unidentified meta information.
	 */
	public String getReturnType()
	{
       // This reads a leftover key that no decoding step consumed.
       return getUnidentifiedMetaInformation().get("return_type");
	}

	/**
	 * Script level attributes come first with no value, followed by every unidentified entry as a
	 * name and value pair.
	 */
	public List<LegacyScriptParameterAttribute> getAllAttributes()
	{
		List<LegacyScriptParameterAttribute> result = new ArrayList<LegacyScriptParameterAttribute>(4);
		for (String attr : mAttributes)
		{
			result.add(new LegacyScriptParameterAttribute(attr, null));
		}

		// Set all the unidentified meta information arguments...
		for (Map.Entry<String, String> attr : mUnidentifiedMetaInformation.entrySet())
		{
			result.add(new LegacyScriptParameterAttribute(attr.getKey(), attr.getValue()));
		}
		return result;
	}

	public final void JiBX_SaveScript_v1030_marshal_1_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);

		JiBX_MungeAdapter.JiBX_SaveScript_v1030_marshal_1_6(mParameters, ctx);

		ctx.startTagAttributes(0, "return");
		// The type attribute has to be added before closeStartContent, because after that no more
		// attributes can be written to the "return" tag.
		if (getReturnType() != null)
		{
      ctx.attribute(0, "type", getReturnType());
		}
    ctx.closeStartContent();
		// The decoder gives "" rather than null, so the description element is normally written
		// even when it is empty.
		if (getReturnDescription() != null)
		{
			String returnDescription = getReturnDescription();

			ctx.startTag(0, "description");
			JiBX_MungeAdapter.JiBX_SaveScript_v1030_marshal_1_7(returnDescription, ctx);
			ctx.endTag(0, "description");
		}
		ctx.endTag(0, "return");


        ctx.popObject();
	}

	public final void JiBX_SaveScript_v1030_marshal_1_1(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);

		// The description is written before the example usages, so the order of elements in the
		// output stays fixed.
		if (getScriptDescription() != null)
		{
      	 		String scriptDescription = getScriptDescription();

			ctx.startTag(0, "description");
			JiBX_MungeAdapter.JiBX_SaveScript_v1030_marshal_1_7(scriptDescription, ctx);
			ctx.endTag(0, "description");
		}

		JiBX_MungeAdapter.JiBX_SaveScript_v1030_marshal_1_8(mExampleUsages,ctx);
		ctx.popObject();
	}


	public final void JiBX_SaveScript_v1030_marshal_1_2(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		JiBX_MungeAdapter.JiBX_SaveScript_v1030_marshal_1_9(getAllAttributes(), ctx);
		ctx.popObject();
	}

}
