package com.raldaro.nitro.model.topology;

import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base interface for any node within a data set.  Nitrogen supports two
 * primary types of data objects:  topology objects and observations.  This
 * interface provides methods for evaluating and setting properties either
 * by name or by using a Property instance.  It also provides helper methods
 * for assessing the containment hierarchy (for topology objects).
 */
public interface DataObject extends com.raldaro.wcf.data.wcfdo.DataObject {

	
	/**
	 * Get the value of a property on this object.
	 * @param property the name of the property
	 * @return the value of the property, or null if it is not set
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public Object get(String property);

	/**
	 * Set the value of a property.
	 * @param property the name of the property to set
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public void set(String property, Object value);

	/**
	 * Test whether a property is set on this object.
	 * @param property the name of the property to test
	 * @return true if the property is set; false otherwise
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public boolean isSet(String property);
	
	/**
	 * Remove the property from this object.
	 * @param property the name of the property to remove
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public void unset(String property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns <code>false</code>. 
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public boolean getBoolean(String property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns (byte)0 (ASCII for NUL).
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public byte getByte(String property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns 0 
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public char getChar(String property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns 0.0d
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public double getDouble(String property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns 0.0f
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public float getFloat(String property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns 0
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public int getInt(String property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns 0L
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public long getLong(String property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns (short)0
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public short getShort(String property);

	
	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns byte[]{}
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public byte[] getBytes(String property);
	
	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns null
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public BigDecimal getBigDecimal(String property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns null
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public BigInteger getBigInteger(String property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns null
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public DataObject getDataObject(String property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns null
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public Date getDate(String property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns null
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public String getString(String property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns null
	 * @param property the name of the property
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public <E> List<E> getList(String property);
	
	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void setBoolean(String property, boolean value);

	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void setByte(String property, byte value);

	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void setChar(String property, char value);

	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void setDouble(String property, double value);

	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void setFloat(String property, float value);

	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void setInt(String property, int value);

	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void setLong(String property, long value);

	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void setShort(String property, short value);

	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void setBytes(String property, byte[] value);

	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void setBigDecimal(String property, BigDecimal value);

	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void setBigInteger(String property, BigInteger value);

	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void setDataObject(String property, DataObject value);

	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void setDate(String property, Date value);

	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void setString(String property, String value);

	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public <E> void setList(String property, List<E> value);

	/**
	 * Get the value of a property on this object.
	 * @param property the property desriptor
	 * @return the value of the property, or null if it is not set
	 * @throws IllegalArgumentException if the specified property is not specified 
	 * by the type of this data object.
	 */
	public Object get(Property property);

	/**
	 * Set the value of a property.
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void set(Property property, Object value);

	/**
	 * Test whether a property is set on this object.
	 * @param property the property descriptor
	 * @return true if the property is set; false otherwise
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public boolean isSet(Property property);
	
	/**
	 * Remove the property from this object.
	 * @param property the property descriptor
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void unset(Property property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns <code>false</code>. 
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public boolean getBoolean(Property property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns (byte)0 (ASCII for NUL).
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public byte getByte(Property property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns 0 
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public char getChar(Property property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns 0.0d
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public double getDouble(Property property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns 0.0f
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public float getFloat(Property property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns 0
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public int getInt(Property property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns 0L
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public long getLong(Property property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns (short)0
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public short getShort(Property property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns byte[]{}
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public byte[] getBytes(Property property);
	
	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns null
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public BigDecimal getBigDecimal(Property property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns null
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public BigInteger getBigInteger(Property property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns null
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public DataObject getDataObject(Property property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns null
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public Date getDate(Property property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns null
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public String getString(Property property);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns null
	 * @param property the property descriptor
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public <E> List<E> getList(Property property);
	
	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void setBoolean(Property property, boolean value);

	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void setByte(Property property, byte value);

	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void setChar(Property property, char value);

	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void setDouble(Property property, double value);

	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void setFloat(Property property, float value);

	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void setInt(Property property, int value);

	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void setLong(Property property, long value);

	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void setShort(Property property, short value);

	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void setBytes(Property property, byte[] value);

	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void setBigDecimal(Property property, BigDecimal value);

	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void setBigInteger(Property property, BigInteger value);

	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void setDataObject(Property property, DataObject value);

	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void setDate(Property property, Date value);

	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void setString(Property property, String value);

	/**
	 * Set the value of a property
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public <E> void setList(Property property, List<E> value);
	
	/**
	 * Get the data object that this data object is contained within.
	 * @return the container of this data object if this is a contained data object,
	 * or null if it is not
	 */
	public DataObject getContainer();
	
	/**
	 * Get the property that contains this data object.
	 * @return the containment Property through the container can
	 * get to me, or null if this is not a contained data object
	 */
	public Property getContainmentProperty();
	
