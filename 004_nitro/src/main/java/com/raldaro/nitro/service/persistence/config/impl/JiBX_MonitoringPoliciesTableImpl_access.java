/*
 * Reads and writes a TableImpl as a table-impl element, with attributes on the start tag and child
 * content between the tags. Unmarshalling and marshalling take the same order, and TableImpl's
 * JiBX_MonitoringPolicies methods do the field work at each step.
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
 * {@link com.raldaro.nitro.service.persistence.config.impl.TableImpl} class.
 */
public class JiBX_MonitoringPoliciesTableImpl_access implements IUnmarshaller, IMarshaller
{
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "table-impl");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
        throws JiBXException {
        UnmarshallingContext uctx = (UnmarshallingContext)ctx;
        // A fresh TableImpl is made only when the caller passes none; otherwise the caller's
        // object is filled.
        if (obj == null) { obj = TableImpl.JiBX_MonitoringPolicies_newinstance_3_0(uctx); }
        TableImpl impl = (TableImpl)obj;
        uctx.parseToStartTag(null, "table-impl");
        impl = impl.JiBX_MonitoringPolicies_unmarshalAttr_3_0(uctx);
        uctx.parsePastStartTag(null, "table-impl");
        impl = impl.JiBX_MonitoringPolicies_unmarshal_3_0(uctx);
        uctx.parsePastCurrentEndTag(null, "table-impl");
        return impl;
    }

    public final void marshal(Object obj, IMarshallingContext ctx)
        throws JiBXException {
        MarshallingContext mctx = (MarshallingContext)ctx;
        TableImpl impl = (TableImpl)obj;
        mctx.startTagAttributes(0, "table-impl");
        impl.JiBX_MonitoringPolicies_marshalAttr_3_0(mctx);
        // closeStartContent ends the start tag after the attributes, because no attribute can be
        // written once child content begins.
        mctx.closeStartContent();
        impl.JiBX_MonitoringPolicies_marshal_3_0(mctx);
        mctx.endTag(0, "table-impl");
    }

    public final boolean isExtension(int index) {
        // True only for 107 and 108, so 97 is not among the indexes it accepts.
        if (index == 108 || index == 107) { return true; } else {
            return false;
        }
    }
}
