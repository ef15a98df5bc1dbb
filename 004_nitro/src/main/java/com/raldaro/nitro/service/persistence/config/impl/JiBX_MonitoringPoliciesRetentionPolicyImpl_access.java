/*
 * Reads and writes a RetentionPolicyImpl as a retention-policy-impl element that carries
 * attributes only and has no child content. The attribute work is left to RetentionPolicyImpl's
 * JiBX_MonitoringPolicies methods, and this accessor only positions the parser or writer around
 * them.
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
 * {@link com.raldaro.nitro.service.persistence.config.impl.RetentionPolicyImpl} class.
 */
public class JiBX_MonitoringPoliciesRetentionPolicyImpl_access implements IUnmarshaller, IMarshaller
{
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "retention-policy-impl");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
        throws JiBXException {
        UnmarshallingContext uctx = (UnmarshallingContext)ctx;
        // Only a null obj gets a new instance; an object passed in is filled in place.
        if (obj == null) { obj = RetentionPolicyImpl.JiBX_MonitoringPolicies_newinstance_5_0(uctx); }
        RetentionPolicyImpl impl = (RetentionPolicyImpl)obj;
        uctx.parseToStartTag(null, "retention-policy-impl");
        impl = impl.JiBX_MonitoringPolicies_unmarshalAttr_5_0(uctx);
        uctx.parsePastStartTag(null, "retention-policy-impl");
        uctx.parsePastCurrentEndTag(null, "retention-policy-impl");
        return impl;
    }

    public final void marshal(Object obj, IMarshallingContext ctx)
        throws JiBXException {
        MarshallingContext mctx = (MarshallingContext)ctx;
        RetentionPolicyImpl impl = (RetentionPolicyImpl)obj;
        mctx.startTagAttributes(0, "retention-policy-impl");
        impl.JiBX_MonitoringPolicies_marshalAttr_5_0(mctx);
        // The element is closed as empty right after its attributes, which matches unmarshal,
        // since it reads no content.
        mctx.closeStartEmpty();
    }

    public final boolean isExtension(int index) {
        // True for 96 and 97: 97 meets the check in the PersistencePolicyImpl accessor's
        // baseMarshal, and 96 is the first index that accessor asks for an unmarshaller.
        if (index == 96 || index == 97) { return true; } else {
            return false;
        }
    }
}
