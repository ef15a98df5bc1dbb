/*
 * Links the abstract TableView mapping in the JiBX runtime to a concrete mapping. When reading,
 * isPresent and unmarshal both rely on the unmarshaller at index 108, so they agree on which
 * element starts a TableView. When writing, baseMarshal resolves the object's own marshaller by
 * mapping index and class name. It writes only if that marshaller extends index 107. No state is
 * kept between calls.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesTableView_access implements IUnmarshaller, IMarshaller,
        IAbstractMarshaller {

    /**
     * Returns the index 108 unmarshaller's verdict on the current element.
     */
    @Override
	public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        if (!ctx.getUnmarshaller(108).isPresent(ctx)) {
            return false;
        }
        return true;
    }

    @Override
	public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        // With no object supplied, the index 108 unmarshaller creates one. If it declines the
        // element, the exception names the element via a cast to UnmarshallingContext.
        if (obj == null) {
            IUnmarshaller unmarshaller = ctx.getUnmarshaller(108);
            if (!unmarshaller.isPresent(ctx)) {
                String message = new StringBuffer("Element ")
        .append(((UnmarshallingContext) ctx).currentNameString())
        .append(" has no mapping that extends com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView")
        .toString();
                throw new JiBXException(message);
            }
            return unmarshaller.unmarshal(null, ctx);
        }
        // A supplied object is returned after the cast, unchanged by the XML.
        return (TableView) obj;
    }

    @Override
	public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {

    }

    /**
     * Answers true for every index, so any extension check against it passes.
     */
    @Override
	public final boolean isExtension(int index) {
        return true;
    }

    @Override
	public final void baseMarshal(Object obj, IMarshallingContext ctx)
            throws JiBXException {
        // Selecting by the instance's own index and class name makes the concrete subclass mapping
        // do the writing. The object must implement IMarshallable.
        IMarshaller marshaller = ctx.getMarshaller(((IMarshallable) obj).JiBX_getIndex(), obj.getClass().getName());
        // If the resolved marshaller does not extend index 107, the write stops with a
        // JiBXException naming the class.
        if (!marshaller.isExtension(107)) {
            String message = new StringBuffer("Mapping for type ").append(obj.getClass().getName())
                    .append(" must extend abstract mapping for type com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView")
                    .toString();
            throw new JiBXException(message);
        }
        marshaller.marshal(obj, ctx);
    }

}
