package com.raldaro.nitro.service.sl.interfaces.config;

/**
 * A meta that reflects metamodel information about struct or union as a whole.
 */
public interface IAspStructMetadata
{
	/**
	 * Returns fields' metadata
	 * @return fields metadata
	 */
	IAspFieldMetadata[] getFieldsMetadata();

	/**
	 * Return field's metadata with given name.
	 * @param name
	 * @return metadata
	 * @throws ConfigFieldNotFoundException if there was no field with given name in this struct.
	 */
	IAspFieldMetadata getFieldMetadata(String name) throws ConfigFieldNotFoundException;

	/**
	 * Checks if struct has field with given name.
	 * @param structFieldName field name
	 * @return <code>true</code> if field with given name is present, <code>false</code> otherwise
	 */
	boolean hasField(String structFieldName);
}
