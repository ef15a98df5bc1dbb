package com.raldaro.nitro.model.topology;

import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An object that is managed by Nitro's topology system.
 */
public interface DataObject extends com.raldaro.wcf.data.wcfdo.DataObject
{
    /**
     * Gets the value of a ordinary DataObject instance.
     * 
     * @param <T> the generically typed return value.
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     * @throws IllegalArgumentException if an unknown property is specified.
     */
    <T> T get(String propertyName);

    /**
     * Sets the value of a DataObject instance.
     *
     * @param propertyName the name of the property to set.
     * @param value the value to assign to the property.
     */
    void set(String propertyName, Object value);

    /**
     * Checks whether the specified property is set.
     *
     * @param propertyName the name of the property to query.
     * @return <code>true</code> if the property is set; otherwise, <code>false</code>.
     */
    boolean isSet(String propertyName);

    /**
     * Unsets the specified property.
     *
     * @param propertyName the name of the property.
     */
    void unset(String propertyName);

    /**
     * Gets the boolean value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     */
    boolean getBoolean(String propertyName);

    /**
     * Gets the byte value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     */
    byte getByte(String propertyName);

    /**
     * Gets the char value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     */
    char getChar(String propertyName);

    /**
     * Gets the double value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     */
    double getDouble(String propertyName);

    /**
     * Gets the float value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     */
    float getFloat(String propertyName);

    /**
     * Gets the int value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     */
    int getInt(String propertyName);

    /**
     * Gets the long value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     */
    long getLong(String propertyName);

    /**
     * Gets the short value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     */
    short getShort(String propertyName);

    /**
     * Gets the bytes value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     */
    byte[] getBytes(String propertyName);

    /**
     * Gets the BigDecimal value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     */
    BigDecimal getBigDecimal(String propertyName);

    /**
     * Gets the BigInteger value of a BusinessObjectData instance.
     * 
     * <p>This method can be called on all property types. For sets, i.e., properties set to many, this
     * operation is undefined. For example, if a property is an deprecated Integer value, then
     * all the standard getInt, getDouble etc. methods are interpreted accordingly.</p>
     * 
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     */
    BigInteger getBigInteger(String propertyName);

    /**
     * Gets the DataObject value of a BusinessObjectData instance.
     *
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     */
    DataObject getDataObject(String propertyName);

    /**
     * Gets the Date value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     */
    Date getDate(String propertyName);

    /**
     * Gets the String value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @return the value of the corresponding topology property.
     */
    String getString(String propertyName);

    /**
     * Gets the List value of a BusinessObjectData instance.
     * 
     * <p>This method can be called on all property types. For non-many properties, i.e., properties not set to many, the
     * method returns a List with a single value.</p>
     * 
     * @param <E> the generically typed List value.
     * @param propertyName the name of the property to get.
     * @return the list of corresponding topology properties.
     */
    <E> List<E> getList(String propertyName);

    /**
     * Sets the boolean value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @param value the value to set the property to.
     */
    void setBoolean(String propertyName, boolean value);

    /**
     * Sets the byte value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @param value the value to set the property to.
     */
    void setByte(String propertyName, byte value);

    /**
     * Sets the char value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @param value the value to set the property to.
     */
    void setChar(String propertyName, char value);

    /**
     * Sets the double value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @param value the value to set the property to.
     */
    void setDouble(String propertyName, double value);

    /**
     * Sets the float value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @param value the value to set the property to.
     */
    void setFloat(String propertyName, float value);

    /**
     * Sets the int value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @param value the value to set the property to.
     */
    void setInt(String propertyName, int value);

    /**
     * Sets the long value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @param value the value to set the property to.
     */
    void setLong(String propertyName, long value);

    /**
     * Sets the short value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @param value the value to set the property to.
     */
    void setShort(String propertyName, short value);

    /**
     * Sets the bytes value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @param value the value to set the property to.
     */
    void setBytes(String propertyName, byte[] value);

    /**
     * Sets the BigDecimal value of a BusinessObjectData instance.
     * 
     * @param propertyName the name of the property to get.
     * @param value the value to set the property to.
     */
    void setBigDecimal(String propertyName, BigDecimal value);

    /**
     * Sets the BigInteger value of a BusinessObjectData instance.
     * 
     * <p>If the topology property is not many, then the corresponding type must be deprecated type value
     * or a compatible type (the versions of getInt, getLong, etc. have the usual "interpretive"
     * quality when applied to non-many properties defined with their corresponding property
     * types). For many properties, then the values are added to the existing set of similarly
     * typed values.</p>
     * 
     * @param propertyName the name of the property to get.
     * @param value the value to set the property to.
     */
    void setBigInteger(String propertyName, BigInteger value);

