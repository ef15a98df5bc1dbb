package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.topology.SerializationSupport;
import com.raldaro.nitro.service.topology.TopologyObjectReference;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.Handler;
import com.raldaro.wcf.datasupport.util.ConversionUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * <tt>DataObject</tt> implementation for Foglight model objects.
 *
 * This implementation extends the WCF DataObjectImpl.
 */
public class DataObjectImpl extends com.raldaro.wcf.datasource.wcfdo.DataObjectImpl implements DataObject, Externalizable
{
    private static final LogCategory CAT = LogCategory.getInstance(DataObjectImpl.class);
    private static final long serialVersionUID = 1L;

    // serialization format version written by writeExternal
    private static final int VERSION = 2;

    /**
     * The type and the id both carry the same constant; the setters below can replace either one
     * per instance.
     */
    private static final String DATA_SOURCE_TYPE = "foglight-5";

    private static final String DATA_SOURCE_ID = "foglight-5";

    public DataObjectImpl()
    {
        // A null type is allowed so that Externalizable can call the no-arg constructor;
        // readExternal sets the type later.
        this(null);
    }

    /**
     * Create a data object of a given type.
     * @param type the type
     */
    public DataObjectImpl(TopologyType type)
    {
        super(type, DATA_SOURCE_TYPE, DATA_SOURCE_ID);
        // Loosely typed, so values the type does not strictly allow are still accepted.
        this.isLooselyTyped = true;
    }

    /**
     * Initialize the DataObject (setting up the property values map).
     */
    protected void initObject()
    {
        // Four slots to start, because most objects hold few properties; a LinkedHashMap keeps
        // insertion order for iteration.
        this.propertyValues = new LinkedHashMap<String, Object>(4);
    }

    @Override
    public TopologyType getType()
    {
        return (TopologyType) super.getType();
    }

    /**
     * Every stored single value goes through the base check, which may also make this object the
     * value's container.
     */
    protected Object checkValue(Property property, Object value)
    {
        return checkSingleValueAndSetContainer(property, value);
    }

    public void setDataSourceType(String type)
    {
        this.dataSourceType = type;
    }

    public void setDataSourceId(String id)
    {
        this.dataSourceId = id;
    }

    /**
     * Creating WCF data objects from this object is not supported.
     * 
     * @param newType
     *            the type of the data object to be created.
     * @return always <tt>null</tt>.
     */
    @Override
    public com.raldaro.wcf.datasource.wcfdo.DataObjectImpl createDataObject(Type newType)
    {
        // Returning null, never a new object, tells callers that creating child objects is
        // unsupported.
        return null;
    }

    /**
     * No localization is done here; the default text is always returned as given.
     */
    protected String getLocalizedValue(Locale locale, String key, String defaultValue)
    {
        return defaultValue;
    }

    /**
     * Get a label for this DataObject. If no label property is defined, the name of the type is returned.
     *
     * @param locale the label's locale.
     * @param specificTimeRange the SpecificTimeRange.
     *
     * @return the label.
     */
    public String getLabel(Locale locale, SpecificTimeRange specificTimeRange)
    {
        TopologyTypeImpl type = TopologyTypeImpl.getTypeImpl(getType());
        TopologyProperty prop = type.getLabelProperty();
        if (prop != null)
        {
            Object val = getLocalizedValue(prop, locale, specificTimeRange);
            // A label property holding null yields an empty string, not the type name.
            return val != null ? val.toString() : "";
        }
        return getType().getName(locale);
    }

    /**
     * Get a label for this DataObject. If no label property is defined, the name of the type is returned. Note that a call to this method is the same as
     * calling getLabel(locale, null);
     *
     * @param locale the label's locale.
     *
     * @return the label.
     */
    public String getLabel(Locale locale)
    {
        return getLabel(locale, null);
    }

