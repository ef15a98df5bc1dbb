/*
 * Lets JiBX read and write SchemaView values by delegating to the mapping registered under the
 * Schema interface name, not to a class of its own. A read with no target object hands the element
 * to that mapping. A read into an existing object and any write pass the content to
 * JiBX_MungeAdapter routines. baseMarshal accepts any marshaller that claims to extend SchemaView.
 * That includes the Schema mapping marshaller in this package, because its isExtension also
 * accepts the SchemaView name.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class JiBX_MonitoringPoliciesSchemaView_access implements IUnmarshaller, IMarshaller, IAbstractMarshaller {
	public final boolean isPresent(IUnmarshallingContext ictx) throws JiBXException {
        // Presence depends entirely on the check made by the mapping registered under the Schema
        // name.
        return ictx.getUnmarshaller("com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema").isPresent(ictx);
    }
    
	public final Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        if(obj == null) {
            IUnmarshaller uctx = ictx.getUnmarshaller("com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema");
            // A missing match is reported with the current element name and the SchemaView type,
            // even though the lookup used the Schema name.
            if(!uctx.isPresent(ictx)) {
                throw new JiBXException(new StringBuffer("Element ").append(((UnmarshallingContext)ictx).currentNameString())
                    .append(" has no mapping that extends com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView")
                    .toString());
            }
            return uctx.unmarshal(null, ictx);
        }
        SchemaView inst = (SchemaView)obj;
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;
        // Steps the parser one event forward before the adapter reads into the existing object.
        ctx.next();
        return JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_31(inst, ctx);
    }
    
	public final void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        SchemaView inst = (SchemaView)obj;
        MarshallingContext ctx = (MarshallingContext)ictx;
        // The start tag must already be open. This closes it so child content can follow.
        ctx.closeStartContent();
        JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_31(inst, ctx);
    }
    
	public final boolean isExtension(String mapping) {
        return mapping.equals("com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView");
    }
    
	public final void baseMarshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        // The marshaller comes from the object's runtime class name, so the declared SchemaView
        // type plays no part in the choice.
        IMarshaller mctx = ictx.getMarshaller(obj.getClass().getName());
        if(!mctx.isExtension("com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView")) {
            throw new JiBXException(new StringBuffer("Mapping for type ").append(obj.getClass().getName())
                .append(" must extend abstract mapping for type com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView")
                .toString());
        }
        mctx.marshal(obj, ictx);
    }
}
