/*
 * Default storage destination that has no settings of its own and is bound to an empty element.
 * Any other default destination counts as equivalent to it. Marshalling and unmarshalling delegate
 * to the runtime handlers registered under index 5.
 */
package com.raldaro.nitro.service.persistence.obs.config;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class DefaultStorageDestinationImpl extends StorageDestinationImpl implements DefaultStorageDestination, IUnmarshallable, IMarshallable {

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configFactory|";

    /** {@inheritDoc} */
    public boolean isEquivalent(StorageDestination dest) {
        // Equivalence is by type alone because there is no field to compare; a null argument fails
        // the instanceof test and returns false.
        return dest instanceof DefaultStorageDestination;
    }

    /**{@inheritDoc} */
    @Override
    public String toString() {
        return "DefaultStorageDestination: id=" + this.getId() +
                "; number=" + this.getNumber() +
                "; is-effective=" + this.isEffective();
    }


    // JiBX generated methods
    public static DefaultStorageDestinationImpl JiBX_storage_config_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException {
        return new DefaultStorageDestinationImpl();
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Index 5 matches JiBX_getIndex, so the runtime picks the handler that reads an empty
        // default element.
        ctx.getUnmarshaller(5).unmarshal(this,ctx);
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(5,"com.raldaro.nitro.service.persistence.obs.config.DefaultStorageDestinationImpl").marshal(this,ctx);
    }

    public int JiBX_getIndex() { return 5; }
}