    /**
     * Get the earliest date. If the handler is a DateFactory, the earliest date from the handler is returned, otherwise
     * <tt>TopologyType.BEGINNING_OF_TIME</tt>.
     *
     * @return the earliest date.
     */
    public Date getEarliestDate()
    {
        // The handler decides the earliest date only when it implements DateFactory; any other
        // handler gets the fixed constant.
        if (this.handler instanceof DateFactory)
        {
            return ((DateFactory) this.handler).getEarliestDate();
        }
        return TopologyType.BEGINNING_OF_TIME;
    }

    @Override
    public DataObject getContainer()
    {
        // The container is worked out lazily: when none is set, a ContainerHandler is asked to set
        // it, and then the field is read again.
        DataObject container = (DataObject) super.getContainer();
        if (container == null)
        {
            if (this.handler instanceof ContainerHandler)
            {
                ((ContainerHandler) this.handler).setContainer(this);
                container = (DataObject) super.getContainer();
            }
        }
        return container;
    }

    @Override
    public Property getContainmentProperty()
    {
        // Lazy in the same way as getContainer; one handler call fills in both the container and
        // the containment property.
        Property containmentProperty = super.getContainmentProperty();
        if (containmentProperty == null)
        {
            if (this.handler instanceof ContainerHandler)
            {
                ((ContainerHandler) this.handler).setContainer(this);
                containmentProperty = super.getContainmentProperty();
            }
        }
        return containmentProperty;
    }

    /**
     * Read values from the external object.
     * 
     * @param in
     *            the object's state.
     * @throws IOException
     *             if there is an I/O error.
     * @throws ClassNotFoundException
     *             if a class isn't found.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {

        // Types are resolved by name through a SerializationSupport registered on the thread, so
        // reading without one fails at once.
        SerializationSupport support = SerializationSupport.INSTANCE.get();
        if (support == null)
        {
            throw new IllegalStateException("No SerializationSupport instance registered.");
        }

        // 1) version from our end
        int version = in.readInt();
        // 2) type
        String typeNamespace = in.readUTF();
        // The namespace is read to keep the stream aligned and for log messages only; the type is
        // looked up by its name alone.
        String typeName = in.readUTF();
        TopologyType type = support.getType(typeName);
        setType(type);

        // The field order must match writeExternal: version, namespace, name, count, name and
        // value pairs, then the handler if version is above 1.
        int numProperties = in.readInt();
        for (int i = 0; i < numProperties; i++)
        {
            String propName = in.readUTF();
            Object val;
            try
            {
                // Only RuntimeExceptions are skipped here; an IOException or
                // ClassNotFoundException still ends the read.
                val = in.readObject();
            }
            catch (RuntimeException e)
            {
                // log the full stack at debug and only log once at the regular level
                CAT.debug("Failed to deserialize value.", e);
                CAT.logOnce("errorDeserializingValue",
                            new Object[] { typeNamespace, typeName, propName, String.valueOf(e) });
                // A value that fails to read is skipped, but its name has already been read, so
                // the stream stays in step.
                continue;
            }

            // Null values are not set, so they read back as unset properties.
            if (val != null)
            {
                try
                {
                    set(propName, val);
                }
                catch (RuntimeException e)
                {
                    CAT.log("errorSettingProperty",
                            new Object[] { typeNamespace, typeName, propName, String.valueOf(val) }, e);
                }

            }
        }
        // Version 1 streams carry no handler field, so reading one there would go past the
        // object's data.
        if (version > 1)
        {
            // 5) read handler can be null
            try
            {
                Handler h = (Handler) in.readObject();
                if (h != null)
                {
                    // A null handler is never set, which leaves whatever handler already exists in
                    // place.
                    setHandler(h);
                }
            }
            catch (RuntimeException ex)
            {
                // leave the handler unset
                CAT.ignoreException("Failed to deserialize handler context, will use null", ex);
                CAT.logOnce("errorDeserializingContext", new Object[] { typeName, ex });
            }
        }
    }

    /**
     * Write the object's state to the output stream.
     * 
     * @param out
     *            the output stream.
     * @throws IOException
     *             if there is an I/O error.
     */
    @SuppressWarnings("unchecked")
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // The support may be null here; getPropertiesToSerialize would then fail with a
        // NullPointerException.
        SerializationSupport support = SerializationSupport.INSTANCE.get();

