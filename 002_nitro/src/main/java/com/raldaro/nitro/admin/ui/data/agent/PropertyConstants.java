/*
 * Names the attributes that agent properties can carry, as plain string constants: display and
 * entry flags, comparisons against zero, and markers for no attributes, no change, list and array
 * values.
 */
package com.raldaro.nitro.admin.ui.data.agent;

/**
 * Names of the attributes that can be set on agent properties.
 */
public class PropertyConstants
{
	public static final String ENCRYPTED_ATTRIB_NAME = "Encrypted";
	public static final String HIDDEN_ATTRIB_NAME = "Hidden";
	public static final String MUST_ENTER_ATTRIB_NAME = "MustEnter";

	/**
	 * These four attribute names compare a value with zero: equal, not equal, greater or equal,
	 * less or equal.
	 */
	public static final String ZERO_ATTRIB_NAME = "EqualZero";
	public static final String NON_ZERO_ATTRIB_NAME = "NotEqualZero";
	public static final String NON_NEGATIVE_ATTRIB_NAME = "GtEqualZero";
	public static final String NON_POSITIVE_ATTRIB_NAME = "LtEqualZero";
	
	public static final String NO_ATTRIBUTES_ATTRIB_NAME = "NoAttributes";
	public static final String NO_CHANGE_ATTRIB_NAME = "NoChange";
	public static final String LIST_ATTRIB_NAME = "List";
	public static final String ARRRAY_ATTRIB_NAME = "Array";
}