    /**
     * Set the value of a <em>Value</em> property to a new instance.
     *
     * @param propertyName the name of the property to get.
     * @param value the value to set the property to.
     */
    void setDataObject(String propertyName, DataObject value);

    /**
     * Sets the Date value of a BusinessObjectData instance.
     * 
     * <p>If the topology property is not many, then the corresponding type must be deprecated type value
     * or a compatible type (the versions of getInt, getLong, etc. have the usual "interpretive"
     * quality when applied to non-many properties defined with their corresponding property
     * types). For many properties, then the values are added to the existing set of similarly
     * typed values.</p>
     * 
     * @param propertyName the name of the property to get.
     * @param value the value to set the property to.
     */
    void setDate(String propertyName, Date value);

    /**
     * Sets the String value of a BusinessObjectData instance.
     * 
     * <p>If the topology property is not many, then the corresponding type must be deprecated type value
     * or a compatible type (the versions of getInt, getLong, etc. have the usual "interpretive"
     * quality when applied to non-many properties defined with their corresponding property
     * types). For many properties, then the values are added to the existing set of similarly
     * typed values.</p>
     * 
     * @param propertyName the name of the property to get.
     * @param value the value to set the property to.
     */
    void setString(String propertyName, String value);

    /**
     * Sets the List value of a BusinessObjectData instance.
     * 
     * <p>This method can be called on all property types. For non-many properties, i.e., properties not set to many, the
     * List must have a single corresponding topology property.</p>
     * 
     * @param propertyName the name of the property to get.
     * @param list the list of corresponding topology properties.
     */
    <E> void setList(String propertyName, List<E> list);

    
    
    /**
     * Gets the value of a ordinary BusinessObjectData instance.
     * 
     * @param property the value of a ordinary DataObject instance.
     * @return the value of the corresponding topology property.
     */
    <T> T get(Property property);

    /**
     * Sets the value of a BusinessObject instance.
     * 
     * @param property the property to set.
     * @param value the value to assign to the property.
     */
    void set(Property property, Object value);

    /**
     * Checks whether the specified property is set.
     *
     * @param property the property to query.
     * @return <code>true</code> if the property is set; otherwise, <code>false</code>.
     */
    boolean isSet(Property property);

    /**
     * Unsets the specified property.
     *
     * @param property the property to query.
     */
    void unset(Property property);

    /**
     * Gets the boolean value of a DataObject instance.
     * 
     * @param property the property to get.
     * @return the value of the corresponding topology property.
     */
    boolean getBoolean(Property property);

    /**
     * Gets the byte value of a DataObject instance.
     * 
     * @param property the property to get.
     * @return the value of the corresponding topology property.
     */
    byte getByte(Property property);

    /**
     * Gets the char value of a DataObject instance.
     * 
     * @param property the property to get.
     * @return the value of the corresponding topology property.
     */
    char getChar(Property property);

    /**
     * Gets the double value of a DataObject instance.
     * 
     * @param property the property to get.
     * @return the value of the corresponding topology property.
     */
    double getDouble(Property property);

    /**
     * Gets the float value of a DataObject instance.
     * 
     * @param property the property to get.
     * @return the value of the corresponding topology property.
     */
    float getFloat(Property property);

    /**
     * Gets the int value of a DataObject instance.
     * 
     * @param property the property to get.
     * @return the value of the corresponding topology property.
     */
    int getInt(Property property);

    /**
     * Gets the long value of a DataObject instance.
     * 
     * @param property the property to get.
     * @return the value of the corresponding topology property.
     */
    long getLong(Property property);

    /**
     * Gets the short value of a DataObject instance.
     * 
     * @param property the property to get.
     * @return the value of the corresponding topology property.
     */
    short getShort(Property property);

    /**
     * Gets the bytes value of a DataObject instance.
     * 
     * @param property the property to get.
     * @return the value of the corresponding topology property.
     */
    byte[] getBytes(Property property);

    /**
     * Gets the BigDecimal value of a DataObject instance.
     * 
     * @param property the property to get.
     * @return the value of the corresponding topology property.
     */
    BigDecimal getBigDecimal(Property property);

