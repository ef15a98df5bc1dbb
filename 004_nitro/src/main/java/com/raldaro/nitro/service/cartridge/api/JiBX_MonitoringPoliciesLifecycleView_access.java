/*
 * Links the abstract LifecycleView mapping in the JiBX runtime to a concrete mapping. When
 * reading, the presence check and object creation both go through the unmarshaller at index 100,
 * so they always agree. When writing, baseMarshal finds the marshaller for the object's own
 * mapping index and class name. It writes through that marshaller only after it confirms that the
 * marshaller extends index 99. No state is kept between calls.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesLifecycleView_access implements IUnmarshaller, IMarshaller,
        IAbstractMarshaller {

    /**
     * Mirrors the answer of the unmarshaller at index 100 for the current element.
     */
    @Override
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        if (!ctx.getUnmarshaller(100).isPresent(ctx)) {
            return false;
        }
        return true;
    }

    @Override
    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        // A null argument means a new LifecycleView is built by the index 100 unmarshaller. If
        // that unmarshaller rejects the element, a JiBXException names the element. It gets the
        // name by casting the context to UnmarshallingContext.
        if (obj == null) {
            IUnmarshaller unmarshaller = ctx.getUnmarshaller(100);
            if (!unmarshaller.isPresent(ctx)) {
                String message = new StringBuffer("Element ")
                        .append(((UnmarshallingContext) ctx).currentNameString())
                        .append(" has no mapping that extends com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView")
                        .toString();
                throw new JiBXException(message);
            }
            return unmarshaller.unmarshal(null, ctx);
        }
        // An existing object is returned unchanged after the cast, and nothing from the XML is
        // applied to it.
        return (LifecycleView) obj;
    }

    @Override
    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {

    }

	/**
	 * Returns true for any index, so callers checking this marshaller always see an extension.
	 */
	@Override
    public final boolean isExtension(int index) {
        return true;
    }

    @Override
    public final void baseMarshal(Object obj, IMarshallingContext ctx)
            throws JiBXException {
        // The lookup uses the instance's own mapping index and class name rather than a fixed one,
        // so each subclass is written by its own marshaller. The object must implement
        // IMarshallable.
        IMarshaller marshaller = ctx.getMarshaller(((IMarshallable) obj).JiBX_getIndex(), obj.getClass().getName());
        // Index 99 is the abstract mapping the concrete marshaller must extend. For example, the
        // Lifecycle accessor's isExtension(99) gives 99-100 = -1, which is true.
        if (!marshaller.isExtension(99)) {
            String message = new StringBuffer("Mapping for type ").append(obj.getClass().getName())
                    .append(" must extend abstract mapping for type com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView")
                    .toString();
            throw new JiBXException(message);
        }
        marshaller.marshal(obj, ctx);
    }

}
