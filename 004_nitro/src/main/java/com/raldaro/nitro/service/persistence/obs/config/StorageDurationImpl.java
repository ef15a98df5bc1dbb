package com.raldaro.nitro.service.persistence.obs.config;

import com.raldaro.nitro.service.sl.interfaces.persistence.TimeUnit;

import java.io.Serializable;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class StorageDurationImpl implements StorageDuration, Comparable<StorageDuration>, Serializable
{
    private int mLength;
    private TimeUnit mUnit;
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configFactory|";

    /**
     * Used only by the JiBX factory method, which fills the fields from XML attributes afterwards.
     */
    private StorageDurationImpl()
    {
    }

    public StorageDurationImpl(int length, TimeUnit unit)
    {
        mLength = length;
        mUnit = unit;
    }

    @Override
    public int getLength()
    {
        return mLength;
    }

    @Override
    public TimeUnit getTimeUnit()
    {
        return mUnit;
    }

    private String getTimeUnitString()
    {
        return mUnit.toString();
    }

    private void setTimeUnitString(String unit)
    {
        mUnit = TimeUnit.valueOf(unit);
    }

    @Override
    public long toMilliseconds()
    {
        // Uses the unit's own conversion, so 3 with a unit whose toMillis multiplies by 60000
        // gives 180000.
        return mUnit.toMillis(mLength);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Exact class match, so a different StorageDuration implementation with the same length
        // and unit is never equal to this one.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        StorageDurationImpl other = (StorageDurationImpl) obj;
        if (mLength != other.mLength)
        {
            return false;
        }
        if (mUnit == null)
        {
            if (other.mUnit != null)
            {
                return false;
            }
        }
        else if (!mUnit.equals(other.mUnit))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + mLength;
        result = prime * result + ((mUnit == null) ? 0 : mUnit.hashCode());
        return result;
    }

    @Override
    public int compareTo(StorageDuration o)
    {
        // Ordering goes by milliseconds, not by fields, so 60 seconds and 1 minute compare as 0
        // even though equals() says they differ.
        long thisMillis = getTimeUnit().toMillis(getLength());
        long thatMillis = o.getTimeUnit().toMillis(o.getLength());
        if (thisMillis < thatMillis)
        {
            return -1;
        }
        else if (thisMillis == thatMillis)
        {
            return 0;
        }
        return 1;
    }

    @Override
    public String toString()
    {
        return mLength + " " + mUnit;
    }

    // CHECKSTYLE:OFF
    /**
     * JiBX binding for creating an un-marshalled object.
     *
     * NOTE: WARNING!!! This API is a source-level implementation detail. It is not guaranteed to stay the same and
     * unexpected results can occur from within this class if it changes.
     * @param ctx
     * @return the object
     * @throws JiBXException
     */
    @SuppressWarnings("unused")
    public static StorageDurationImpl JiBX_storage_config_newinstance_1_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        return new StorageDurationImpl();
    }

    /**
     * JiBX binding for un-marshalling this object.
     *
     * NOTE: WARNING!!! This API is a source-level implementation detail. It is not guaranteed to stay the same and
     * unexpected results can occur from within this class if it changes.
     * @param ctx
     * @throws JiBXException
     */
    @SuppressWarnings("unchecked")
    public final StorageDurationImpl JiBX_storage_config_unmarshalAttr_1_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        ctx.pushTrackedObject(this);
        // A missing "length" attribute becomes 0, matching marshalling, which leaves the attribute
        // out when the length is 0.
        mLength = ctx.attributeInt(null, "length", 0);
        // A missing "unit" attribute passes null to TimeUnit.valueOf, and an unknown name is
        // rejected by valueOf, so a unit is required when reading.
        setTimeUnitString(ctx.attributeText(null, "unit", null));
        ctx.popObject();
        return this;
    }

    /**
     * JiBX binding for marshalling this object.
     *
     * NOTE: WARNING!!! This API is a source-level implementation detail. It is not guaranteed to stay the same and
     * unexpected results can occur from within this class if it changes.
     * @param ctx
     * @throws JiBXException
     */
    @SuppressWarnings({ "unchecked", "deprecation" })
    public final void JiBX_storage_config_marshalAttr_1_0(MarshallingContext ctx)
            throws JiBXException
    {
        ctx.pushObject(this);
        MarshallingContext context = ctx;
        int mLength = this.mLength;
        // Zero is the default when reading, so it is left out of the XML and still reads back as
        // 0.
        if (mLength != 0)
        {
            context = context.attribute(0, "length", Utility.serializeInt(mLength));
        }
        // getTimeUnitString dereferences mUnit, so this check only runs once a unit is set; a null
        // unit throws here.
        if (getTimeUnitString() != null)
        {
            context.attribute(0, "unit", getTimeUnitString());
        }
        ctx.popObject();
    }// CHECKSTYLE:ON
}
