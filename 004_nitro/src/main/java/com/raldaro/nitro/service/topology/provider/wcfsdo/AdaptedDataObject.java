package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.topology.DataObjectAdapter;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.Handler;

import java.io.IOException;
import java.io.ObjectOutput;
import java.util.Collections;
import java.util.List;

/** This is a DataObject that delegates reads and writes to a DataObjectAdapter.
 */
public class AdaptedDataObject extends DataObjectImpl
{
    /**
     * Shared logger for this class; used when a contained value cannot take this object as its
     * container.
     */
    private static final LogCategory CAT = LogCategory.getInstance(AdaptedDataObject.class);

    /**
     * Set once in the constructor and never null; every property read and write goes through it.
     */
    private final DataObjectAdapter mAdapter;

    /**
     * Create a DataObject whose property reads and writes go through the given adapter. This constructor will throw
     * an exception if the adapter passed in is null.
     *
     * @param type the DataObject's type.
     * @param adapter the adapter.
     */
    public AdaptedDataObject(TopologyType type, DataObjectAdapter adapter)
    {
        super(type);
        // The check runs after super(type), so the base constructor has already called initObject,
        // which is a no-op here.
        if (adapter == null)
        {
            throw new IllegalArgumentException("No adapter specified.");
        }

        mAdapter = adapter;
    }

    /**
     * Return the adapter.
     * @return the adapter set on this DataObject.
     */
    public DataObjectAdapter getAdapter()
    {
        return mAdapter;
    }

    /**
     * Left empty on purpose: no propertyValues map is built, so values stored in the base class
     * are never consulted for reads.
     */
    @Override
    protected void initObject()
    {
        // do not initialize property values; reads and writes are handled by
        // the adapter
    }

    /**
     * Handlers are refused so that nothing but the adapter can serve property values.
     */
    @Override
    public void setHandler(Handler<? extends com.raldaro.wcf.data.wcfdo.DataObject, ? extends Property> handler)
    {
        throw new UnsupportedOperationException("Handlers not supported on DataObjects with adapters.");
    }

    /**
     * Get the value from the adapter. Contained DataObject values get this object set as their container.
     */
    protected Object getPropertyValue(Property property, SpecificTimeRange specificTimeRange)
    {
        // The cast needs a TopologyProperty; any other Property implementation fails here with
        // ClassCastException.
        Object value = mAdapter.getPropertyValue(this, (TopologyProperty) property, specificTimeRange);

        if (value == null)
        {
            if (property.isMany())
            {
                // A null many-valued property reads as the shared immutable empty list, so callers
                // can iterate without a null check but cannot add to the result.
                value = Collections.EMPTY_LIST;
            }
        }
        else if (property.isContainment() &&
                 DataObject.class.isAssignableFrom(property.getType().getInstanceClass()))
        {
            // Containers are set again on every read, because the adapter may hand back new
            // instances each time.
            if (property.isMany())
            {
                // Each element is cast to DataObjectImpl in setContainer; a failure is logged and
                // the loop goes on with the next element.
                for (Object val : (List) value)
                {
                    setContainer(val, property);
                }
            }
            else
            {
                setContainer(value, property);
            }
        }
        return value;
    }

    /**
     * Set the container on the value.
     *
     * @param obj the value.
     * @param property the property
     */
    private void setContainer(Object obj, Property property)
    {
        // A value that is not a DataObjectImpl, or that refuses the container, is logged and
        // skipped, so one bad value never fails the read.
        try
        {
            ((DataObjectImpl) obj).setContainer(this, property);
        }
        catch (Exception e)
        {
            CAT.errorUnexpected("Failed to set container on property value.", e);
        }
    }

    /**
     * Writes through the base storage path are refused; set(Property, Object, SpecificTimeRange)
     * hands them to the adapter instead.
     */
    @Override
    protected void setPropertyValue(Property property, String resolvedName, Object value)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(Property property, Object value, SpecificTimeRange specificTimeRange) throws IllegalArgumentException
    {
        // The adapter receives the time range before the value; the order differs from this
        // method's own signature.
        mAdapter.setPropertyValue(this, (TopologyProperty) property, specificTimeRange, value);
    }

    /**
     * An adapter-backed object has no state of its own to write, so serialization fails with an
     * IOException.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        throw new IOException("Serialization is not supported.");
    }
}
