/*
 * Lets JiBX read and write Schema values through an abstract mapping whose only concrete mapping
 * is the one named for SchemaImpl. A read with no target object passes the whole element to that
 * concrete unmarshaller. A read into an existing object and any write go through numbered
 * JiBX_MungeAdapter routines. isExtension answers for both the Schema and SchemaView names, which
 * is what lets a SchemaView baseMarshal check accept this marshaller.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesSchema_access implements IUnmarshaller, IMarshaller, IAbstractMarshaller {
	public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        // Only the SchemaImpl mapping's check decides presence.
        return ictx.getUnmarshaller("com.raldaro.nitro.service.persistence.config.impl.SchemaImpl").isPresent(ictx);
    }
    
	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        if(obj == null) {
            IUnmarshaller uctx = ictx.getUnmarshaller("com.raldaro.nitro.service.persistence.config.impl.SchemaImpl");
            // Without a matching concrete mapping there is nothing to build a new object from, so
            // this fails and names the element.
            if(!uctx.isPresent(ictx)) {
                throw new JiBXException(new StringBuffer("Element ").append(((UnmarshallingContext)ictx).currentNameString())
                    .append(" has no mapping that extends com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema")
                    .toString());
            }
            return uctx.unmarshal(null, ictx);
        }
        Schema inst = (Schema)obj;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // The parser advances one event before the adapter fills the existing schema.
        ctx.next();
        return JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_32(inst, ctx);
    }
    
	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        Schema inst = (Schema)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        // Closes the start tag the caller opened, so the adapter can write child content.
        ctx.closeStartContent();
        JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_32(inst, ctx);
    }
    
	public final boolean isExtension(String mapping) {
        // Two names match: the Schema mapping itself and the SchemaView mapping it extends. Any
        // other name, including SchemaImpl, returns false.
        return mapping.equals("com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema") ||
            mapping.equals("com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView");
    }
    
	public final void baseMarshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        IMarshaller mctx = ictx.getMarshaller(obj.getClass().getName());
        // This check asks only for the Schema name, so a marshaller that claims SchemaView alone
        // is refused here.
        if(!mctx.isExtension("com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema")) {
            throw new JiBXException(new StringBuffer("Mapping for type ").append(obj.getClass().getName())
                .append(" must extend abstract mapping for type com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema")
                .toString());
        }
        mctx.marshal(obj, ictx);
    }
}