    /**
     * Gets the BigInteger value of a DataObject instance.
     * 
     * <p>This method can be called on all property types. For sets, i.e., properties set to many, this
     * operation is undefined. For example, if a property is an deprecated Integer value, then
     * all the standard getInt, getDouble etc. methods are interpreted accordingly.</p>
     * 
     * @param property the property to get.
     * @return the value of the corresponding topology property.
     */
    BigInteger getBigInteger(Property property);

    /**
     * Gets the DataObject value of a DataObject instance.
     * 
     * @param property the property to get.
     * @return the value of the corresponding topology property.
     */
    DataObject getDataObject(Property property);

    /**
     * Gets the Date value of a DataObject instance.
     * 
     * @param property the property to get.
     * @return the value of the corresponding topology property.
     */
    Date getDate(Property property);

    /**
     * Gets the String value of a DataObject instance.
     * 
     * @param property the property to get.
     * @return the value of the corresponding topology property.
     */
    String getString(Property property);

    /**
     * Gets the List value of a DataObject instance.
     * 
     * <p>This method can be called on all property types. For non-many properties, i.e., 
     * properties not set to many, the
     * method returns a List with a single value.</p>
     * 
     * @param <E> the generically typed List value.
     * @param property the property to get.
     * @return the list of corresponding topology properties.
     */
    <E> List<E> getList(Property property);

    /**
     * Sets the boolean value of a DataObject instance.
     * 
     * @param property the property to get.
     * @param value the value to set the property to.
     */
    void setBoolean(Property property, boolean value);

    /**
     * Sets the byte value of a DataObject instance.
     * 
     * @param property the property to get.
     * @param value the value to set the property to.
     */
    void setByte(Property property, byte value);

    /**
     * Sets the char value of a DataObject instance.
     * 
     * @param property the property to get.
     * @param value the value to set the property to.
     */
    void setChar(Property property, char value);

    /**
     * Sets the double value of a DataObject instance.
     * 
     * @param property the property to get.
     * @param value the value to set the property to.
     */
    void setDouble(Property property, double value);

    /**
     * Sets the float value of a DataObject instance.
     * 
     * @param property the property to get.
     * @param value the value to set the property to.
     */
    void setFloat(Property property, float value);

    /**
     * Sets the int value of a DataObject instance.
     * 
     * @param property the property to get.
     * @param value the value to set the property to.
     */
    void setInt(Property property, int value);

    /**
     * Sets the long value of a DataObject instance.
     * 
     * @param property the property to get.
     * @param value the value to set the property to.
     */
    void setLong(Property property, long value);

    /**
     * Sets the short value of a DataObject instance.
     * 
     * @param property the property to get.
     * @param value the value to set the property to.
     */
    void setShort(Property property, short value);

    /**
     * Sets the bytes value of a DataObject instance.
     * 
     * @param property the property to get.
     * @param value the value to set the property to.
     */
    void setBytes(Property property, byte[] value);

    /**
     * Sets the BigDecimal value of a DataObject instance.
     * 
     * @param property the property to get.
     * @param value the value to set the property to.
     */
    void setBigDecimal(Property property, BigDecimal value);

    /**
     * Sets the BigInteger value of a DataObject instance.
     * 
     * <p>If the topology property is not many, then the corresponding type must be deprecated type
     * value or a compatible type (the versions of getInt, getLong, 
     * etc. have the usual "interpretive"
     * quality when applied to non-many properties defined with their corresponding 
     * property
     * types). For many properties, then the values are added to the existing set of 
     * similarly
     * typed values.</p>
     * 
     * @param property the property to get.
     * @param value the value to set the property to.
     */
    void setBigInteger(Property property, BigInteger value);

    /**
     * Set the value of a <em>Value</em> property to a new instance.
     *
     * @param property the property to get.
     * @param value the value to set the property to.
     */
    void setDataObject(Property property, DataObject value);

    /**
     * Sets the Date value of a DataObject instance.
     * 
     * <p>If the topology property is not many, then the corresponding type must be deprecated 
     * type value
     * or a compatible type (the versions of getInt, getLong, etc. have the usual 
     * "interpretive"
     * quality when applied to non-many properties defined with their corresponding 
     * property
     * types). For many properties, then the values are added to the existing set of 
     * similarly
     * typed values.</p>
     * 
     * @param property the property to get.
     * @param value the value to set the property to.
     */
    void setDate(Property property, Date value);