        // 1) write out the version we wrote (so that reading can account for it...)
        out.writeInt(VERSION);

        // 2) write out type
        out.writeUTF(getType().getNamespace());
        // Only the namespace and name are written; the reader must be able to look the type up by
        // that name.
        out.writeUTF(getType().getName());

        // 3) # of props saved
        Set<TopologyProperty> properties = getPropertiesToSerialize(support);
        // The count written has to equal the number of pairs that follow, so the set is built
        // before anything is written.
        out.writeInt(properties.size());

        // 4) each prop written as: name, value
        for (TopologyProperty prop : properties)
        {
            out.writeUTF(prop.getName());

            // The value goes through get(), so for subclasses it may come from somewhere other
            // than the stored map.
            Object propVal = get(prop);

            if (propVal instanceof List)
            {
                // don't modify original list, work on a copy for serialization only.
                List listProp = (List) propVal;
                // List elements that have a unique id are swapped for references in a copy, so the
                // live list is not changed.
                List newList = new ArrayList(listProp);
                ListIterator listIter = newList.listIterator();
                while (listIter.hasNext())
                {
                    Object listVal = listIter.next();
                    if ((listVal instanceof TopologyObject) && (((TopologyObject) listVal).getUniqueId() != null))
                    {
                        // replace with a reference object
                        listIter.set(new TopologyObjectReference((TopologyObject) listVal));
                    }
                }
                // replace list variable with a new list
                propVal = newList;
                // A list value is always written out as a new ArrayList, whatever type the
                // original list was.
                out.writeObject(propVal);
            }
            else if (propVal instanceof TopologyObject)
            {
                TopologyObject topObj = (TopologyObject) propVal;
                // An object without a unique id cannot be referred to, so the whole object is
                // written inline.
                if (topObj.getUniqueId() != null)
                {
                    // we serialize a reference to the topologyObject
                    out.writeObject(new TopologyObjectReference((TopologyObject) propVal));
                }
                else
                {
                    // without a unique id the object itself is written
                    out.writeObject(propVal);
                }
            }
            else
            {
                // other values
                out.writeObject(propVal);
            }
        }

