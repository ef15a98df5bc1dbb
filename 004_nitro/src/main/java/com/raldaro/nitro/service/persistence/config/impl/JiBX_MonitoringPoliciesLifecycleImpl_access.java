/*
 * Reads and writes a LifecycleImpl as a life-cycle-impl element: the inherited view attributes go
 * on the start tag, then the periods child element is the content, then the end tag closes it.
 * LifecycleImpl's own marshal and unmarshal methods reach this accessor through index 101.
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
 * {@link com.raldaro.nitro.service.persistence.config.impl.LifecycleImpl} class.
 */
public class JiBX_MonitoringPoliciesLifecycleImpl_access implements IUnmarshaller, IMarshaller
{
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "life-cycle-impl");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
        throws JiBXException {
        UnmarshallingContext uctx = (UnmarshallingContext)ctx;
        // LifecycleImpl.unmarshal passes itself here, so it is filled in place; only a null obj
        // gets a fresh, empty LifecycleImpl.
        if (obj == null) { obj = LifecycleImpl.JiBX_MonitoringPolicies_newinstance_4_0(uctx); }
        LifecycleImpl impl = (LifecycleImpl)obj;
        uctx.parseToStartTag(null, "life-cycle-impl");
        impl = impl.JiBX_MonitoringPolicies_unmarshalAttr_4_0(uctx);
        uctx.parsePastStartTag(null, "life-cycle-impl");
        // Reads the periods element and replaces the period set, and each period is linked back to
        // this life cycle.
        impl = impl.JiBX_MonitoringPolicies_unmarshal_4_0(uctx);
        uctx.parsePastCurrentEndTag(null, "life-cycle-impl");
        return impl;
    }

    public final void marshal(Object obj, IMarshallingContext ctx)
        throws JiBXException {
        MarshallingContext mctx = (MarshallingContext)ctx;
        LifecycleImpl impl = (LifecycleImpl)obj;
        mctx.startTagAttributes(0, "life-cycle-impl");
        impl.JiBX_MonitoringPolicies_marshalAttr_4_0(mctx);
        mctx.closeStartContent();
        impl.JiBX_MonitoringPolicies_marshal_4_0(mctx);
        mctx.endTag(0, "life-cycle-impl");
    }

    public final boolean isExtension(int index) {
        // 101 is the index that LifecycleImpl.JiBX_getIndex returns, so the mapping counts as
        // extending itself; 100 is the only other index it accepts.
        if (index == 101 || index == 100) { return true; } else {
            return false;
        }
    }
}
