/*
 * Lets JiBX read and write PersistencePolicyView values through an abstract mapping whose only
 * concrete mapping is the one named for PersistencePolicyImpl. A read with no target object hands
 * the whole element to that concrete unmarshaller. A read into an existing object, or a write,
 * sends the content to numbered routines in JiBX_MungeAdapter. baseMarshal picks a marshaller from
 * the object's runtime class and runs it only if it claims to extend this abstract mapping.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesPersistencePolicyView_access implements IUnmarshaller, IMarshaller, IAbstractMarshaller {
	public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        // Presence is decided by the concrete mapping alone, so an element it does not recognise
        // makes this return false.
        return ictx.getUnmarshaller("com.raldaro.nitro.service.persistence.config.impl.PersistencePolicyImpl").isPresent(ictx);
    }
    
	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        // With no target object, the concrete unmarshaller builds and fills a new instance, and
        // its result is returned unchanged.
        if(obj == null) {
            IUnmarshaller uctx = ictx.getUnmarshaller("com.raldaro.nitro.service.persistence.config.impl.PersistencePolicyImpl");
            if(!uctx.isPresent(ictx)) {
                throw new JiBXException(new StringBuffer("Element ").append(((UnmarshallingContext)ictx).currentNameString())
                    .append(" has no mapping that extends com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView")
                    .toString());
            }
            return uctx.unmarshal(null, ictx);
        }
        PersistencePolicyView inst = (PersistencePolicyView)obj;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // On the existing-object path, the parser is stepped one event forward before the adapter
        // reads the content.
        ctx.next();
        return JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_27(inst, ctx);
    }
    
	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        PersistencePolicyView inst = (PersistencePolicyView)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        // The caller must already have opened the start tag. Closing it here lets the adapter
        // write child content.
        ctx.closeStartContent();
        JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_27(inst, ctx);
    }
    
	public final boolean isExtension(String mapping) {
        return mapping.equals("com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView");
    }
    
	public final void baseMarshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        // The marshaller is chosen by the exact runtime class name of the object, not by its
        // declared type.
        IMarshaller mctx = ictx.getMarshaller(obj.getClass().getName());
        if(!mctx.isExtension("com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView")) {
            throw new JiBXException(new StringBuffer("Mapping for type ").append(obj.getClass().getName())
                .append(" must extend abstract mapping for type com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView")
                .toString());
        }
        mctx.marshal(obj, ictx);
    }
}
