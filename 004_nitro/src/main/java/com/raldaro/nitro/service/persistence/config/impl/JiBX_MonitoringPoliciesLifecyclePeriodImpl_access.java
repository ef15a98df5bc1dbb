/*
 * Reads and writes a LifecyclePeriodImpl as a life-cycle-period-impl element that carries
 * attributes only. Unmarshalling reads the attributes on the start tag and then moves past both
 * tags, while marshalling writes the attributes and closes the tag as an empty element.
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
 * {@link com.raldaro.nitro.service.persistence.config.impl.LifecyclePeriodImpl} class.
 */
public class JiBX_MonitoringPoliciesLifecyclePeriodImpl_access implements IUnmarshaller, IMarshaller
{
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "life-cycle-period-impl");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
        throws JiBXException {
        UnmarshallingContext uctx = (UnmarshallingContext)ctx;
        // Only a null obj gets a new instance; a period passed in by the caller is filled in
        // place.
        if (obj == null) { obj = LifecyclePeriodImpl.JiBX_MonitoringPolicies_newinstance_1_0(uctx); }
        LifecyclePeriodImpl impl = (LifecyclePeriodImpl)obj;
        uctx.parseToStartTag(null, "life-cycle-period-impl");
        impl = impl.JiBX_MonitoringPolicies_unmarshalAttr_1_0(uctx);
        uctx.parsePastStartTag(null, "life-cycle-period-impl");
        // Nothing is read between the start and end tags, which matches marshal, since it writes
        // no content.
        uctx.parsePastCurrentEndTag(null, "life-cycle-period-impl");
        return impl;
    }

    public final void marshal(Object obj, IMarshallingContext ctx)
        throws JiBXException {
        MarshallingContext mctx = (MarshallingContext)ctx;
        LifecyclePeriodImpl impl = (LifecyclePeriodImpl)obj;
        mctx.startTagAttributes(0, "life-cycle-period-impl");
        impl.JiBX_MonitoringPolicies_marshalAttr_1_0(mctx);
        // closeStartEmpty closes the element by itself, so no endTag call follows here, unlike the
        // accessors whose classes have child content.
        mctx.closeStartEmpty();
    }

    public final boolean isExtension(int index) {
        if (index == 103 || index == 102) { return true; } else {
            return false;
        }
    }
}
