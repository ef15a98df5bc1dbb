/*
 * Links the abstract PersistencePolicyView mapping in the JiBX runtime to a concrete mapping. When
 * reading, both the presence test and object creation go to the unmarshaller at index 97, so they
 * agree on which element qualifies. When writing, baseMarshal resolves the marshaller for the
 * object's own mapping index and class name. It writes only after that marshaller confirms it
 * extends index 95. No state is kept, and each call relies only on the context passed in.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesPersistencePolicyView_access implements IUnmarshaller, IMarshaller,
        IAbstractMarshaller {

    /**
     * Simply reflects whether the unmarshaller at index 97 accepts the current element.
     */
    @Override
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        if (!ctx.getUnmarshaller(97).isPresent(ctx)) {
            return false;
        }
        return true;
    }

    @Override
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        // A null argument asks for a new object from the index 97 unmarshaller. If it declines the
        // element, the exception message gets the element name by casting the context to
        // UnmarshallingContext.
        if (obj == null) {
            IUnmarshaller unmarshaller = ctx.getUnmarshaller(97);
            if (!unmarshaller.isPresent(ctx)) {
                String message = new StringBuffer("Element ")
                        .append(((UnmarshallingContext) ctx).currentNameString())
                        .append(" has no mapping that extends com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView")
                        .toString();
                throw new JiBXException(message);
            }
            return unmarshaller.unmarshal(null, ctx);
        }
        // A supplied object is handed back after the cast, untouched by the XML. A wrong type
        // fails with ClassCastException.
        return (PersistencePolicyView) obj;
    }

    @Override
    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {

    }

    /**
     * Gives true for any index, so extension checks against this marshaller never fail.
     */
    @Override
    public final boolean isExtension(int index) {
        return true;
    }

    @Override
    public final void baseMarshal(Object obj, IMarshallingContext ctx)
            throws JiBXException {
        // The marshaller is selected by the instance's own index and class name, so the concrete
        // subclass mapping does the writing. The object must implement IMarshallable.
        IMarshaller marshaller = ctx.getMarshaller(((IMarshallable) obj).JiBX_getIndex(), obj.getClass().getName());
        // Note the index checked here, 95, differs from the index 97 used when reading. The write
        // is refused with a JiBXException unless the resolved marshaller extends 95.
        if (!marshaller.isExtension(95)) {
            String message = new StringBuffer("Mapping for type ").append(obj.getClass().getName())
                    .append(" must extend abstract mapping for type com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView")
                    .toString();
            throw new JiBXException(message);
        }
        marshaller.marshal(obj, ctx);
    }

}
