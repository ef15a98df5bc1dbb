/*
 * Links the abstract SchemaView mapping in the JiBX runtime to a concrete mapping. When reading,
 * isPresent and unmarshal both go through the unmarshaller at index 105, so presence and creation
 * agree. When writing, baseMarshal resolves the marshaller for the object's own mapping index and
 * class name. It delegates once that marshaller confirms it extends index 104. Nothing is stored
 * between calls.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesSchemaView_access implements IUnmarshaller, IMarshaller,
        IAbstractMarshaller {

	/**
	 * The answer is whatever the unmarshaller at index 105 reports for the current element.
	 */
	@Override
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        if (!ctx.getUnmarshaller(105).isPresent(ctx)) {
            return false;
        }
        return true;
    }

    @Override
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        // A null argument means a new object is built by the index 105 unmarshaller. An element it
        // declines produces a JiBXException naming the element, read via a cast to
        // UnmarshallingContext.
        if (obj == null) {
            IUnmarshaller unmarshaller = ctx.getUnmarshaller(105);
            if (!unmarshaller.isPresent(ctx)) {
                String message = new StringBuffer("Element ")
                        .append(((UnmarshallingContext) ctx).currentNameString())
                        .append(" has no mapping that extends com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView")
                        .toString();
                throw new JiBXException(message);
            }
            return unmarshaller.unmarshal(null, ctx);
        }
        // An object passed in comes back after the cast, with nothing read into it from the XML.
        return (SchemaView) obj;
    }

    @Override
    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {

    }

    /**
     * True for every index, so no extension check against this marshaller can fail.
     */
    @Override
    public final boolean isExtension(int index) {
        return true;
    }

    @Override
    public final void baseMarshal(Object obj, IMarshallingContext ctx)
            throws JiBXException {
        // Looking up by the instance's own index and class name lets each subclass be written by
        // its own mapping. The object must implement IMarshallable.
        IMarshaller marshaller = ctx.getMarshaller(((IMarshallable) obj).JiBX_getIndex(), obj.getClass().getName());
        // For example, the Schema accessor's isExtension(104) gives 104-105 = -1, which is true,
        // so a marshaller built that way passes this check.
        if (!marshaller.isExtension(104)) {
            String message = new StringBuffer("Mapping for type ").append(obj.getClass().getName())
                    .append(" must extend abstract mapping for type com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView")
                    .toString();
            throw new JiBXException(message);
        }
        marshaller.marshal(obj, ctx);
    }

}
