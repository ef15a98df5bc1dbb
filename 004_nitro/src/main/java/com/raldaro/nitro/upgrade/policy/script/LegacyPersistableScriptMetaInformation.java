package com.raldaro.nitro.upgrade.policy.script;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * LegacyPersistableScriptMetaInformation is the class that handles the logic for the meta information of a
 * script by introspecting the list of {@link LegacyScriptProperty} items in the info map.
 * <p/>
 * {@link #getScriptMetaInformation(String)} decodes the {@link LegacyScriptProperty} info map into a
 * {@link LegacyScriptMetaInformation}, and {@link #setScriptDescriptor(LegacyScriptMetaInformation)} encodes a
 * {@link LegacyScriptMetaInformation} back into the info map. The encoding and decoding of the specific meta
 * information section is captured by this class.
 * <p/>
 * The meta information covers:
 * <ul>
 * <li> the script description
 * <li> script parameter descriptors
 * <li> script example usages
 * </ul>
 *
 * @see LegacyScriptProperty
 * @see LegacyScriptMetaInformation
 * @see LegacyScriptParameter
 * @see LegacyScriptExampleUsage
 */
public class LegacyPersistableScriptMetaInformation
		implements Serializable, IUnmarshallable, IMarshallable
{
	/**
	 * Key of the script description; getSimpleStringValue removes it from the working map, so it
	 * never also lands in the unidentified meta information.
	 */
	public static final String sDescription = "script_description";
	public static final String sAttributes = "attributes";
	public static final String sReturnDescription = "return_description";
	/**
	 * Parameter keys are built as "arg" + position + suffix, for example "arg2_description" or
	 * "arg2_attributes".
	 */
	public static final String sScriptParameterNameBase = "arg";
	public static final List<String> sKnownParameterSuffixes = Collections.unmodifiableList(
			Arrays.asList("_description", "_attributes")
	);
	/**
	 * Example keys are built as "example" + position + suffix, for example "example1_usage" and
	 * "example1_description".
	 */
	public static final String sExampleUsageNameBase = "example";
	public static final List<String> sKnownExampleSuffixes = Collections.unmodifiableList(
			Arrays.asList("_usage", "_description")
	);

	/*
	* Parameter Attributes
	*/

	public static final List<String> sParameterAttributes = Collections.unmodifiableList(
			Arrays.asList("OPTIONAL", "METRIC")
	);
	/**
	 * Script attributes are stored as one comma separated value under the "attributes" key.
	 */
	public static final List<String> sScriptAttributes = Collections.unmodifiableList(
			Arrays.asList("INTERNAL", "FILESOURCE")
	);

	/*
	* Index values for MetaInformation Map
	*/

	public static final int sParameterTypeDescriptionIndex = 0;
	/**
	 * Indexes into sKnownParameterSuffixes: 0 picks "_description", 1 picks "_attributes".
	 */
	public static final int sParameterAttributesIndex = 1;
	/**
	 * Indexes into sKnownExampleSuffixes: 0 picks "_usage", 1 picks "_description".
	 */
	public static final int sExampleUsageIndex = 0;
	public static final int sExampleDescriptionIndex = 1;
	/**
	 * Indexes into sScriptAttributes: 0 is "INTERNAL", 1 is "FILESOURCE".
	 */
	public static final int sInternalAttributeIndex = 0;
	public static final int sFileSrcAttributeIndex = 1;
	/**
	 * Index into sParameterAttributes; isMetric adds 1 to it to reach "METRIC", so the order of
	 * that list matters.
	 */
	public static final int sParameterOptionalIndex = 0;

	/*
	 *  InfoMap is an ArrayList of name/value pairs that identify all the meta information properties for the given script.
	 */
	private ArrayList<LegacyScriptProperty> mInfoMap = new ArrayList<LegacyScriptProperty>();

	/*
	 * Name of the cartridge passed on to the legacy script meta information.
	 */
	private String mCartridgeName;

	/**
	 * Builds the script meta information from the entries of the info map.
	 *
	 * @param scriptName String containing the name of the script
	 * @return LegacyScriptMetaInformation decoded from the info map
	 */
	public LegacyScriptMetaInformation getScriptMetaInformation(String scriptName)
	{
		// Working copy that the decoding steps drain; whatever keys are left after them become the
		// unidentified meta information. A later duplicate name overwrites an earlier one.
		Map<String, String> infoMap = new LinkedHashMap<String, String>(4);
		// Only the snapshot is taken under the lock, so decoding works on a private copy.
		synchronized(this)
		{
			for (LegacyScriptProperty entry : mInfoMap)
			{
				infoMap.put(entry.getName(), entry.getValue());
			}
		}

		// Argument order matters: parameters and examples remove their keys before the simple
		// values are read, and the leftover infoMap is passed last as the unidentified entries.
		return new LegacyScriptMetaInformation(
				scriptName,
				getScriptParameters(infoMap),
				getExampleUsages(infoMap),
				parseAttributes(getSimpleStringValue(sAttributes, infoMap)),
				getSimpleStringValue(sDescription, infoMap),
				getSimpleStringValue(sReturnDescription, infoMap),
				infoMap,
				this.mCartridgeName
		);
	}

	public void setCartridgeName(String cartridgeName)
	{
		this.mCartridgeName = cartridgeName;
	}

	/**
	 * Replaces the info map with the entries encoded from the given script meta information.
	 *
	 * @param scriptMetaInformation {@link LegacyScriptMetaInformation}
	 */
	public void setScriptDescriptor(LegacyScriptMetaInformation scriptMetaInformation)
	{
		// The new list is built fully before it is published, so readers never see a half-built
		// info map.
		List<LegacyScriptProperty> infoMap = new LinkedList<LegacyScriptProperty>();

		setScriptParameters(scriptMetaInformation.getParameters(), infoMap);
		setExampleUsages(scriptMetaInformation.getExampleUsages(), infoMap);
		// Empty strings are skipped by setSimpleStringValue, so a script with no attributes writes
		// no "attributes" entry.
		setSimpleStringValue(sAttributes, compileAttributes(scriptMetaInformation.getAttributes()), infoMap);
		setSimpleStringValue(sDescription, scriptMetaInformation.getScriptDescription(), infoMap);
		setSimpleStringValue(sReturnDescription, scriptMetaInformation.getReturnDescription(), infoMap);

		// Set all the unidentified meta information arguments...
		for (Map.Entry<String, String> entry : scriptMetaInformation.getUnidentifiedMetaInformation().entrySet())
		{
			// Unidentified entries are written back unchanged, so keys that were not decoded
			// survive a decode and encode cycle.
			infoMap.add(new LegacyScriptProperty(entry.getKey(), entry.getValue()));
		}

		synchronized(this)
		{
			// The whole list is replaced under the lock; it is never changed in place.
			mInfoMap = new ArrayList<LegacyScriptProperty>(infoMap);
		}
	}

	/**
	 * Replaces the info map with copies of the given properties.
	 *
	 * @param properties List of LegacyScriptProperty elements that describe the script info map entries.
	 */
	public void setInfoMap(List<LegacyScriptProperty> properties)
	{
		synchronized(this)
		{
			// A null list leaves an empty info map rather than null.
			if (properties == null)
			{
				mInfoMap = new ArrayList<LegacyScriptProperty>(0);
			}
			else
			{
				mInfoMap = new ArrayList<LegacyScriptProperty>(properties.size());
				for (LegacyScriptProperty entry : properties)
				{
					// Each property is copied, so later changes to the caller's objects do not
					// reach this info map.
					mInfoMap.add(new LegacyScriptProperty(entry.getName(), entry.getValue()));
				}
			}
		}
	}

	/**
	 * Returns copies of the name/value pair info map properties defined by this meta information.
	 *
	 * @return List of LegacyScriptProperty elements copied from the info map.
	 */
	public List<LegacyScriptProperty> getInfoMap()
	{
		synchronized(this)
		{
			List<LegacyScriptProperty> properties;
			if (mInfoMap == null)
			{
				properties = new ArrayList<LegacyScriptProperty>(0);
			}
			else
			{
				properties = new ArrayList<LegacyScriptProperty>(mInfoMap.size());
				for (LegacyScriptProperty entry : mInfoMap)
				{
					// Copies are returned so callers cannot change the stored properties.
					properties.add(new LegacyScriptProperty(entry.getName(), entry.getValue()));
				}
			}
			return properties;
		}
	}

	// ------------------------------------------------------------------------
	// Serialization helper methods...
	// ------------------------------------------------------------------------

	/**
	 * Populates the info map elements used specifically to describe the script parameters of the associated
	 * script.
	 *
	 * @param parameters Parameter descriptors of the script.
	 * @param infoMap    Info map that receives the information.
	 */
	private void setScriptParameters(List<LegacyScriptParameter> parameters, List<LegacyScriptProperty> infoMap)
	{
		for (LegacyScriptParameter parameter : parameters)
		{
			// For position 3 this gives "arg3", and then keys such as "arg3_description".
			String nameBase = sScriptParameterNameBase + parameter.getPosition();
			setSimpleStringValue(nameBase + sKnownParameterSuffixes.get(0), parameter.getTypeDescription(), infoMap);
			setSimpleStringValue(nameBase + sKnownParameterSuffixes.get(1), compileAttributes(parameter.getAttributes()), infoMap);
			// Set all the free form attributes...
			Map<String, String> freeFormAttributes = parameter.getFreeFormAttributes();
			for (Map.Entry<String, String> attr : freeFormAttributes.entrySet())
			{
				// Free form keys get a "_" prefix here; LegacyScriptParameter strips it again on
				// decode, so "name" is stored as "argN_name".
				setSimpleStringValue(nameBase + "_" + attr.getKey(), attr.getValue(), infoMap);
			}
		}
	}

	/**
	 * Returns the highest position in the given set, or 0 if it holds none above 0.
	 *
	 * @param intSet positions to examine
	 * @return int
	 */
	private int getMaxPosition(Set<Integer> intSet)
	{
		// Starting at 0 means an empty set or only negative positions give 0, which produces no
		// parameters.
		int maxInt = 0;
		for (Integer i : intSet)
		{
			if (i > maxInt) maxInt = i;
		}
		return maxInt;
	}

	/**
	 * This method will retrieve how many parameters are defined for the given script.  It will
	 * also convert the info map entries, which describe them, into a List of LegacyScriptParameter
	 * objects.
	 *
	 * @param infoMap Info map containing the script parameter definitions.
	 * @return List of the script parameters defined within the script.
	 */
	private List<LegacyScriptParameter> getScriptParameters(Map<String, String> infoMap)
	{
		List<String> consumedKeys = new LinkedList<String>();
		Map<Integer, Map<String, String>> pos2scriptParams =
				gatherExtensibleVariables(sScriptParameterNameBase, infoMap, consumedKeys);
		// One more than the largest position, so the loop below reaches the largest position
		// itself; position 0 is skipped.
		int maxPosition = getMaxPosition(pos2scriptParams.keySet()) + 1;
		List<LegacyScriptParameter> params = new ArrayList<LegacyScriptParameter>(maxPosition);
		// Positions run from 1 with no gaps: if only "arg3_..." exists, parameters 1 and 2 are
		// still created with an empty description and no attributes.
		for (int i = 1; i < maxPosition; i++)
		{
			String typeDescription = null;
			List<String> attributes = null;
			Map<String, String> scriptParam = pos2scriptParams.get(i);
			if (scriptParam != null)
			{
				// Known suffixes are removed, so only the free form suffixes stay in scriptParam.
				typeDescription = scriptParam.remove(sKnownParameterSuffixes.get(0));
				String attributeStr = scriptParam.remove(sKnownParameterSuffixes.get(1));
				if (attributeStr != null)
				{
					attributes = parseAttributes(attributeStr);
				}
			}
			else scriptParam = new LinkedHashMap<String, String>(4);

			if (typeDescription == null) typeDescription = "";
			if (attributes == null) attributes = new LinkedList<String>();
			params.add(new LegacyScriptParameter(i, typeDescription, attributes, scriptParam));
		}

		// Make sure we remove all the identified properties now converted to the List of LegacyScriptParameter objects
		for (String key : consumedKeys)
		{
			// Consumed keys are removed only after the walk over infoMap's key set, which avoids
			// changing the map while it is being iterated.
			infoMap.remove(key);
		}
		return params;
	}

	/**
	 * This method will retrieve a Map of all the extensible property keys identified with the base name
	 * and arrange them by their respective position as the key and map all the remaining information to the
	 * second key.
	 * Example Key = arg1_description.
	 *
	 * @param nameBase     A base name such as "arg" or "example" that defines the namespace to collect.
	 * @param infoMap      The Map of all info name/value pairs
	 * @param consumedKeys Receives all keys that were consumed
	 * @return Map of Maps converted to LinkedHashMaps, one for each position with key and value pairs that
	 *         describe the remaining suffixes.
	 */
	private Map<Integer, Map<String, String>> gatherExtensibleVariables(String nameBase, Map<String, String> infoMap,
	                                                                    List<String> consumedKeys)
	{
		Map<Integer, Map<String, String>> variables = new LinkedHashMap<Integer, Map<String, String>>(4);
		for (String key : infoMap.keySet())
		{
			if (key.startsWith(nameBase))
			{
				// The first underscore splits position from suffix: "arg12_description" gives "12"
				// and "_description". The suffix keeps its leading "_".
				int underscoreIndex = key.indexOf('_');
				if (underscoreIndex == -1) continue;// No suffix, so ignore the key.

				String nameSuffix = key.substring(underscoreIndex);

				// For a key such as "argument_x" the text "ument" is not a number, so the key is
				// skipped and left unconsumed.
				String num = key.substring(nameBase.length(), underscoreIndex);
				Integer position;
				try
				{
					// Signs are accepted, so "arg-1_x" parses to -1; that position is consumed but
					// never reached by the position loop.
					position = new Integer(num);
				}
				catch (NumberFormatException nfe)
				{
					ignore(nfe);
					continue;
				}

				consumedKeys.add(key);
				Map<String, String> complexVariable = variables.get(position);
				if (complexVariable == null)
				{
					complexVariable = new LinkedHashMap<String, String>(4);
					variables.put(position, complexVariable);
				}
				complexVariable.put(nameSuffix, infoMap.get(key));
			}
		}
		return variables;
	}

	/**
	 * Builds a Map that is indexed by position, containing the usage parameter that describes
	 * the position-dependent data.
	 *
	 * @param infoMap      Info map containing the script parameter definitions.
	 * @param nameBase     Name considered for the data attributes.
	 * @param nameSuffixes Suffixes that may follow the position in a key.
	 * @param consumedKeys Receives all keys that were consumed.
	 * @return Map mapping of Maps containing various data variable attributes. The position represents the
	 *         variable's position and the map represents the attributes of the variable.
	 */
	private Map<Integer, Map<String, String>> gatherVariables(Map<String, String> infoMap, String nameBase,
	                                                          List<String> nameSuffixes, List<String> consumedKeys)
	{
		Map<Integer, Map<String, String>> variables = new LinkedHashMap<Integer, Map<String, String>>(4);
		for (String key : infoMap.keySet())
		{
			// Look for a key starting with the name base...
			if (key.startsWith(nameBase))
			{
				// Only the first suffix that matches is tried; a key whose middle is not a number
				// is left unconsumed.
				for (int i = 0; i < nameSuffixes.size(); i++)
				{
					if (key.endsWith(nameSuffixes.get(i)))
					{
						// Get rid of the name suffix...
						String num = key.substring(nameBase.length(), key.length() - nameSuffixes.get(i).length());
						try
						{
							Integer position = new Integer(num);   // This will throw an exception if it fails...
							consumedKeys.add(key);
							Map<String, String> complexVariable = variables.get(position);
							if (complexVariable == null)
							{
								complexVariable = new HashMap<String, String>(4);
								variables.put(position, complexVariable);
							}
							complexVariable.put(nameSuffixes.get(i), infoMap.get(key));
							break; // found mapping break out of loop
						}
						catch (NumberFormatException nfe)
						{
							ignore(nfe);
						}
						break; // The position was not a number...
					}
				}
			}
		}
		return variables;
	}

	private Object ignore(Object obj)
	{
		return obj;
	}

	/**
	 * Adds the named String value into the infoMap map unless the value is empty.
	 *
	 * @param name  identifying property name.
	 * @param value value to be saved.
	 * @param infoMap Info map to receive the information.
	 */
	private void setSimpleStringValue(String name, String value, List<LegacyScriptProperty> infoMap)
	{
		// Empty values are not stored; a null value is stored, since only "" is tested.
		if (!"".equals(value))
		{
			infoMap.add(new LegacyScriptProperty(name, value));
		}
	}

	/**
	 * Returns the named String value from the map of simple string values and removes it from the map.
	 *
	 * @param name look up name.
	 * @param infoMap Info map containing the desired value.
	 * @return String containing the named value, or an empty String if there is none.
	 */
	private String getSimpleStringValue(String name, Map<String, String> infoMap)
	{
		// The key is removed so it does not also appear among the unidentified entries.
		String value = infoMap.remove(name);
		if (value == null) value = "";
		return value;
	}

	/**
	 * Returns a List of the comma delimited string of attributes.
	 *
	 * @param str String with comma separated attributes to be broken into their individual strings.
	 * @return List of String attributes.
	 */
	private List<String> parseAttributes(String str)
	{
		List<String> attributes = new LinkedList<String>();
		// Blank input gives an empty list. Empty tokens between commas are dropped, because
		// StringTokenizer skips them.
		str = str.trim();
		if (str.length() > 0)
		{
			StringTokenizer st = new StringTokenizer(str, ",");
			while (st.hasMoreTokens())
			{
				attributes.add(st.nextToken().trim());
			}
		}
		return attributes;
	}

	/**
	 * Returns a comma delimited list of attributes in the list of attribute Strings.
	 *
	 * @param attributes list of String attributes.
	 * @return String containing the comma delimited list of String attributes.
	 */
	private String compileAttributes(List<String> attributes)
	{
		// For ["OPTIONAL", "METRIC"] this gives "OPTIONAL,METRIC", with no spaces, which
		// parseAttributes reads back.
		StringBuilder sb = new StringBuilder();
		boolean prependComma = false;
		for (String attribute : attributes)
		{
			if (prependComma)
			{
				sb.append(',');
			}
			else
			{
				prependComma = true;
			}
			sb.append(attribute);
		}
		return sb.toString();
	}

	/**
	 * This method will take each script example usage, which describes a possible way to use the script
	 * and map them uniquely to the info map.
	 *
	 * @param examples List of script example usages to convert for the given script into delimited names.
	 * @param infoMap  Info map to receive the information.
	 */
	private void setExampleUsages(List<LegacyScriptExampleUsage> examples, List<LegacyScriptProperty> infoMap)
	{
		for (LegacyScriptExampleUsage example : examples)
		{
			String nameBase = sExampleUsageNameBase + example.getPosition();
			setSimpleStringValue(nameBase + sKnownExampleSuffixes.get(0), example.getExample(), infoMap);
			setSimpleStringValue(nameBase + sKnownExampleSuffixes.get(1), example.getDescription(), infoMap);
		}
	}

	/**
	 * This method will build up the list of example usage elements of the script meta information.
	 *
	 * @param infoMap Info map containing the script parameter definitions.
	 * @return List of the script example usages.
	 */
	private List<LegacyScriptExampleUsage> getExampleUsages(Map<String, String> infoMap)
	{
		List<String> consumedKeys = new LinkedList<String>();
		Map<Integer, Map<String, String>> pos2exampleUsage = gatherVariables(
				infoMap, sExampleUsageNameBase, sKnownExampleSuffixes, consumedKeys
		);
		int maxPosition = getMaxPosition(pos2exampleUsage.keySet()) + 1;
		List<LegacyScriptExampleUsage> examples = new LinkedList<LegacyScriptExampleUsage>();
		// Unlike parameters, missing positions are skipped here rather than filled, so the result
		// can have gaps.
		for (int i = 1; i < maxPosition; i++)
		{
			String example = null;
			String description = null;
			Map<String, String> usage = pos2exampleUsage.get(i);
			if (usage != null)
			{
				example = usage.get(sKnownExampleSuffixes.get(sExampleUsageIndex));
				if (example == null) example = "";
				description = usage.get(sKnownExampleSuffixes.get(sExampleDescriptionIndex));
				if (description == null) description = "";
				examples.add(new LegacyScriptExampleUsage(i, example, description));
			}
		}

		// Make sure we remove all the identified properties now converted to the List of LegacyScriptExampleUsage objects
		for (String key : consumedKeys)
		{
			infoMap.remove(key);
		}
		return examples;
	}

	/**
	 * Factory for deserializing through the JiBX binding framework.
	 *
	 * @param ctx JiBX unmarshalling context...
	 * @return new LegacyPersistableScriptMetaInformation instance.
	 * @throws JiBXException exception allowed to propagate from JiBX generated code.
	 */
	public static LegacyPersistableScriptMetaInformation JiBX_ReadScript_v1020_newinstance_1_0(
			UnmarshallingContext ctx)
			throws JiBXException
	{
		return new LegacyPersistableScriptMetaInformation();
	}

	/**
	 * JiBX generated logic for deserializing the info map into this existing object.
	 *
	 * @param ctx JiBX unmarshalling context...
	 * @return this instance
	 * @throws JiBXException exception allowed to propagate from JiBX generated code
	 */
	@SuppressWarnings("unchecked")
	public final LegacyPersistableScriptMetaInformation JiBX_ReadScript_v1020_unmarshal_1_0(UnmarshallingContext ctx)
			throws JiBXException
	{
		// The object is pushed so that JiBX tracking can refer to it while its content is read.
		ctx.pushTrackedObject(this);
		// An existing info map is handed to the adapter to fill, and a new one is made only when
		// the field is null.
		ArrayList infoMap = mInfoMap;
		if (infoMap == null)
		{
			infoMap = JiBX_MungeAdapter.JiBX_cartridge_jibx_newinstance_1_2(ctx);
		}
		// The field is replaced by whatever list the adapter returns.
		mInfoMap = JiBX_MungeAdapter.JiBX_ReadScript_v1020_unmarshal_1_5(infoMap, ctx);
		ctx.popObject();
		return this;
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		// 23 is the binding index of this class, and it must match JiBX_getIndex.
		ctx.getUnmarshaller(23).unmarshal(this, ctx);
	}

	/**
	 * JiBX generated logic for serializing the info map.
	 *
	 * @param ctx JiBX marshalling context...
	 * @throws JiBXException exception allowed to propagate from JiBX generated code
	 */
	@SuppressWarnings("unchecked")
	public final void JiBX_ReadScript_v1020_marshal_1_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		JiBX_MungeAdapter.JiBX_ReadScript_v1020_marshal_1_5((ArrayList)mInfoMap, ctx);
		ctx.popObject();
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller(
				23, "com.raldaro.nitro.upgrade.policy.script.LegacyPersistableScriptMetaInformation").marshal(this, ctx);
	}

	public int JiBX_getIndex()
	{
		// Must match the index used in marshal and unmarshal.
		return 23;
	}

	public static final String JiBX_bindingList =
			"|com.raldaro.nitro.upgrade.policy.script.JiBX_ReadScript_v1020Factory|";
}
