package com.raldaro.nitro.service.persistence.obs.config;

import java.io.Serializable;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

// CHECKSTYLE:OFF
public class StorageGenerationImpl implements StorageGeneration, Serializable, IUnmarshallable, IMarshallable
{
    /**
     * Id, version, number and configuration are not part of this XML mapping and are never read or
     * written by the JiBX methods here.
     */
    private String mId;
    private int mVersion;
    private StorageConfiguration mConfig;
    private int mNumber;
    private StorageDurationImpl mGenerationSize;
    private StorageDurationImpl mTimesliceSize;
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configFactory|";

    public String getId()
    {
        return mId;
    }

    public void setId(String id)
    {
        mId = id;
    }

    public int getVersion()
    {
        return mVersion;
    }

    public void setVersion(int version)
    {
        mVersion = version;
    }

    @Override
    public StorageConfiguration getConfiguration()
    {
        return mConfig;
    }

    @Override
    public void setConfiguration(StorageConfiguration config)
    {
        mConfig = config;
    }

    @Override
    public int getNumber()
    {
        return mNumber;
    }

    @Override
    public void setNumber(int number)
    {
        mNumber = number;
    }

    @Override
    public StorageDuration getGenerationSize()
    {
        return mGenerationSize;
    }

    @Override
    public StorageDuration getTimesliceSize()
    {
        return mTimesliceSize;
    }

    @Override
    public void setGenerationSize(StorageDuration size)
    {
        // Only StorageDurationImpl instances are accepted; any other StorageDuration fails the
        // cast here, because the JiBX code needs the Impl methods.
        mGenerationSize = (StorageDurationImpl) size;
    }

    @Override
    public void setTimesliceSize(StorageDuration size)
    {
        mTimesliceSize = (StorageDurationImpl) size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "StorageGeneration id=" + mId + "; number=" + mNumber + "; version=" + mVersion + "; timeslice-size="
                + mTimesliceSize + "; generation-size=" + mGenerationSize;
    }

    // ================================ JiBX ================================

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
    public static StorageGenerationImpl JiBX_storage_config_newinstance_1_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        return new StorageGenerationImpl();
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
    public final StorageGenerationImpl JiBX_storage_config_unmarshal_1_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        ctx.pushTrackedObject(this);
        {
            // The elements are optional but read in a fixed order: timeslice-size first, then
            // generation-size, so XML in the other order will not fill both.
            if (((IUnmarshallingContext)ctx).isAt(null, "timeslice-size"))
            {
                ctx.parseToStartTag(null, "timeslice-size");
                // An existing instance is reused and its attributes overwritten; a new one is
                // created only when the field is still null.
                StorageDurationImpl mTimesliceSize = this.mTimesliceSize;
                if (mTimesliceSize == null)
                {
                    mTimesliceSize = StorageDurationImpl.JiBX_storage_config_newinstance_1_0(ctx);
                }
                this.mTimesliceSize = mTimesliceSize.JiBX_storage_config_unmarshalAttr_1_0(ctx);
                // The duration is held entirely in attributes, so after reading them the start tag
                // and the empty element's end tag are skipped.
                ctx.parsePastStartTag(null, "timeslice-size");
                ctx.parsePastCurrentEndTag(null, "timeslice-size");
            }
            else
            {
                // A missing element clears any earlier value, so unmarshalling into a reused
                // object does not keep stale sizes.
                this.mTimesliceSize = (StorageDurationImpl)null;
            }
        }
        {
            if (((IUnmarshallingContext)ctx).isAt(null, "generation-size"))
            {
                ctx.parseToStartTag(null, "generation-size");
                StorageDurationImpl mGenerationSize = this.mGenerationSize;
                if (mGenerationSize == null)
                {
                    mGenerationSize = StorageDurationImpl.JiBX_storage_config_newinstance_1_0(ctx);
                }
                this.mGenerationSize = mGenerationSize.JiBX_storage_config_unmarshalAttr_1_0(ctx);
                ctx.parsePastStartTag(null, "generation-size");
                ctx.parsePastCurrentEndTag(null, "generation-size");
            }
            else
            {
                this.mGenerationSize = (StorageDurationImpl)null;
            }
        }
        ctx.popObject();
        return this;
    }

    @Override
    public void unmarshal(IUnmarshallingContext ctx)
            throws JiBXException
    {
        // Mapping index 1 must match JiBX_getIndex and the binding factory; changing one without
        // the others breaks reading.
        ctx.getUnmarshaller(1).unmarshal(this, ctx);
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
    public final void JiBX_storage_config_marshal_1_0(MarshallingContext ctx)
            throws JiBXException
    {
        ctx.pushObject(this);
        // Null sizes are written as no element at all, which the unmarshaller reads back as null.
        if (this.mTimesliceSize != null)
        {
            StorageDurationImpl mTimesliceSize = this.mTimesliceSize;
            ctx.startTagAttributes(0, "timeslice-size");
            mTimesliceSize.JiBX_storage_config_marshalAttr_1_0(ctx);
            // Each size is written as an empty element with only attributes, which is the form the
            // unmarshaller expects.
            ctx.closeStartEmpty();
        }
        if (this.mGenerationSize != null)
        {
            StorageDurationImpl mGenerationSize = this.mGenerationSize;
            ctx.startTagAttributes(0, "generation-size");
            mGenerationSize.JiBX_storage_config_marshalAttr_1_0(ctx);
            ctx.closeStartEmpty();
        }
        ctx.popObject();
    }

    @Override
    public void marshal(IMarshallingContext ctx)
            throws JiBXException
    {
        ctx.getMarshaller(1, "com.raldaro.nitro.service.persistence.obs.config.StorageGenerationImpl").marshal(this,
                ctx);
    }

    /**
     * Returns the name or index of the binding to use for marshalling this object
     *
     * NOTE: WARNING!!! This API is a source-level implementation detail. It is not guaranteed to stay the same and
     * unexpected results can occur from within this class if it changes.
     * 
     * @return the name/index of the mapping to use
     */
    public int JiBX_getIndex()
    {
        return 1;
    }// CHECKSTYLE:ON
}
