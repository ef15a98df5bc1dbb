/*
 * Adapts the structure element to JiBX's marshaller and unmarshaller interfaces by handling only
 * the surrounding structure tags and delegating the contents to Structure's own JiBX methods.
 * Unmarshalling consumes the start tag, the delegated contents and the end tag, in that order.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * JiBX instancebinding-specific access methods for "structure" element structure mapping.
 */
public class JiBX_MonitoringPoliciesStructure_access implements IUnmarshaller, IMarshaller
{
    /**
     * Constructor.
     */
    public JiBX_MonitoringPoliciesStructure_access() {
    }

    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "structure");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx) throws JiBXException {
        if(obj == null) {
            // A fresh Structure comes from Structure's static factory only when the caller
            // supplies no object to fill.
            obj = Structure.JiBX_MonitoringPolicies_newinstance_3_0((UnmarshallingContext)ctx);
        }
        Structure newobj = (Structure)obj;
        ((UnmarshallingContext)ctx).parsePastStartTag(null, "structure");
        // The object returned by the delegate replaces newobj, so the caller receives whatever the
        // delegate returns.
        newobj = newobj.JiBX_MonitoringPolicies_unmarshal_3_0((UnmarshallingContext)ctx);
        ((UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "structure");
        return newobj;
    }

    public final void marshal(Object obj, IMarshallingContext ctx) throws JiBXException {
        Structure newobj = (Structure)obj;
        ((MarshallingContext)ctx).startTag(0, "structure");
        // Namespace index 0 with no URI, matching the null URI used when reading the element back.
        newobj.JiBX_MonitoringPolicies_marshal_3_0((MarshallingContext)ctx);
        ((MarshallingContext)ctx).endTag(0, "structure");
    }

    public final boolean isExtension(int index) {
        // Reports an extension mapping for any index.
        return true;
    }
}
