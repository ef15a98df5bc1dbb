/*
 * Links the abstract LifecyclePeriod mapping in the JiBX runtime to a concrete mapping. When
 * reading, isPresent and unmarshal both defer to the unmarshaller the context holds at index 103.
 * As a result, the presence check and object creation agree on which element starts a
 * LifecyclePeriod. When writing, baseMarshal finds the marshaller for the object's own mapping
 * index and class name. It passes the object on only if that marshaller reports that it extends
 * index 102. No state is kept: every call works only through the context it is given.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesLifecyclePeriod_access implements IUnmarshaller, IMarshaller,
        IAbstractMarshaller {

    /**
     * The result is exactly what the unmarshaller at index 103 says about the current element, so
     * an element that mapping does not accept reads as absent.
     */
    @Override
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        if (!ctx.getUnmarshaller(103).isPresent(ctx)) {
            return false;
        }
        return true;
    }

    @Override
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        // With no object supplied, the unmarshaller at index 103 creates one. If it does not
        // accept the current element, the element name goes into the exception message. That
        // lookup casts the context to UnmarshallingContext, so a context of another class fails
        // with ClassCastException.
        if (obj == null) {
            IUnmarshaller unmarshaller = ctx.getUnmarshaller(103);
            if (!unmarshaller.isPresent(ctx)) {
                String message = new StringBuffer("Element ")
                        .append(((UnmarshallingContext) ctx).currentNameString())
                        .append(" has no mapping that extends com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod")
                        .toString();
                throw new JiBXException(message);
            }
            return unmarshaller.unmarshal(null, ctx);
        }
        // A supplied object is returned after the cast and is not read from the XML. A
        // non-LifecyclePeriod argument throws ClassCastException here.
        return (LifecyclePeriod) obj;
    }

    @Override
    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {

    }

    /**
     * Returns true for every index, so any extension check made against this marshaller passes.
     */
    @Override
    public final boolean isExtension(int index) {
        return true;
    }

    @Override
    public final void baseMarshal(Object obj, IMarshallingContext ctx)
            throws JiBXException {
        // The marshaller is chosen by the object's runtime mapping index and class name, so a
        // subclass instance is written with its own mapping. The object must implement
        // IMarshallable or the cast throws.
        IMarshaller marshaller = ctx.getMarshaller(((IMarshallable) obj).JiBX_getIndex(), obj.getClass().getName());
        // Objects whose mapping does not extend index 102 are rejected, and the message names
        // their class.
        if (!marshaller.isExtension(102)) {
            String message = new StringBuffer("Mapping for type ").append(obj.getClass().getName())
                    .append(" must extend abstract mapping for type com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod")
                    .toString();
            throw new JiBXException(message);
        }
        marshaller.marshal(obj, ctx);
    }
}