        // 5) write out the handler
        // only serializable handlers are written, otherwise null
        Handler h = getHandler();
        // Handlers that are not Serializable are written as null, so the reader sees no handler
        // for them.
        if (h instanceof Serializable)
        {
            out.writeObject(h);
        }
        else
        {
            // write a null handler
            out.writeObject(null);
        }
    }

    /**
     * Collect the set, non-derived properties that are not marked as transient.
     * 
     * @param support
     *            the serialization support
     * @return the properties to serialize
     */
    @SuppressWarnings("unchecked")
    protected Set<TopologyProperty> getPropertiesToSerialize(SerializationSupport support)
    {
        // The set is a HashSet, so properties are written in no fixed order; the reader depends
        // only on the names.
        Set<TopologyProperty> properties = new HashSet<TopologyProperty>(4);
        // Assumes the support knows a type named Transient; a property annotated with it is
        // skipped unless its value is Boolean.FALSE.
        TopologyType transientType = support.getType("Transient");
        // Only names present in the value map are checked, so unset properties that have no entry
        // are never written.
        Map<String, Object> propVals = getPropertyValues();
        TopologyType thisType = getType();
        for (String propName : propVals.keySet())
        {
            try
            {
                TopologyProperty prop = (TopologyProperty) thisType.getProperty(propName);
                // Derived properties are skipped because they are computed, not stored.
                if (prop.isDerived()) continue;

                if (isSet(prop))
                {
                    if (prop.getAnnotations().contains(transientType) && !Boolean.FALSE.equals(prop.getAnnotationValue(transientType)))
                        continue;

                    properties.add(prop);
                }
            }
            catch (IllegalArgumentException iae)
            {
                // should not happen, we already iterate over the available properties on the type
                CAT.ignoreException("Property not found", iae);
            }
        }
        // The result may be empty; the writer then writes a count of zero and no pairs.
        return properties;
    }

    // 1. TopologyObject gets
    // *****************************************************************
    /**
     * Get a property value.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public Object get(String path)
    {
        return get(path, null);
    }

    /**
     * Set a property value.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void set(String path, Object value)
    {
        set(path, value, null);
    }

    /**
     * Determine if a property is set.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public boolean isSet(String path)
    {
        return isSet(path, null);
    }

    /**
     * Unset a property.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     */
    public void unset(String path)
    {
        unset(path, null);
    }

    /**
     * Get a property value as a boolean.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public boolean getBoolean(String path)
    {
        return ConversionUtils.convertToBoolean(get(path, null));
    }

    /**
     * Get a property value as a byte.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public byte getByte(String path)
    {
        return ConversionUtils.convertToByte(get(path, null));
    }

    /**
     * Get a property value as a char.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public char getChar(String path)
    {
        return ConversionUtils.convertToChar(get(path, null));
    }

    /**
     * Get a property value as a double.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public double getDouble(String path)
    {
        return ConversionUtils.convertToDouble(get(path, null));
    }

    /**
     * Get a property value as a float.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public float getFloat(String path)
    {
        return ConversionUtils.convertToFloat(get(path, null));
    }

    /**
     * Get a property value as an int.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public int getInt(String path)
    {
        return ConversionUtils.convertToInt(get(path, null));
    }

    /**
     * Get a property value as a long.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public long getLong(String path)
    {
        return ConversionUtils.convertToLong(get(path, null));
    }

    /**
     * Get a property value as a short.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public short getShort(String path)
    {
        return ConversionUtils.convertToShort(get(path, null));
    }

    /**
     * Get a property value as a byte array.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public byte[] getBytes(String path)
    {
        return ConversionUtils.convertToBytes(get(path, null));
    }

    /**
     * Get a property value as a big decimal.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public BigDecimal getBigDecimal(String path)
    {
        return ConversionUtils.convertToBigDecimal(get(path, null));
    }

    /**
     * Get a property value as a big integer.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public BigInteger getBigInteger(String path)
    {
        return ConversionUtils.convertToBigInteger(get(path, null));
    }

    /**
     * Get a property value as a data object.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public DataObject getDataObject(String path)
    {
        return (DataObject) get(path, null);
    }

    /**
     * Get a property value as a date.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public Date getDate(String path)
    {
        return ConversionUtils.convertToDate(get(path, null));
    }

    /**
     * Get a property value as a string.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public String getString(String path)
    {
        return ConversionUtils.convertToString(get(path, null));
    }

    /**
     * Get a property value as a list.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @return the value.
     */
    public <E> List<E> getList(String path)
    {
        // Unchecked cast: a value that is not a List throws ClassCastException here, and the
        // element type is never checked.
        List<E> list = (List<E>) get(path, null);
        return list;
    }

    // *****************************************************************
    // 3. TopologyObject sets
    // *****************************************************************
    /**
     * Set a property as a boolean.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void setBoolean(String path, boolean value)
    {
        set(path, value, null);
    }

    /**
     * Set a property as a byte.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void setByte(String path, byte value)
    {
        set(path, value, null);
    }

    /**
     * Set a property as a char.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void setChar(String path, char value)
    {
        set(path, value, null);
    }

    /**
     * Set a property as a double.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void setDouble(String path, double value)
    {
        set(path, value, null);
    }

    /**
     * Set a property as a float.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void setFloat(String path, float value)
    {
        set(path, value, null);
    }

    /**
     * Set a property as an int.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void setInt(String path, int value)
    {
        set(path, value, null);
    }

    /**
     * Set a property as a long.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void setLong(String path, long value)
    {
        set(path, value, null);
    }

    /**
     * Set a property as a short.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void setShort(String path, short value)
    {
        set(path, value, null);
    }

    /**
     * Set a property as a bytes
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void setBytes(String path, byte[] value)
    {
        set(path, value, null);
    }

    /**
     * Set a property as a big decimal.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void setBigDecimal(String path, BigDecimal value)
    {
        set(path, value, null);
    }

    /**
     * Set a property as a big integer.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void setBigInteger(String path, BigInteger value)
    {
        set(path, value, null);
    }

    /**
     * Set a property as a data object.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void setDataObject(String path, DataObject value)
    {
        set(path, value, null);
    }

    /**
     * Set a property as a date.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void setDate(String path, Date value)
    {
        set(path, value, null);
    }

    /**
     * Set a property as a string.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public void setString(String path, String value)
    {
        set(path, value, null);
    }

    /**
     * Set a property as a list.
     *
     * @param path a property path name. If the path represents a local property use just the property name. If it represents a foreign property use a foreign
     *            key, followed by a forward slash, followed by the property name. For example: relatedDevice/ObjectName.
     *
     * @param value the value.
     */
    public <E> void setList(String path, List<E> value)
    {
        set(path, value, null);
    }

    // 2. Property gets
    // *****************************************************************
    /**
     * Get a property value.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public Object get(Property property)
    {
        return get(property, null);
    }

    /**
     * Set a property value.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void set(Property property, Object value)
    {
        set(property, value, null);
    }

    /**
     * Determine if a property is set.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public boolean isSet(Property property)
    {
        return isSet(property, null);
    }

    /**
     * Unset a property.
     *
     * @param property the property.
     */
    public void unset(Property property)
    {
        unset(property, null);
    }

    /**
     * Get a property value as a boolean.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public boolean getBoolean(Property property)
    {
        return ConversionUtils.convertToBoolean(get(property, null));
    }

    /**
     * Get a property value as a byte.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public byte getByte(Property property)
    {
        return ConversionUtils.convertToByte(get(property, null));
    }

    /**
     * Get a property value as a char.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public char getChar(Property property)
    {
        return ConversionUtils.convertToChar(get(property, null));
    }

    /**
     * Get a property value as a double.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public double getDouble(Property property)
    {
        return ConversionUtils.convertToDouble(get(property, null));
    }

    /**
     * Get a property value as a float.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public float getFloat(Property property)
    {
        return ConversionUtils.convertToFloat(get(property, null));
    }

    /**
     * Get a property value as an int.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public int getInt(Property property)
    {
        return ConversionUtils.convertToInt(get(property, null));
    }

    /**
     * Get a property value as a long.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public long getLong(Property property)
    {
        return ConversionUtils.convertToLong(get(property, null));
    }

    /**
     * Get a property value as a short.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public short getShort(Property property)
    {
        return ConversionUtils.convertToShort(get(property, null));
    }

    /**
     * Get a property value as a byte array.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public byte[] getBytes(Property property)
    {
        return ConversionUtils.convertToBytes(get(property, null));
    }

    /**
     * Get a property value as a big decimal.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public BigDecimal getBigDecimal(Property property)
    {
        return ConversionUtils.convertToBigDecimal(get(property, null));
    }

    /**
     * Get a property value as a big integer.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public BigInteger getBigInteger(Property property)
    {
        return ConversionUtils.convertToBigInteger(get(property, null));
    }

    /**
     * Get a property value as a data object.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public DataObject getDataObject(Property property)
    {
        return (DataObject) get(property, null);
    }

    /**
     * Get a property value as a date.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public Date getDate(Property property)
    {
        return ConversionUtils.convertToDate(get(property, null));
    }

    /**
     * Get a property value as a string.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public String getString(Property property)
    {
        return ConversionUtils.convertToString(get(property, null));
    }

    /**
     * Get a property value as a list.
     *
     * @param property the property.
     *
     * @return the value.
     */
    public <E> List<E> getList(Property property)
    {
        return getList(property, null);
    }

    // *****************************************************************
    // 4. Property sets
    // *****************************************************************
    /**
     * Set a property as a boolean.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void setBoolean(Property property, boolean value)
    {
        set(property, value, null);
    }

    /**
     * Set a property as a byte.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void setByte(Property property, byte value)
    {
        set(property, value, null);
    }

    /**
     * Set a property as a char.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void setChar(Property property, char value)
    {
        set(property, value, null);
    }

    /**
     * Set a property as a double.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void setDouble(Property property, double value)
    {
        set(property, value, null);
    }

    /**
     * Set a property as a float.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void setFloat(Property property, float value)
    {
        set(property, value, null);
    }

    /**
     * Set a property as an int.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void setInt(Property property, int value)
    {
        set(property, value, null);
    }

    /**
     * Set a property as a long.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void setLong(Property property, long value)
    {
        set(property, value, null);
    }

    /**
     * Set a property as a short.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void setShort(Property property, short value)
    {
        set(property, value, null);
    }

    /**
     * Set a property as a bytes
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void setBytes(Property property, byte[] value)
    {
        set(property, value, null);
    }

    /**
     * Set a property as a big decimal.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void setBigDecimal(Property property, BigDecimal value)
    {
        set(property, value, null);
    }

    /**
     * Set a property as a big integer.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void setBigInteger(Property property, BigInteger value)
    {
        set(property, value, null);
    }

    /**
     * Set a property as a data object.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void setDataObject(Property property, DataObject value)
    {
        set(property, value, null);
    }

    /**
     * Set a property as a date.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void setDate(Property property, Date value)
    {
        set(property, value, null);
    }

    /**
     * Set a property as a string.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public void setString(Property property, String value)
    {
        set(property, value, null);
    }

    /**
     * Set a property as a list.
     *
     * @param property the property.
     *
     * @param value the value.
     */
    public <E> void setList(Property property, List<E> value)
    {
        set(property, value, null);
    }

    // 5. Accessors for the "name"
    // *****************************************************************
    public String getName() throws IllegalArgumentException
    {
        // This assumes the type declares a property named "name"; the string cast fails if its
        // value is not a String.
        Property prop = (Property) getType().getProperty("name");
        String name = (String) get(prop, null);
        if (name == null)
        {
            // Callers get an exception, never null, when the name is unset.
            throw new IllegalArgumentException("name cannot be null");
        }
        return name;
    }

    public void setName(String value) throws IllegalArgumentException
    {
        Property prop = (Property) getType().getProperty("name");
        set(prop, value, null);
    }

    // 6. Accessor for the Expression evaluator
    // *****************************************************************
    /**
     * Evaluates the given path into a single value. This is a wrapper for invoking the corresponding getLocalizedValue() method.
     *
     * @param path the path for value retrieval, ie "physicalHost/objectName".
     * @param locale the Locale (may be null).
     * @param specificTimeRange specific time range.
     *
     * @return the localized value.
     */
    public Object evaluatePath(String path, java.util.Locale locale, com.raldaro.wcf.data.wcfdo.SpecificTimeRange specificTimeRange)
    {
        return getLocalizedValue(path, locale, specificTimeRange);
    }

    /**
     * Evaluates the given property into a single value. This is a wrapper for invoking the corresponding getLocalizedValue() method.
     *
     * @param property the property for value retrieval.
     * @param locale the Locale (may be null).
     * @param specificTimeRange specific time range.
     *
     * @return the localized value.
     */
    public Object evaluateProperty(Property property, java.util.Locale locale, com.raldaro.wcf.data.wcfdo.SpecificTimeRange specificTimeRange)
    {
        return getLocalizedValue(property, locale, specificTimeRange);
    }

    // *****************************************************************
    // Supporting classes
    // *****************************************************************
    /**
     * Handler that can set the container of a DataObject on demand.
     */
    public interface ContainerHandler
    {
        /**
         * Called lazily from getContainer and getContainmentProperty when no container is set yet.
         */
        public void setContainer(DataObject obj);
    }

    /**
     * Handler that provides the earliest date for a DataObject.
     */
    public interface DateFactory
    {
        /**
         * Used by getEarliestDate whenever the handler implements this interface.
         */
        public Date getEarliestDate();
    }
}
