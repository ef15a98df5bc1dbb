/*
 * Links the abstract Schema mapping in the JiBX runtime to a concrete mapping. When reading, the
 * presence test and object creation both use the unmarshaller at index 106. When writing,
 * baseMarshal resolves the object's own marshaller and requires it to extend index 105 before
 * delegating. isExtension here accepts only indices 104 and 105, while most sibling accessors
 * accept every index. No state is kept.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesSchema_access implements IUnmarshaller, IMarshaller,
        IAbstractMarshaller {

    /**
     * The current element counts as present exactly when the unmarshaller at index 106 accepts it.
     */
    @Override
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        if (!ctx.getUnmarshaller(106).isPresent(ctx)) {
            return false;
        }
        return true;
    }

    @Override
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        // Without a supplied object, creation falls to the index 106 unmarshaller. If it rejects
        // the element, the element name for the exception comes through a cast to
        // UnmarshallingContext.
        if (obj == null) {
            IUnmarshaller unmarshaller = ctx.getUnmarshaller(106);
            if (!unmarshaller.isPresent(ctx)) {
                String message = new StringBuffer("Element ")
                        .append(((UnmarshallingContext) ctx).currentNameString())
                        .append(" has no mapping that extends com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema")
                        .toString();
                throw new JiBXException(message);
            }
            return unmarshaller.unmarshal(null, ctx);
        }
        // A supplied object is returned after the cast and is not read from the XML.
        return (Schema) obj;
    }

    @Override
    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {

    }

    /**
     * Worked cases: index 105 gives 0 and index 104 gives -1, so both are true. Index 106 gives 1,
     * so it is false. Index 105 is checked by this class's baseMarshal, and index 104 by the
     * SchemaView accessor's.
     */
    @Override
    public final boolean isExtension(int index) {
        switch(index-105) {
            case -1: case 0: return true;
            default: return false;
        }
    }

    @Override
    public final void baseMarshal(Object obj, IMarshallingContext ctx)
            throws JiBXException {
        // The instance's mapping index and class name pick the marshaller, so subclasses use their
        // own mappings. The cast requires IMarshallable.
        IMarshaller marshaller = ctx.getMarshaller(((IMarshallable) obj).JiBX_getIndex(), obj.getClass().getName());
        // Nothing is written unless the resolved marshaller extends index 105; otherwise a
        // JiBXException names the class.
        if (!marshaller.isExtension(105)) {
            String message = new StringBuffer("Mapping for type ").append(obj.getClass().getName())
                    .append(" must extend abstract mapping for type com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema")
                    .toString();
            throw new JiBXException(message);
        }
        marshaller.marshal(obj, ctx);
    }

}