    /**
     * Sets the String value of a DataObject instance.
     * 
     * <p>If the topology property is not many, then the corresponding type must be deprecated type
     * value
     * or a compatible type (the versions of getInt, getLong, etc. have the usual 
     * "interpretive"
     * quality when applied to non-many properties defined with their corresponding 
     * property
     * types). For many properties, then the values are added to the existing set of 
     * similarly
     * typed values.</p>
     * 
     * @param property the property to get.
     * @param value the value to set the property to.
     */
    void setString(Property property, String value);

    /**
     * Sets the List value of a BusinessObjectData instance.
     *
     * <p>This method can be called on all property types. For non-many properties, i.e., 
     * properties not set to many, the
     * method returns a List with a single value.</p>
     *
     * @param property the property to get.
     * @param list the list of values to set.
     */
    <E> void setList(Property property, List<E> list);

    /**
     * The containing Topology object or null if unknown.
     *
     * <p>This property exposes a relationship to an unknown
     * topology type, i.e. that of the container. This property
     * is not persisted and therefore, will return a value only 
     * if the container field was set in code.
     *
     * @return the containing object or null if unknown.
     */
    DataObject getContainer();

    /**
     * The containment property of this object.
     *
     * @return containment property.
     */
    Property getContainmentProperty();

    /**
     * A reference to the type defining this instance.
     *
     * @return the type defining this instance.
     */
    TopologyType getType();

    /**
     * Evaluate the value of a property within this object.
     * If evaluation of the property results in <code>null</code> and ownerName is null, then
     * check the controller for a value using current timestamp.
     *
     * @param propertyPath the property path to evaluate.
     * @return the property value.
     * @param locale locale configured in the evaluation context.
     * @throws IllegalArgumentException if the property is invalid.
     */
    Object evaluatePath(String propertyPath, Locale locale);

    /**
     * This method returns a property-based display name for this object
     * without trying to load things like controller time series data.
     *
     * @param locale the locale in which to localize string and date formatting.
     * @return display name.
     */
    String getLabel(Locale locale);

    /**
     * This method returns a property-based display name for this object
     * without trying to load things like controller time series data.
     *
     * @param locale the locale in which to localize string and date formatting.
     * @param timeRange problem time range of data to return.
     * @return display name.
     */
    String getLabel(Locale locale, SpecificTimeRange timeRange);


    /**
     * Gets the value of a ordinary BusinessObjectData instance for the specified current effective timerange  
     * of this instance. 
     * 
     * @param propertyName the name of the property to get.
     * @param <T> the generically typed return value.
     * @param timeRange the time range for the value
     * @return the value of the corresponding topology property.
     * @throws IllegalArgumentException if an unknown property is specified.
     */
    <T> T get(String propertyName, SpecificTimeRange timeRange);

    /**
     * Gets the value of a BusinessObjectData instance.
     * 
     * <p>This method can be called on all property types. For non-many properties, i.e., 
     * properties not set to many, the
     * method returns a List with a single value.</p>
     * 
     * @param <T> the generically typed List value.
     * @param propertyName the name of the property to get.
     * @param timeRange the time range for the value
     * @return the list of corresponding topology properties.
     */
    <T> List<T> getList(String propertyName, SpecificTimeRange timeRange);

    /**
     * Gets the value of a BusinessObjectData instance.
     * 
     * <p>This method can be called on all property types. For non-many properties, i.e, 
     * properties not set to many, the
     * method returns a List with a single value.</p>
     * 
     * @param <T> the generically typed List value.
     * @param property the property to get.
     * @param timeRange the time range for the value
     * @return the list of corresponding topology properties.
     */
    <T> List<T> getList(Property property, SpecificTimeRange timeRange);
    
	/**
	 * Sets the value of a ordinary BusinessObjectData instance at the specified time.
	 * 
	 * @param propertyName the name of the property to set.
	 * @param value the value to assign to the property.
	 * @param timeRange the time range for the value
	 */
    void set(String propertyName, Object value, SpecificTimeRange timeRange);

    /**
     * Checks whether the specified property is set.
     *
     * @param propertyName the name of the property to query.
     * @param timeRange the time range for the value
     * @return <code>true</code> if the property is set; otherwise, <code>false</code>.
     */
    boolean isSet(String propertyName, SpecificTimeRange timeRange);
    
    /**
     * Unsets the specified property.
     *
     * @param propertyName the name of the property to unset.
     * @param timeRange the time range for the property
     */
    void unset(String propertyName, SpecificTimeRange timeRange);

