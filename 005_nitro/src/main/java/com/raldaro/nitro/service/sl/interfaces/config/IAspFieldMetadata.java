package com.raldaro.nitro.service.sl.interfaces.config;

/**
 * Holds metadata for a particular asp field. Almost all methods of this class holds the same semantics as methods in 
 * <code>IviAgentFieldMetadata</code> variant. However, this interface reflects field's presence in asp metamodel, that is
 * there are no RO/RW management here, just abstract metamodel description.
 * 
 *
 */
public interface IAspFieldMetadata
{
	/**
	 * Returns field's name to be used as key in struct metadata
	 * @return	field name
	 */
	public String getName();
	
	/**
	 * Returns field's type
	 * @return	field type
	 */
	public ConfigFieldType getType();

	/**
	 * Returns field's prompt. It may itself contain prompts for subfields (for structures).
	 * @return field prompt
	 */
	public String getPrompt();

	/**
	 * Returns attribute names
	 * @return attribute names
	 */
	public String[] getAttributeNames();

	/**
	 * Returns attribute with given name.
	 * @param name attribute name
	 * @return	attribute
	 */
	public String getAttribute(String name);

	/**
	 * Returns options
	 * @return options
	 * @throws InvalidFieldTypeException if does not makes sense for this field.
	 */
	public String[] getOptions() throws InvalidFieldTypeException;

	/**
	 * Return sharing name
	 * @return sharing name
	 * @throws InvalidFieldTypeException if does not makes sense for this field.
	 */
	public String getSharingName() throws InvalidFieldTypeException;
}