	/**
	 * Get the type of this data object.
	 * @return the type of this object
	 */
	public TopologyType getType();
	
	/**
	 * Returns the namespace of this data object.
	 * @return namespace
	 */
	public String getNamespace();
	
	/**
	 * Evaluate the specified OGNL path against this data object and
	 * return the result.  This is a convenience method and is equivalent
	 * to invoking <code>Nitrogen.getInstance().evaluatePath(do, path)</code>.
	 * @param path the OGNL path to evaluate, relative to this object 
	 * (i.e., not a root expression.)
	 * @param locale the locale to use when evaluating localized strings.  If
	 * <code>null</code> is specified, the system default locale is used.
	 * @return the result of the evaluation
	 * @see Nitrogen#evaluatePath(DataObject, String, Locale)
	 */
	public Object evaluatePath(String path, Locale locale);

	/**
	 * Get the class label for this data object's type.
	 * @param locale the locale of the data object label to return.
	 * @return the localized label
	 */
	public String getLabel(Locale locale);

	/**
	 * Get the class label for this data object's type.
	 * @param locale the locale of the data object label to return.
	 * @param timeRange the TimeRange of the data object label to return.
	 * @return the localized label
	 */
	public String getLabel(Locale locale, SpecificTimeRange timeRange);

	
	
	

	/**
	 * Get the value of a property on this object.
	 * @param property the name of the property
	 * @param timeRange the time at which the property being queried
	 * @return the value of the property, or null if it is not set
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public Object get(String property, SpecificTimeRange timeRange);
	
	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns an empty list 
	 * @param property the name of the property
	 * @param timeRange the time at which the property being queried
	 * @return the value of the property
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public <T> List<T> getList(String property, SpecificTimeRange timeRange);

	/**
	 * Get the value of a property on this object.  If the property
	 * value does not exist then returns an empty list 
	 * @param property the Property descriptor
	 * @param timeRange the time at which the property being quered
	 * @return the value of the property
	 * @throws IllegalArgumentException if the specified property is not specified 
	 * by the type of this data object.
	 */
	public <T> List<T> getList(Property property, SpecificTimeRange timeRange);


	/**
	 * Set the value of a property
	 * @param property the name of the property
	 * @param value the value of the property
	 * @param timeRange the time range over which the property is being set
	 * @throws IllegalArgumentException if the property name is not specified
	 * by the type of this data object.
	 */
	public void set(String property, Object value, SpecificTimeRange timeRange);
	
	/**
	 * Test whether a property is set on this object.
	 * @param property the name of the property to test
	 * @param timeRange the time at which the property being queried
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public boolean isSet(String property, SpecificTimeRange timeRange);
	
	/**
	 * Remove the property from this object.
	 * @param property the name of the property to remove
	 * @param timeRange the time at which the property being queried
	 * @throws IllegalArgumentException if the property name is not specified 
	 * by the type of this data object.
	 */
	public void unset(String property, SpecificTimeRange timeRange);

	
	
	

	/**
	 * Get the value of a property on this object.
	 * @param property the property desriptor
	 * @param timeRange the time at which the property being queried
	 * @return the value of the property, or null if it is not set
	 * @throws IllegalArgumentException if the specified property is not specified 
	 * by the type of this data object.
	 */
	public Object get(Property property, SpecificTimeRange timeRange) throws IllegalArgumentException;

	/**
	 * Set the value of a property.
	 * @param property the property descriptor
	 * @param value the value of the property
	 * @param timeRange the time at which the property being queried
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void set(Property property, Object value, SpecificTimeRange timeRange) throws IllegalArgumentException;

	/**
	 * Test whether a property is set on this object.
	 * @param property the property descriptor
	 * @param timeRange the time at which the property being queried
	 * @return true if the property is set; false otherwise
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public boolean isSet(Property property, SpecificTimeRange timeRange) throws IllegalArgumentException;
	
	/**
	 * Unsets the property from this object.
	 * @param property the property descriptor
	 * @param timeRange the time at which the property being queried
	 * @throws IllegalArgumentException if the property is not a property of this
	 * object's type.
	 */
	public void unset(Property property, SpecificTimeRange timeRange);

	
	
	
	/**
	 * Get the unique id for this data object. Distinguishes data objects of
	 * the same type with the same object ID. For instance if a container
	 * has two contained things with the same name (object rid "spoon")
	 * then they should be assigned unique ids ("spoon.1[container=spoon.2]"
	 * for one and "spoon.2[container=spoon.1]" for the other.
	 * @return the unique id
	 * @throws IllegalArgumentException if this data object is an observation
	 */
	public String getUniqueId() throws IllegalArgumentException;
	
	/**
	 * Set the unique id for this data object.
	 * @param uniqueId the unique id
	 * @throws IllegalArgumentException if this is not a topology object
	 */
	public void setUniqueId(String uniqueId) throws IllegalArgumentException;

