package com.raldaro.nitro.service.persistence.obs.config;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

// CHECKSTYLE:OFF
public class TablespaceStorageDestinationImpl extends StorageDestinationImpl
        implements TablespaceStorageDestination, IUnmarshallable, IMarshallable
{
    private String mDataTablespace;
    private String mIndexTablespace;
    private String mLobTablespace;
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configFactory|";

    @Override
    public String getDataTablespace()
    {
        return mDataTablespace;
    }

    @Override
    public void setDataTablespace(String dataTablespace)
    {
        mDataTablespace = dataTablespace;
    }

    @Override
    public String getIndexTablespace()
    {
        return mIndexTablespace;
    }

    @Override
    public void setIndexTablespace(String indexTablespace)
    {
        mIndexTablespace = indexTablespace;
    }

    @Override
    public String getLobTablespace()
    {
        return mLobTablespace;
    }

    @Override
    public void setLobTablespace(String lobTablespace)
    {
        mLobTablespace = lobTablespace;
    }

    /**
     * Only the three tablespace names are compared; id, number and the effective flag are left
     * out, and a destination without tablespaces is never equivalent.
     */
    @Override
    public boolean isEquivalent(StorageDestination dest)
    {
        if (dest instanceof TablespaceStorageDestination)
        {
            final TablespaceStorageDestination otherDest = (TablespaceStorageDestination) dest;
            return equals(getDataTablespace(), otherDest.getDataTablespace())
                    && equals(getIndexTablespace(), otherDest.getIndexTablespace())
                    && equals(getLobTablespace(), otherDest.getLobTablespace());
        }
        return false;
    }

    private boolean equals(String s1, String s2)
    {
        // Two null names count as equal, so unset tablespaces on both sides match.
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    @Override
    public String toString()
    {
        return "TablespaceStorageDestination: id=" + getId() + "; number=" + getNumber() + "; is-effective="
                + isEffective() + "; data=" + getDataTablespace() + "; index=" + getIndexTablespace() + "; lob="
                + getLobTablespace();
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
    public static TablespaceStorageDestinationImpl JiBX_storage_config_newinstance_2_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        return new TablespaceStorageDestinationImpl();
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
    public final TablespaceStorageDestinationImpl JiBX_storage_config_unmarshalAttr_2_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        ctx.pushTrackedObject(this);
        // Each tablespace attribute is optional and becomes null when absent, matching the
        // marshaller, which writes only non-null names.
        mDataTablespace = ctx.attributeText(null, "data", null);
        mIndexTablespace = ctx.attributeText(null, "index", null);
        mLobTablespace = ctx.attributeText(null, "lob", null);
        ctx.popObject();
        return this;
    }

    @Override
    public void unmarshal(IUnmarshallingContext ctx)
            throws JiBXException
    {
        // Mapping index 8 must match JiBX_getIndex and the index passed to getMarshaller in
        // marshal.
        ctx.getUnmarshaller(8).unmarshal(this, ctx);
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
    public final void JiBX_storage_config_marshalAttr_2_0(MarshallingContext ctx)
            throws JiBXException
    {
        ctx.pushObject(this);
        MarshallingContext context = ctx;
        // A null name is left out of the XML, so it reads back as null rather than as an empty
        // string.
        if (mDataTablespace != null)
        {
            context = context.attribute(0, "data", mDataTablespace);
        }
        if (mIndexTablespace != null)
        {
            context = context.attribute(0, "index", mIndexTablespace);
        }
        if (mLobTablespace != null)
        {
            context.attribute(0, "lob", mLobTablespace);
        }
        ctx.popObject();
    }

    @Override
    public void marshal(IMarshallingContext ctx)
            throws JiBXException
    {
        ctx.getMarshaller(8, "com.raldaro.nitro.service.persistence.obs.config.TablespaceStorageDestinationImpl")
                .marshal(this, ctx);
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
        return 8;
    }// CHECKSTYLE:ON
}
