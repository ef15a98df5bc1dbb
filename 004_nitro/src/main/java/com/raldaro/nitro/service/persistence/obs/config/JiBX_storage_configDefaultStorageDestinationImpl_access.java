/*
 * Reads and writes the default destination as an empty element named default with no attributes.
 * Reading creates an instance when none is supplied and then skips the whole element. Writing
 * emits the start tag and closes it empty.
 */
package com.raldaro.nitro.service.persistence.obs.config;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_storage_configDefaultStorageDestinationImpl_access implements IUnmarshaller, IMarshaller
{

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        // True only while the parser is at a default start tag with no namespace, which ends the
        // destination loop at any other element.
        return ctx.isAt(null,"default");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        DefaultStorageDestinationImpl inst =
                (DefaultStorageDestinationImpl)obj;
        // A supplied object is returned unchanged, because the element carries no data to copy
        // into it.
        if (obj == null) {
            obj = inst = DefaultStorageDestinationImpl.
                JiBX_storage_config_newinstance_2_0((UnmarshallingContext) ctx);
        }
        ((UnmarshallingContext) ctx).parsePastElement(null,"default");
        return inst;
    }

    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
        DefaultStorageDestinationImpl inst =
                (DefaultStorageDestinationImpl)obj;
        ((MarshallingContext) ctx).startTagAttributes(0,"default").closeStartEmpty();
    }

    public final boolean isExtension(int index) {  
        switch (index) {
            // Besides its own index 5, it answers for index 4, so the general StorageDestination
            // handler can pass a default element to it.
            case 5:
            case 4:
                return true;
            default:
                return false;
        }
    }
}
