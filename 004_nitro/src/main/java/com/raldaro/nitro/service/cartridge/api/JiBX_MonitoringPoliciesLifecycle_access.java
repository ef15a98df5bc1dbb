/*
 * Links the abstract Lifecycle mapping in the JiBX runtime to a concrete mapping. When reading,
 * isPresent and unmarshal both use the unmarshaller at index 101, so a present element is also one
 * that can be built. When writing, baseMarshal finds the object's own marshaller and requires that
 * marshaller to extend index 100 before it delegates. Unlike the other accessors here, isExtension
 * accepts only indices 99 and 100. No state is held.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesLifecycle_access implements IUnmarshaller, IMarshaller,
        IAbstractMarshaller {

	/**
	 * The result is the index 101 unmarshaller's view of the current element.
	 */
	@Override
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        if (!ctx.getUnmarshaller(101).isPresent(ctx)) {
            return false;
        }
        return true;
    }

	@Override
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        // With no object supplied, creation goes to the unmarshaller at index 101. An element it
        // does not accept raises a JiBXException naming the element, taken from the context after
        // a cast to UnmarshallingContext.
        if (obj == null) {
            IUnmarshaller unmarshaller = ctx.getUnmarshaller(101);
            if (!unmarshaller.isPresent(ctx)) {
            	String message = new StringBuffer("Element ")
        .append(((UnmarshallingContext) ctx).currentNameString())
        .append(" has no mapping that extends com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle")
        .toString();
                throw new JiBXException(message);
            }
            return unmarshaller.unmarshal(null, ctx);
        }
        // A supplied object is returned after the cast, without reading the XML into it.
        return (Lifecycle) obj;
    }

	@Override
    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {

    }

	/**
	 * Worked cases: index 100 gives 0 and index 99 gives -1, so both are true. Index 101 gives 1,
	 * and index 98 gives -2, so both are false. Index 100 is the check this class's baseMarshal
	 * makes. Index 99 is the check the LifecycleView accessor makes.
	 */
	@Override
    public final boolean isExtension(int index) {
        switch(index-100) {
            case -1: case 0: return true;
            default: return false;
        }
    }

	@Override
    public final void baseMarshal(Object obj, IMarshallingContext ctx)
            throws JiBXException {
        // The marshaller comes from the instance's mapping index and class name, so subclasses are
        // written with their own mappings. A non-IMarshallable object fails on the cast.
        IMarshaller marshaller = ctx.getMarshaller(((IMarshallable) obj).JiBX_getIndex(), obj.getClass().getName());
        // If the object's marshaller does not extend index 100, a JiBXException naming the class
        // is thrown and nothing is written.
        if (!marshaller.isExtension(100)) {
            String message = new StringBuffer("Mapping for type ").append(obj.getClass().getName())
                    .append(" must extend abstract mapping for type com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle")
                    .toString();
            throw new JiBXException(message);
        }
        marshaller.marshal(obj, ctx);
    }

}
