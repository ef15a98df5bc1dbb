/*
 * Reads and writes a GroupingPolicyImpl as a grouping-policy-impl element with no namespace, and
 * leaves the field work to GroupingPolicyImpl's JiBX_MonitoringPolicies methods. Unmarshalling and
 * marshalling both follow the same order: start tag and attributes, then child content, then end
 * tag.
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
 * {@link com.raldaro.nitro.service.persistence.config.impl.GroupingPolicyImpl} class.
 */
public class JiBX_MonitoringPoliciesGroupingPolicyImpl_access implements IUnmarshaller, IMarshaller
{
    public final boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(null, "grouping-policy-impl");
    }

    public final Object unmarshal(Object obj, IUnmarshallingContext ctx)
        throws JiBXException {
        UnmarshallingContext uctx = (UnmarshallingContext)ctx;
        // A passed-in object is filled in place, and only a null one gets a fresh instance from
        // GroupingPolicyImpl's factory method.
        if (obj == null) { obj = GroupingPolicyImpl.JiBX_MonitoringPolicies_newinstance_5_0(uctx); }
        GroupingPolicyImpl impl = (GroupingPolicyImpl)obj;
        // Attributes are read while the parser still sits on the start tag, so this step must come
        // before parsePastStartTag moves into the content.
        uctx.parseToStartTag(null, "grouping-policy-impl");
        impl = impl.JiBX_MonitoringPolicies_unmarshalAttr_5_0(uctx);
        uctx.parsePastStartTag(null, "grouping-policy-impl");
        impl = impl.JiBX_MonitoringPolicies_unmarshal_5_0(uctx);
        uctx.parsePastCurrentEndTag(null, "grouping-policy-impl");
        return impl;
    }

    public final void marshal(Object obj, IMarshallingContext ctx)
        throws JiBXException {
        MarshallingContext mctx = (MarshallingContext)ctx;
        GroupingPolicyImpl impl = (GroupingPolicyImpl)obj;
        mctx.startTagAttributes(0, "grouping-policy-impl");
        impl.JiBX_MonitoringPolicies_marshalAttr_5_0(mctx);
        mctx.closeStartContent();
        impl.JiBX_MonitoringPolicies_marshal_5_0(mctx);
        mctx.endTag(0, "grouping-policy-impl");
    }

    public final boolean isExtension(int index) {
        // True only for 97 and 98; the PersistencePolicyImpl accessor's baseMarshal requires 97,
        // so grouping policies pass that check.
        if (index == 97 || index == 98) { return true; } else {
            return false;
        }
    }
}
