/*
 * Storage destination identified by a database name, which the JiBX binding reads from and writes
 * to a name attribute. Equivalence with another destination depends on the name alone, while
 * toString also shows the id, number and effective flag from the base class. Reading creates the
 * instance through the static factory method and then fills the name from the attribute. Writing
 * emits the attribute only when a name is set, so a null name round-trips as an absent attribute.
 */
package com.raldaro.nitro.service.persistence.obs.config;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class DatabaseStorageDestinationImpl extends StorageDestinationImpl implements DatabaseStorageDestination, IUnmarshallable, IMarshallable {

    private String mName;
    /**
     * Names the binding factory class the JiBX runtime uses to find this class's marshalling
     * handlers.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configFactory|";

    public String getName() {
        return mName;
    }


    public void setName(String name) {
        this.mName = name;
    }

    /** {@inheritDoc} */
    public boolean isEquivalent(StorageDestination dest) {
        if (!(dest instanceof DatabaseStorageDestination)) {
            return false;
        }
        DatabaseStorageDestination db = (DatabaseStorageDestination) dest;
        // The comparison works with nulls: two destinations with null names count as equivalent,
        // case matters because String.equals is used, and id, number and effective flag are
        // ignored.
        return db.getName() == null ? mName == null : db.getName().equals(mName);
    }


    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "DatabaseStorageDestination: id=" + this.getId() +
                "; number=" + this.getNumber() +
                "; is-effective=" + this.isEffective() +
                "; database=" + this.getName();
    }


    // JiBX generated methods
    public static DatabaseStorageDestinationImpl JiBX_storage_config_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException {
        return new DatabaseStorageDestinationImpl();
    }



    public final DatabaseStorageDestinationImpl JiBX_storage_config_unmarshalAttr_2_0(UnmarshallingContext ctx)
            throws JiBXException {
        // The object stays on the context only while its attribute is read, so each push is paired
        // with the popObject below.
        ctx.pushTrackedObject(this);
        // A missing name attribute gives null, because null is passed as the default.
        this.mName = ctx.attributeText(null,"name",null);
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Delegates to the handler registered under index 7, the same index JiBX_getIndex returns,
        // so the runtime uses this class's own handler.
        ctx.getUnmarshaller(7).unmarshal(this,ctx);
    }



    public final void JiBX_storage_config_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        // Skipping a null name keeps the attribute out of the output entirely, matching the null
        // default on reading.
        if (mName != null) {
            ctx.attribute(0,"name",mName);
        }
        ctx.popObject();
    }


    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(7,"com.raldaro.nitro.service.persistence.obs.config.DatabaseStorageDestinationImpl").marshal(this,ctx);
    }



    public int JiBX_getIndex() { return 7; }
}