	/**
     * Get the name of a topology object.
     * @return the name 
     * @throws IllegalArgumentException if this data object is an observation
     */
    public String getName() throws IllegalArgumentException;
    
    /**
     * Set the name for this topology object.
     * @param name the name
     * @throws IllegalArgumentException if this is not a topology object
     */
    public void setName(String name) throws IllegalArgumentException;

	/**
	 * Evaluate the specified OGNL path against this data object and
	 * return the result.  This is a convenience method and is equivalent
	 * to invoking <code>Nitrogen.getInstance().evaluatePath(do, path)</code>.
	 * @param path the OGNL path to evaluate, relative to this object 
	 * (i.e., not a root expression.)
	 * @param locale the locale to use when evaluating localized strings.  If
	 * <code>null</code> is specified, the system default locale is used.
	 * @param timeRange the time at which the path should be evaluated
	 * @return the result of the evaluation
	 * @deprecated use {@link #getLocalizedValue(String,Locale,SpecificTimeRange)} or 
	 * {@link #getLocalizedValue(Property,Locale,SpecificTimeRange)} instead
	 * @see Nitrogen#evaluatePath(DataObject, String, Locale)
	 * @see Nitrogen#evaluatePath(DataObject, String, Locale, SpecificTimeRange)
	 */
	@Deprecated
	public Object evaluatePath(String path, Locale locale, SpecificTimeRange timeRange);

	/**
	 * Evaluate the specified property against this data object and
	 * return the result.  This is a convenience method and is equivalent
	 * to invoking <code>Nitrogen.getInstance().evaluatePath(do, path)</code>.
	 * @param property the property to evaluate, relative to this object
	 * @return the result of the evaluation
	 * @deprecated use {@link #getLocalizedValue(String,Locale,SpecificTimeRange)} or 
	 * {@link #getLocalizedValue(Property,Locale,SpecificTimeRange)} instead
	 * @see Nitrogen#evaluateProperty(DataObject, Property)
	 * @see Nitrogen#evaluateProperty(DataObject, Property, Locale, SpecificTimeRange)
	 */
	@Deprecated
	public Object evaluateProperty(Property property, Locale locale, SpecificTimeRange timeRange);

	/**
	 * Evaluate the specified OGNL path against this data object and
	 * return the result.  The evaluation takes places against the members
	 * of this data object, relative to this object 
	 * (i.e., not a root evaluation.)
	 * 
	 * If the value of the OGNL expression is an array or collection,
	 * the result will be a list.  If the value is <code>null</code>,
	 * the result will also be <code>null</code>.  String values will
	 * be localized, and datetime object (or lists of datetime objects)
	 * will be returned as Date objects.
	 * 
	 * All other object values are returned as-is.
  	 * 
	 * @param path the OGNL path to evaluate, relative to this object 
	 * @param locale the locale to use when evaluating localized strings.  If
	 * <code>null</code> is specified, the system default locale is used.
	 * @param timeRange the time range for which the evaluation should take place
	 * @return the evaluated local value for the given path
	 * @see Nitrogen#evaluatePath(DataObject, String, Locale, SpecificTimeRange)
	 * @throws PathEvaluationException if the path is invalid or if at least one
	 * object along the path is null
	 */
	public Object getLocalizedValue(String path, Locale locale, SpecificTimeRange timeRange);

	/**
	 * Evaluate the specified property against this data object and
	 * return the result.  The evaluation takes places against the members
	 * of this data object, relative to this object 
	 * (i.e., not a root evaluation.)
	 * 
	 * If the value of the OGNL expression is an array or collection,
	 * the result will be a list.  If the value is <code>null</code>,
	 * the result will also be <code>null</code>.  String values will
	 * be localized, and datetime object (or lists of datetime objects)
	 * will be returned as Date objects.
	 * 
	 * All other object values are returned as-is.
  	 * 
	 * @param property the property to evaluate, relative to this object
	 * @param timeRange the time range for which the evaluation should take place
	 * @return the evaluated local value for the given path
	 * @see Nitrogen#evaluateProperty(DataObject, Property, Locale, SpecificTimeRange)
	 * @throws PathEvaluationException if the path is invalid or if at least one
	 * object along the path is null
	 */
	public Object getLocalizedValue(Property property, Locale locale, SpecificTimeRange timeRange);
    
    /**
     * Return the earliest event date for this data object.
     * @return the event date or null if this is not an observation or if
     * the property does not exist
     */
    public Date getEarliestDate();
    
    /**
     * Returns the data source ID represented by this data object.
     * @return dataSourceID
     */
    public String getDataSourceId();
	
    /**
     * Returns data source type represented by this data object
     * @return dataSourceType
     */
	public String getDataSourceType();
}
