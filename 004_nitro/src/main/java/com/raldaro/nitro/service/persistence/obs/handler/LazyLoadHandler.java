/*
 * Stands in for a complex observation value and loads it from the observation handler on the first
 * matching evaluate call, merging the loaded property values into the target data object. A
 * handler built with a topology property loads by that property. One rebuilt by deserialization
 * knows only the type and property names, so it loads the raw value and passes it to the current
 * SerializableObservationSupport, if there is one. writeExternal and readExternal must keep the
 * same field order: version, handler, type name, property name, table name, value ID.
 */
package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DataObjectImpl;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.Handler;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A handler that acts as a placeholder for a complex observation value, to be retrieved lazily as required.
 */
public class LazyLoadHandler implements Handler, Externalizable
{
    private static final int VERSION = 1;

    private SerializableObservationHandlerMBean mObservationHandler;
    private final TopologyProperty mObservationProperty;
    private String mTypeName;
    private String mPropertyName;
    private String mTableName;
    private String mValueId;
    /**
     * Set after the first load attempt, even when the loaded value is null, so later evaluate
     * calls do nothing.
     */
    private boolean mValueLoaded;

    public LazyLoadHandler(SerializableObservationHandlerMBean observationHandler,
        TopologyProperty prop, String tableName, String valueId)
    {
        mObservationHandler = observationHandler;
        mObservationProperty = prop;
        mTableName = tableName;
        mValueId = valueId;
    }

    /**
     * For deserialization.
     */
    public LazyLoadHandler()
    {
        mObservationProperty = null;
    }

    @Override
    public void evaluate(DataObject dataObject, Property property, SpecificTimeRange sp)
    {
        // Properties whose instance class is not a DataObject type are skipped without setting
        // mValueLoaded, so a later call with such a property can still load.
        if (!mValueLoaded && DataObject.class.isAssignableFrom(property.getType().getInstanceClass())) {
            DataObject value;
            if (mObservationProperty != null) {
                value = mObservationHandler.loadValue(
                    mObservationProperty, mTableName, mValueId);
            } else {
                // Deserialized handlers only know the type and property names
                value = mObservationHandler.loadRawValue(
                    mTypeName, mPropertyName, mTableName, mValueId);

                SerializableObservationSupport sos =
                    SerializableObservationSupport.sInstance.get();
                if (sos != null) {
                    sos.initialize(mTypeName, mPropertyName, value);
                }
            }
            // putAll overwrites entries in dataObject that share keys with the loaded value; both
            // objects must be DataObjectImpl or the casts fail.
            if (value != null) {
                ((DataObjectImpl) dataObject).getPropertyValues().putAll(
                    ((DataObjectImpl) value).getPropertyValues());
            }
            mValueLoaded = true;
        }
    }

	@Override
	public String getResolvedName(DataObject dataObject, Property property,
			SpecificTimeRange sp) {
		return property.getName();
	}

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeInt(VERSION);
        out.writeObject(mObservationHandler);

        // The property is written by name and read back as plain type and property names
        if (mObservationProperty != null) {
            out.writeObject(((Type) mObservationProperty.getContainingType()).getName());
            out.writeObject(mObservationProperty.getName());
        } else {
            out.writeObject(mTypeName);
            out.writeObject(mPropertyName);
        }

        out.writeObject(mTableName);
        out.writeObject(mValueId);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException
    {
        // The version is read and ignored; mObservationProperty stays null, which sends evaluate
        // down the loadRawValue branch.
        in.readInt();
        mObservationHandler = (SerializableObservationHandlerMBean) in.readObject();
        mTypeName = (String) in.readObject();
        mPropertyName = (String) in.readObject();
        mTableName = (String) in.readObject();
        mValueId = (String) in.readObject();
    }
}
