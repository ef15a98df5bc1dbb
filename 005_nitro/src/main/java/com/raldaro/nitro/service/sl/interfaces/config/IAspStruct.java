package com.raldaro.nitro.service.sl.interfaces.config;

/**
 * Interface for objects with extra metadata
 * 
 *
 */
public interface IAspStruct
{
	/**
	 * Reads a field as a string. Missing fields and wrong types are reported by the two checked
	 * exceptions.
	 */
	String getString(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException;

	/**
	 * Returns integer variant for given field. This method works for {@link ConfigFieldType#INTEGER},
	 * {@link ConfigFieldType#INTEGRAL_BOOLEAN}.
	 * 
	 * @param fieldName given field name
	 * @throws InvalidFieldTypeException if this field is not primitive integer
	 * @throws ConfigFieldNotFoundException if field is absent in metamodel
	 */
	int getInt(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException;

	/**
	 * Returns numeric variant for given field. This method works for {@link ConfigFieldType#INTEGER},
	 * {@link ConfigFieldType#FLOAT} and {@link ConfigFieldType#INTEGRAL_BOOLEAN}.
	 *
	 * @param fieldName
	 */
	Number getNumber(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException;

	/**
	 * Returns ordinal for {@link ConfigFieldType#OPTION} fields.
	 * @param fieldName
	 */
	int getOrdinal(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException;

	/**
	 * Returns boolean for {@link ConfigFieldType#BOOLEAN} fields.
	 * @param fieldName
	 */
	boolean getBoolean(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException;
	
	/**
	 * Reads a field that refers to a secondary ASP.
	 */
	ISecondaryAsp getRef(String fieldName) throws ConfigFieldNotFoundException, InvalidFieldTypeException;

	/**
	 * Implements {@code ivyAspStruct.setXXX} variants except for boolean, which uses {@code ivyAspStruct.setYYY} and string
	 * which uses {@code String value=ivyAspStruct.getString("field")} basically.
	 *
	 * @param fieldName
	 * @param value
	 */
	IAspStruct setValueByString(String fieldName, String value) throws ConfigFieldNotFoundException, InvalidFieldTypeException;
}