    /**
	 * Gets the value of a ordinary DataObject instance for the specified current effective timerange
	 * of this instance. Property must be time range sensitive. This is assumption made for fast spot
	 * queries for values at given time.
	 * 
	 * @param property the property to get.
	 * @param timeRange the time range for the value
	 * @return the value of the corresponding topology property for the given time range.
	 * @throws IllegalArgumentException if the property is not time range sensitive.
	 */
    <T> T get(Property property, SpecificTimeRange timeRange) throws IllegalArgumentException;
	
	/**
	 * Sets the value of a BusinessObjectData instance at the specified time.
	 * 
	 * @param property the property to set.
	 * @param value the value to assign to the property.
	 * @param timeRange the time range for the value
	 * @throws IllegalArgumentException if the property is not time range sensitive.
	 */
    void set(Property property, Object value, SpecificTimeRange timeRange) throws IllegalArgumentException;

    /**
	 * Checks whether the specified property is set.
	 *
	 * @param property the property to query.
	 * @param timeRange the time range for the value
	 * @return <code>true</code> if the property is set; otherwise, <code>false</code>.
	 * @throws IllegalArgumentException if the property is not time range sensitive.
	 */
    boolean isSet(Property property, SpecificTimeRange timeRange) throws IllegalArgumentException;

    /**
	 * Unsets the specified property.
	 *
	 * @param property the property to query.
	 * @param timeRange the time range for the property
	 */
    void unset(Property property, SpecificTimeRange timeRange);

    /**
     * Returns unique id to identify the object.
     * @return id string served by data mapping layer
     * @throws IllegalArgumentException
     */
    String getUniqueId() throws IllegalArgumentException;

    /**
     * This method is used when creating objects in UI so we can set the UniqueId property before changes are committed.
     * @param key Selects a unique object using the value of this parameter.
     * @throws IllegalArgumentException
     */
    void setUniqueId(String key) throws IllegalArgumentException;

    /**
     * Returns a value of a "name" property of the topology object.
     * In case the name property is not specified for a type then
     * null string is returned.
     * @return name of the object
     * @throws IllegalArgumentException
     */
    String getName() throws IllegalArgumentException;

    /**
     * Sets a value to the "name" property of the topology object.
     *
     * @param name the value to be assigned to the name property
     * @throws IllegalArgumentException
     */
    void setName(String name) throws IllegalArgumentException;

    /**
     * Evaluate the observation value at the specified time within this object.
     * If evaluation at the specified time results in <code>null</code> and ownerName is null, then
     * check the controller for a value using the specified timestamp.
     *
     * @param path the property path to evaluate.
     * @return the property value.
     * @param locale locale configured in the evaluation context.
     * @param timeRange the time range for the value
     * @deprecated do not use
     */
    @Deprecated
    Object evaluatePath(String path, Locale locale, SpecificTimeRange timeRange);

    /**
     * Evaluate a the observation value at the specified time within this object.
     * If evaluation of the property results in <code>null</code> and ownerName is null, then
     * check the controller for a value using the specified timestamp.
     *
     * @param property the property to evaluate.
     * @return the property value.
     * @param locale locale configured in the evaluation context.
     * @param timeRange the propertyValue time range.
     * @deprecated do not use
     */
    @Deprecated
    Object evaluateProperty(Property property, Locale locale, SpecificTimeRange timeRange);

    /**
     * Returns property value formatted to string appropriate for a given criteria.
     *
     * @param propertyName The property name
     * @param locale The locale of a report
     * @param timeRange Time range desired; if null then uses current time
     * @return localized value of objects property
     * @throws IllegalArgumentException The propertyName does not exist.
     */
    <T> T getLocalizedValue(String propertyName, Locale locale, SpecificTimeRange timeRange);

    /**
     * Returns property value formatted to string appropriate for a given criteria.
     *
     * @param property The property
     * @param locale The locale of a report
     * @param timeRange Time range desired; if null then uses current time
     * @return localized value of objects property
     * @throws IllegalArgumentException The property object is not valid.
     */
    <T> T getLocalizedValue(Property property, Locale locale, SpecificTimeRange timeRange);

    /**
     * Returns the earliest creation or start activation property value stored in the database for this
     * object.
     * @return The earliest date stored in the database for this object.
     */
    Date getEarliestDate();

     /**
     * Return the data source for this object.
     * @return the string id of the data source
     */
    String getDataSourceId();

    /**
     * Return the data source type for this object.
     * @return the string name of the data source type
     */
    String getDataSourceType();
}
