/*
 * Reads and writes a SchemaImpl as a schema-impl element, with attributes on the start tag, child
 * content handled by SchemaImpl, and then the end tag. Both directions keep that order, and each
 * step is handed to SchemaImpl's JiBX_MonitoringPolicies methods.
 */
package com.raldaro.nitro.service.persistence.config.impl;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX marshaller and unmarshaller for the
 * {@link com.raldaro.nitro.service.persistence.config.impl.SchemaImpl} class.
 */
public class JiBX_MonitoringPoliciesSchemaImpl_access implements IUnmarshaller, IMarshaller
{
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "schema-impl");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
        throws JiBXException {
        UnmarshallingContext uctx = (UnmarshallingContext)ctx;
        // Only a null obj gets a new SchemaImpl; one passed in by the caller is filled in place.
        if (obj == null) { obj = SchemaImpl.JiBX_MonitoringPolicies_newinstance_4_0(uctx); }
        SchemaImpl impl = (SchemaImpl)obj;
        uctx.parseToStartTag(null, "schema-impl");
        impl = impl.JiBX_MonitoringPolicies_unmarshalAttr_4_0(uctx);
        uctx.parsePastStartTag(null, "schema-impl");
        // Runs after parsePastStartTag so that the parser is inside the element, and
        // parsePastCurrentEndTag then moves past the closing tag.
        impl = impl.JiBX_MonitoringPolicies_unmarshal_4_0(uctx);
        uctx.parsePastCurrentEndTag(null, "schema-impl");
        return impl;
    }

    public final void marshal(Object obj, IMarshallingContext ctx)
        throws JiBXException {
        MarshallingContext mctx = (MarshallingContext)ctx;
        SchemaImpl impl = (SchemaImpl)obj;
        mctx.startTagAttributes(0, "schema-impl");
        impl.JiBX_MonitoringPolicies_marshalAttr_4_0(mctx);
        mctx.closeStartContent();
        impl.JiBX_MonitoringPolicies_marshal_4_0(mctx);
        mctx.endTag(0, "schema-impl");
    }

    public final boolean isExtension(int index) {
        // True only for 105 and 106, so this marshaller does not meet the 97 check in the
        // PersistencePolicyImpl accessor's baseMarshal.
        if (index == 106 || index == 105) { return true; } else {
            return false;
        }
    }
}
