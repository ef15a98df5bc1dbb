/*
 * Reads and writes ConstantThresholdBoundImpl as an empty constant-bound element whose data lives
 * only in attributes. Unmarshalling creates an instance if none is passed, reads attributes at the
 * start tag and then steps past the start and end tags. Marshalling opens the tag, lets the object
 * add its attributes and closes it as empty.
 */
package com.raldaro.nitro.service.threshold.impl;

public class JiBX_MonitoringPoliciesConstantThresholdBoundImpl_access implements org.jibx.runtime.IUnmarshaller,
 org.jibx.runtime.IMarshaller {
    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return ctx.isAt(null, "constant-bound");
    }

    public final Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // A given instance is filled in place; null means a fresh one is made.
        if (obj == null) {
            obj = ConstantThresholdBoundImpl.JiBX_MonitoringPolicies_newinstance_2_0
             ((org.jibx.runtime.impl.UnmarshallingContext)ctx);
        }
        ConstantThresholdBoundImpl _obj_ = (ConstantThresholdBoundImpl)obj;
        ((org.jibx.runtime.impl.UnmarshallingContext)ctx).parseToStartTag(null, "constant-bound");
        // Attributes can only be read while positioned on the start tag, so this comes before
        // parsePastStartTag.
        _obj_ = _obj_.JiBX_MonitoringPolicies_unmarshalAttr_2_0
         ((org.jibx.runtime.impl.UnmarshallingContext)ctx);
        ((org.jibx.runtime.impl.UnmarshallingContext)ctx).parsePastStartTag(null, "constant-bound");
        ((org.jibx.runtime.impl.UnmarshallingContext)ctx).parsePastCurrentEndTag(null, "constant-bound");
        return _obj_;
    }

    public final void marshal(Object obj, org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ConstantThresholdBoundImpl _obj_ = (ConstantThresholdBoundImpl)obj;
        ((org.jibx.runtime.impl.MarshallingContext)ctx).startTagAttributes(0, "constant-bound");
        _obj_.JiBX_MonitoringPolicies_marshalAttr_2_0((org.jibx.runtime.impl.MarshallingContext)ctx);
        ((org.jibx.runtime.impl.MarshallingContext)ctx).closeStartEmpty();
    }

    public final boolean isExtension(int index) {
        // True for its own index 129 and for 128, which baseMarshal in the abstract bound mapping
        // checks.
        return index - 129 == 0 || index - 128 == 0;
    }


}
